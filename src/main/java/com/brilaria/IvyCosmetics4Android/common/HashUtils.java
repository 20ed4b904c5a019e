/*
 * Hex-encoded SHA-256 helpers for password hashing. A salt is the hash of a seed string, and
 * getHash repeatedly hashes the salt plus the previous result, 1000 times by default.
 */
package com.brilaria.IvyCosmetics4Android.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ハッシュ関数をまとめたクラスです(SHA-256)
 */
public class HashUtils {

    /** パスワードのストレッチング回数 */
    private static final int STRETCH_COUNT = 1000;

    /**
     * 文字列からソルトを作ります
     */
    public static String getHashSalt(String aSeed) {
        return sha256(aSeed);
    }

    /**
     * ソルト付きでパスワードのハッシュを作ります
     */
    public static String getHash(String aSalt, String aText) {
        return getHash(aSalt, aText, STRETCH_COUNT);
    }

    /**
     * ソルト付きのハッシュを aStretchCount 回重ねて作ります
     */
    public static String getHash(String aSalt, String aText, int aStretchCount) {
        String hash = aText;
        // Each round hashes salt + previous hash. With a count of 0 the text is returned
        // unchanged; a count of 1 gives sha256(salt + text).
        for (int i = 0; i < aStretchCount; i++) {
            hash = sha256(aSalt + hash);
        }
        return hash;
    }

    private static String sha256(String aText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(aText.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes in the 00 to ff range. Each byte becomes
                // two lowercase hex digits, so the result is 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
