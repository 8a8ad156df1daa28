package org.cryptonode.jncryptor;

import android.util.Base64;

/**
 * The app's own text codec for request bodies and some reply values, over JNCryptor (AES-256,
 * password-derived keys, HMAC): encode gives Base64 text of the JNCryptor ciphertext of the UTF-8
 * bytes, decode undoes it. A failure is printed and answers null.
 */
public class Cryptor {

    private static final char[] PASSWORD = "ytnovel".toCharArray();

    public static String encode(String text) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(text.getBytes("utf-8"), PASSWORD);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decode(String text) {
        try {
            byte[] data = new AES256JNCryptor().decryptData(Base64.decode(text, Base64.DEFAULT), PASSWORD);
            return new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
