// Stand-in for the GDT ad SDK (not available here): the error handed to onNoAD/onError.
package com.qq.e.comm.util;

public class AdError {
    /**
     * The code the stand-in ads report: no ad to return.
     */
    public static final int NO_FILL = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static AdError noFill() {
        return new AdError(NO_FILL, "no ad (ad network not available)");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
