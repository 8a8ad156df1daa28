/*
 * Stands in for the Alipay demo helper com.alipay.sdk.pay.demo.Base64 (working replacement): standard
 * Base64 text of bytes, on one line.
 */
package com.alipay.sdk.pay.demo;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
    }
}
