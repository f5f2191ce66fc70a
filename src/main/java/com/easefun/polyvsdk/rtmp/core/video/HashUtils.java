package com.easefun.polyvsdk.rtmp.core.video;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtils {

    /**
     * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. A null text throws
     * NullPointerException.
     */
    static String md5(String text) {
        String md5 = "";
        try {
            // Create MD5 Hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(text.getBytes());

            StringBuilder hexString = new StringBuilder();
            // For example, byte 0x0A becomes 0x10A, its hex is "10a", and substring(1, 3) keeps
            // "0a".
            for (byte aMessageDigest : messageDigest) {
                // 0x100 keeps the leading zero of each byte's two hex digits
                hexString.append(Integer.toHexString(aMessageDigest & 0xff | 0x100).substring(1, 3));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException ignore) {

        }

        return md5;
    }

    /**
     * Works like md5 but yields 64 hex characters, or "" if SHA-256 is unavailable.
     */
    static String sha256(String text) {
        String sha256 = "";
        try {
            // Create SHA-256 Hash
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] messageDigest = md.digest(text.getBytes());

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // 0x100 keeps the leading zero of each byte's two hex digits
                hexString.append(Integer.toHexString(aMessageDigest & 0xff | 0x100).substring(1, 3));
            }
            sha256 = hexString.toString();
        } catch (NoSuchAlgorithmException ignore) {

        }

        return sha256;
    }
}
