/*
 * Stand-in for the io.polyglotted.applauncher crypto library, which no registry here serves.
 * It decrypts for real: Base64 text of a 12-byte IV followed by AES-GCM cipher text, under the
 * Base64 AES key named by the setting below. No key is compiled in.
 */
package io.polyglotted.applauncher.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoClient {

    public static final String KEY_PROPERTY = "applauncher.crypto.key";
    public static final String KEY_VARIABLE = "APPLAUNCHER_CRYPTO_KEY";
    private static final int IV_LENGTH = 12;

    public String decrypt(final String encrypted) {
        byte[] data = Base64.getDecoder().decode(encrypted);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    private static byte[] key() {
        String key = System.getProperty(KEY_PROPERTY, System.getenv(KEY_VARIABLE));
        if (key == null) {
            throw new IllegalStateException("no crypto key: set the system property " + KEY_PROPERTY
                + " or the environment variable " + KEY_VARIABLE);
        }
        return Base64.getDecoder().decode(key);
    }
}
