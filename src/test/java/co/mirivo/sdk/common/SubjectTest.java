/*
 * Tests Subject against replies built here, with credential and public key AES-GCM encrypted under
 * a random key made once per run. The key's Base64 goes into the system property named by
 * CryptoClient.KEY_PROPERTY before any test and is cleared after all. Other tests cover equality,
 * a missing principal and the authorization header.
 */
package co.mirivo.sdk.common;

import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Bytes;

import io.polyglotted.applauncher.crypto.CryptoClient;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SubjectTest {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKeySpec key;

    @BeforeAll
    static void setKey() {
        // 16 random bytes make an AES-128 key.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        key = new SecretKeySpec(bytes, "AES");
        System.setProperty(CryptoClient.KEY_PROPERTY, Base64.getEncoder().encodeToString(bytes));
    }

    @AfterAll
    static void clearKey() {
        System.clearProperty(CryptoClient.KEY_PROPERTY);
    }

    private static String encrypt(final String text) throws Exception {
        // A fresh 12-byte IV per call goes in front of the GCM cipher text and its 128-bit tag,
        // and the whole is Base64 encoded. So the same text encrypts differently each time.
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        return Base64.getEncoder().encodeToString(Bytes.concat(iv, cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static Map<String, Object> reply() throws Exception {
        // Only credential and public_key are encrypted, while trusted and profile stay plain.
        return ImmutableMap.of("principal", "ann", "attributes", ImmutableMap.of("credential", encrypt("secret"),
            "public_key", encrypt("pk"), "trusted", true, "profile", ImmutableMap.of("city", "Oslo")));
    }

    @Test
    void deserializeDecryptsCredentialAndPublicKey() throws Exception {
        Subject subject = Subject.deserializeSubject(reply());
        assertEquals("secret", subject.credential());
        assertEquals("pk", subject.attribute("PUBLIC_KEY"));
        // The test expects upper-case attribute names and a dotted path into the nested profile
        // map.
        assertEquals("Oslo", subject.attribute("PROFILE.city"));
        assertTrue(subject.isTrusted());

        // With true as the last argument, the decrypted public key is expected to become the
        // credential and to leave the attributes.
        Subject keyAsCredential = Subject.deserializeSubject(reply(), new CryptoClient(), true);
        assertEquals("pk", keyAsCredential.credential());
        assertFalse(keyAsCredential.hasAttribute("PUBLIC_KEY"));
    }

    @Test
    void equalityFollowsTheJsonForm() throws Exception {
        // Each reply() call uses new IVs, so the cipher texts differ, yet the two subjects are
        // expected to be equal.
        assertEquals(Subject.deserializeSubject(reply()), Subject.deserializeSubject(reply()));
        assertNotEquals(Subject.deserializeSubject(reply()), Subject.subjectBuilder().principal("ann").build());
    }

    @Test
    void missingPrincipalThrows() {
        assertThrows(NullPointerException.class, () -> Subject.deserializeSubject(ImmutableMap.of("attributes", ImmutableMap.of())));
    }

    @Test
    void authorizationIsSchemeAndBase64OfUserAndPassword() {
        // The expected value is the scheme name, a space, then the Base64 of "ann:t1".
        assertEquals("TOKEN YW5uOnQx", AuthScheme.TOKEN.buildAuthorization("ann", "t1"));
    }
}
