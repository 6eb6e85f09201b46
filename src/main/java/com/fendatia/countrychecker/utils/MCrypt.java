package com.fendatia.countrychecker.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with the app's own key and IV. It encrypts the secret that the backend
 * checks on each details request; the same input always gives the same bytes.
 */
public class MCrypt {

    private static final String SECRET_KEY = "fendatiaCC-key16";
    private static final String IV = "fendatiaCC-iv-16";

    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public MCrypt() throws Exception {
        keySpec = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes("UTF-8"));
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public byte[] encrypt(String text) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /** Lower-case hex, two digits a byte. */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
