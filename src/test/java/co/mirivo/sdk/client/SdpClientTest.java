/*
 * Runs the client against one StubBackend on a free loopback port that knows only ann with
 * credential secret. The backend is shared by every test and stopped after all of them. Each test
 * signs in afresh, so a logout in one test refuses only its own token.
 */
package co.mirivo.sdk.client;

import co.mirivo.backend.StubBackend;
import co.mirivo.sdk.client.modules.AccountsModule;
import co.mirivo.sdk.common.AuthScheme;
import co.mirivo.sdk.common.ClientException;
import co.mirivo.sdk.common.MetaFields;
import co.mirivo.sdk.common.Verbose;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SdpClientTest {

    private static StubBackend backend;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which endpoint() reports.
        backend = new StubBackend(0, ImmutableMap.of("ann", "secret"));
    }

    @AfterAll
    static void stop() {
        backend.stop();
    }

    private static SdpClient login() {
        return SdpClient.builder(backend.endpoint()).principal("ann").credential("secret").build();
    }

    @Test
    void authenticateTrustedWithProxyUser() {
        // Only the TRUSTED scheme makes the stub answer with the proxy user and trusted true. So
        // the test expects the builder without authScheme to sign in that way.
        SdpClient client = SdpClient.builder(backend.endpoint()).principal("ann").credential("secret").proxyUser("bob").build();
        assertEquals("bob", client.subject().principal);
        assertTrue(client.subject().isTrusted());
        // Later calls must send TOKEN with bob and the issued token, since the stub tied that
        // token to bob.
        assertEquals(AuthScheme.TOKEN.buildAuthorization("bob", client.subject().token()), client.authHeader());

        SdpClient resident = SdpClient.builder(backend.endpoint()).principal("ann").credential("secret").authScheme(AuthScheme.RESIDENT).build();
        assertFalse(resident.subject().isTrusted());
    }

    @Test
    void wrongCredentialThrowsWithTheReplyBody() {
        ClientException refused = assertThrows(ClientException.class,
            () -> SdpClient.builder(backend.endpoint()).principal("ann").credential("guess").build());
        // The stub's 401 reply carries this text as a plain body, which the test expects as the
        // exception message.
        assertEquals("wrong credential for ann", refused.getMessage());
    }

    @Test
    void logoutRefusesTheTokenAfterwards() {
        SdpClient client = login();
        // Logout drops the token from the stub's live set, so the next call fails its check with
        // 401.
        client.security().logout();
        assertThrows(ClientException.class, () -> new AccountsModule(client).getFirm(Verbose.NONE));
    }

    @Test
    void firmIsSavedAndReadBackWithMetaFieldsOnlyWhenVerbose() {
        AccountsModule accounts = new AccountsModule(login());
        accounts.saveFirm(ImmutableMap.of("name", "Acme"));
        // Without a verbose query the stub strips _id and _timestamp, so the reply equals exactly
        // the saved fields.
        assertEquals(ImmutableMap.of("name", "Acme"), accounts.getFirm(Verbose.NONE));
        assertEquals("Acme", accounts.getFirm(Verbose.META).get("name"));
        assertTrue(accounts.getFirm(Verbose.META).containsKey("_timestamp"));
    }

    @Test
    void usersAreCreatedReadUpdatedAndDeleted() {
        AccountsModule accounts = new AccountsModule(login());
        // A list body makes the stub store each element under a new id and answer {users: [...]}
        // in the same order, so index 1 is di.
        Map<String, Object> created = accounts.createUser(ImmutableList.of(ImmutableMap.of("name", "cy"), ImmutableMap.of("name", "di")));
        String id = MetaFields.id(((List<?>) created.get("users")).get(1));
        Map<String, Object> user = accounts.getUser(id, Verbose.META);
        assertEquals("di", user.get("name"));

        Map<String, Object> changed = new HashMap<>(user);
        changed.put("name", "dee");
        // The stub requires the given timestamp to match the stored one, then stamps a strictly
        // larger one. After this, user holds a stale timestamp and its update gets 409.
        Map<String, Object> updated = accounts.updateUser(changed);
        assertEquals(ImmutableMap.of("name", "dee"), accounts.getUser(id, Verbose.NONE));
        assertThrows(ClientException.class, () -> accounts.updateUser(user));

        // updated carries the current timestamp, so the delete passes the check and the later read
        // gets 404.
        accounts.deleteUser(updated);
        assertThrows(ClientException.class, () -> accounts.getUser(id, Verbose.NONE));
    }

    @Test
    void callsThatDiscardTheReplyAllReturn() {
        AccountsModule accounts = new AccountsModule(login());
        List<?> users = (List<?>) accounts.createUser(ImmutableList.of(ImmutableMap.of("name", "e"), ImmutableMap.of("name", "f"), ImmutableMap.of("name", "g"))).get("users");
        // The block runs on another thread and is cut off after 20 seconds, so a call that never
        // returns fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (int i = 0; i < 4; i++) accounts.saveFirm(ImmutableMap.of("name", "Acme " + i));
            for (Object user : users) accounts.deleteUser(user);
            for (int i = 0; i < 3; i++) login().security().logout();
        });
    }
}
