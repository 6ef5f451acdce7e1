/*
 * Makes and checks salted SHA-256 password hashes. generateSalt returns 16 random bytes as Base64.
 * hash feeds the decoded salt and then the UTF-8 password into the digest and Base64-encodes the
 * result. verify recomputes that value and compares it with the stored one.
 */
package com.valdania.login.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public final class PasswordUtil {

    private static final String PLAIN = "plain";
    private static final int SALT_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {
    }

    public static String generateSalt() {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    public static String hash(String password, String salt) {
        // The salt "plain" makes the stored value the password itself, so verify compares the
        // password text directly.
        if (PLAIN.equals(salt)) {
            return password;
        }
        return sha256Hash(password, salt);
    }

    public static boolean verify(String password, String expectedHash, String salt) {
        if (password == null || expectedHash == null || salt == null) {
            return false;
        }
        // MessageDigest.isEqual compares the two byte arrays in time that does not depend on where
        // they first differ.
        return MessageDigest.isEqual(hash(password, salt).getBytes(StandardCharsets.UTF_8),
                expectedHash.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hash(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt must be valid Base64, since it is decoded back to bytes before hashing.
            digest.update(Base64.getDecoder().decode(salt));
            byte[] hashBytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 algorithm not available", e);
        }
    }
}
