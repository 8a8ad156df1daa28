/*
 * Stands in for the Alipay demo helper com.alipay.sdk.pay.demo.Result (working replacement): reads the
 * result string PayTask.pay answers, e.g. resultStatus={9000};memo={};result={...}.
 */
package com.alipay.sdk.pay.demo;

public class Result {
    private static final String STATUS_PREFIX = "resultStatus={";

    private String resultStatus;

    public Result(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int start = rawResult.indexOf(STATUS_PREFIX);
        if (start < 0) {
            return;
        }
        start += STATUS_PREFIX.length();
        int end = rawResult.indexOf('}', start);
        if (end >= 0) {
            resultStatus = rawResult.substring(start, end);
        }
    }

    /**
     * The resultStatus code, e.g. "9000" paid, "8000" being confirmed; null when the string has none.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
