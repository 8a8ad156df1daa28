/*
 * Computes a lowercase hexadecimal MD5 digest of a string. The text is encoded with the given
 * charset, or with the platform default when the charset is null or empty.
 */
package com.soltenor.ytnovel.wxpay;

import java.security.MessageDigest;

public class MD5Util {

	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};  

    private static String byteArrayToHexString(byte b[]) {  
        StringBuffer resultSb = new StringBuffer();  
        for (int i = 0; i < b.length; i++) {  
            resultSb.append(byteToHexString(b[i]));  
        }  
        return resultSb.toString();  
    }  

    private static String byteToHexString(byte b) {  
        int n = b;  
        // Adding 256 maps a negative byte into 128..255. For example, -1 becomes 255, which splits
        // into d1 15 and d2 15 and gives "ff". Each byte always yields two characters.
        if (n < 0) {
			n += 256;
		}
        int d1 = n / 16;  
        int d2 = n % 16;  
        return hexDigits[d1] + hexDigits[d2];  
    }  

    public static String MD5Encode(String source, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(source);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (charsetname == null || "".equals(charsetname))
				resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
			else
				resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
		}
		catch (Exception exception) {
		}
		return resultString;
	}     
}
