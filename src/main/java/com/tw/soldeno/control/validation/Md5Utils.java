/*
 * Computes MD5 digests of UTF-8 strings and renders them as lowercase hex. encryptPassword chains
 * three digests: the hex of a fixed key and the hex of the password are concatenated, then hashed
 * again.
 */
package com.tw.soldeno.control.validation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static char[] encodeHexChars(byte[] data, char[] hexChars) {
        int l = data.length;
        // Two hex characters per byte.
        char[] out = new char[l << 1];
        int i = 0;

        for (int outIndex = 0; i < l; ++i) {
            // Masking before the shift keeps negative bytes in 0..15. For example, byte 0xAB gives
            // index 10 ('a') here and 11 ('b') on the next line.
            out[outIndex++] = hexChars[(240 & data[i]) >>> 4];
            out[outIndex++] = hexChars[15 & data[i]];
        }

        return out;
    }

    public static char[] encodeHex(byte[] data) {
        return encodeHexChars(data, HEX_DIGITS);
    }

    public static String encodeHexString(byte[] data) {
        return new String(encodeHex(data));
    }
    /*
     密码的MD5值
     key的md5+密码的md5，再进行一次md5
    */
    public static String encryptPassword(String password) {
        String key = "PASSWORD_KEY_PLACEHOLDER";
        // The result is always 32 lowercase hex characters.
        return md5Hex(md5Hex(key) + md5Hex(password));
    }

    public static byte[] getBytesUtf8(String str) {
        byte[] bytes = null;
        // Null input yields a null array.
        if (str != null) {
            try {
                bytes = str.getBytes("UTF-8");
            } catch (Exception e) {
                ;
            }
        }

        return bytes;
    }

    public static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need not handle the checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Prints the digest of a sample password.
     */
    public static void main(String[] args) {
        String password = "samplepass";
        String encrypted = encryptPassword(password);
        System.out.println(encrypted);
    }

    public static byte[] md5(String str) {
        return md5(getBytesUtf8(str));
    }

    public static byte[] md5(byte[] data) {
        return getMd5Digest().digest(data);
    }

    public static String md5Hex(String str) {
        return encodeHexString(md5(str));
    }
}
