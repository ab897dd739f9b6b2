/*
 * Computes a lowercase hex SHA-1 digest of a string, and defines a security Provider that
 * registers a SHA1PRNG SecureRandom by class name.
 */
package com.obtalin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class AesEncryUtils {

    /**
     * 用SHA1算法生成安全签名
     * @param input input
     * @return sha1 hex string
     */
    public static String sha1Hex(String input) {
        byte[] bytes = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so non-ASCII input is hashed as those
            // bytes.
            messageDigest.update(input.getBytes());
            bytes = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String des = "";
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 gives ff rather
            // than ffffffff. A single digit such as a is padded to 0a, so the result always has 40
            // characters.
            tmp = (Integer.toHexString(bytes[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0" + tmp;
            } else {
                des += tmp;
            }
        }
        return des;
    }

    public static class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        };
    }
}
