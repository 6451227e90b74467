/*
 * Stand-in for the REST back end the client calls, which cannot be had here: a small in-memory
 * HTTP server on 127.0.0.1 that serves only the calls the client makes.
 * Start: StubBackend PORT PRINCIPAL:CREDENTIAL...
 */
package co.mirivo.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Requests are handled one at a time on the server's own thread, so its plain maps need no locks.
 */
public final class StubBackend {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String ID = "_id";
    private static final String TIMESTAMP = "_timestamp";
    private static final String USERS_PATH = "/v1/account/users/";

    private final Map<String, String> accounts;
    private final Map<String, String> liveTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private Map<String, Object> firm;
    private long lastTimestamp;
    private final HttpServer server;

    public static void main(final String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            accounts.put(pair[0], pair[1]);
        }
        StubBackend backend = new StubBackend(Integer.parseInt(args[0]), accounts);
        System.out.println("stand-in back end on " + backend.endpoint() + " for " + accounts.keySet());
    }

    public StubBackend(final int port, final Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange, exchange.getRequestURI().getPath());
        } catch (Refused refused) {
            status = refused.status;
            body = refused.getMessage();
        } catch (IOException | RuntimeException e) {
            status = 400;
            body = "bad request: " + e;
        }
        boolean text = body instanceof String;
        byte[] bytes = text ? ((String) body).getBytes(StandardCharsets.UTF_8) : MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(final HttpExchange exchange, final String path) throws IOException {
        String method = exchange.getRequestMethod();
        if ((method + " " + path).equals("POST /v1/security/authenticate")) return authenticate(exchange);
        String[] token = credentials(exchange, "TOKEN");
        checkLive(token[0], token[1]);
        String userId = path.startsWith(USERS_PATH) ? path.substring(USERS_PATH.length()) : null;
        switch (method + " " + (userId == null ? path : USERS_PATH + "{id}")) {
            case "POST /v1/security/logout":
                liveTokens.remove(token[1]);
                return Map.of("logged_out", token[0]);
            case "PUT /v1/account/firm":
                firm = stamp(MAPPER.readValue(exchange.getRequestBody(), LinkedHashMap.class), "firm");
                return firm;
            case "GET /v1/account/firm":
                return verbose(exchange, found(firm));
            case "POST /v1/account/users":
                Object content = MAPPER.readValue(exchange.getRequestBody(), Object.class);
                if (!(content instanceof List)) return storeUser(content);
                List<Object> stored = new ArrayList<>();
                for (Object user : (List<?>) content) stored.add(storeUser(user));
                return Map.of("users", stored);
            case "GET /v1/account/users/{id}":
                return verbose(exchange, found(users.get(userId)));
            case "PUT /v1/account/users/{id}":
                checkTimestamp(exchange, userId);
                Map<String, Object> user = stamp(MAPPER.readValue(exchange.getRequestBody(), LinkedHashMap.class), userId);
                users.put(userId, user);
                return user;
            case "DELETE /v1/account/users/{id}":
                checkTimestamp(exchange, userId);
                users.remove(userId);
                return Map.of("deleted", userId);
            default:
                throw new Refused(404, "no such call: " + method + " " + path);
        }
    }

    private Map<String, Object> authenticate(final HttpExchange exchange) {
        String[] credentials = credentials(exchange, null);
        String scheme = credentials[2];
        String principal = credentials[0];
        if (scheme.equals("TRUSTED") || scheme.equals("RESIDENT")) {
            if (!accounts.containsKey(principal)) throw new Refused(401, "unknown principal " + principal);
            if (!accounts.get(principal).equals(credentials[1])) throw new Refused(401, "wrong credential for " + principal);
        } else if (scheme.equals("TOKEN")) {
            checkLive(principal, credentials[1]);
        } else {
            throw new Refused(401, "unknown scheme " + scheme);
        }
        String proxyUser = exchange.getRequestHeaders().getFirst("X-Proxy-User");
        String subject = scheme.equals("TRUSTED") && proxyUser != null ? proxyUser : principal;
        String accessToken = UUID.randomUUID().toString();
        liveTokens.put(accessToken, subject);
        return Map.of("principal", subject, "attributes", Map.of("access_token", accessToken, "trusted", scheme.equals("TRUSTED")));
    }

    /**
     * Reads "SCHEME base64(principal:secret)" as {principal, secret, scheme}; with a scheme given, only that one is taken.
     */
    private static String[] credentials(final HttpExchange exchange, final String onlyScheme) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String[] schemeAndValue = header == null ? new String[0] : header.split(" ", 2);
        if (schemeAndValue.length != 2 || (onlyScheme != null && !onlyScheme.equals(schemeAndValue[0]))) {
            throw new Refused(401, "Authorization " + (onlyScheme == null ? "SCHEME" : onlyScheme) + " base64(principal:secret) is required");
        }
        String[] pair = new String(Base64.getDecoder().decode(schemeAndValue[1]), StandardCharsets.UTF_8).split(":", 2);
        if (pair.length != 2) throw new Refused(401, "the Authorization value is not base64(principal:secret)");
        return new String[]{pair[0], pair[1], schemeAndValue[0]};
    }

    private void checkLive(final String principal, final String token) {
        if (!principal.equals(liveTokens.get(token))) throw new Refused(401, "token is not live for " + principal);
    }

    private Map<String, Object> storeUser(final Object user) {
        @SuppressWarnings("unchecked")
        Map<String, Object> stored = stamp(new LinkedHashMap<>((Map<String, Object>) user), UUID.randomUUID().toString());
        users.put((String) stored.get(ID), stored);
        return stored;
    }

    private Map<String, Object> stamp(final Map<String, Object> object, final String id) {
        object.put(ID, id);
        object.put(TIMESTAMP, lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis()));
        return object;
    }

    private void checkTimestamp(final HttpExchange exchange, final String userId) {
        Object stored = found(users.get(userId)).get(TIMESTAMP);
        String given = query(exchange).get("timestamp");
        if (!String.valueOf(stored).equals(given)) {
            throw new Refused(409, "timestamp of " + userId + " is " + stored + ", not " + given);
        }
    }

    private static Map<String, Object> found(final Map<String, Object> object) {
        if (object == null) throw new Refused(404, "not found");
        return object;
    }

    /**
     * Meta fields are left out unless a verbose level is given.
     */
    private static Map<String, Object> verbose(final HttpExchange exchange, final Map<String, Object> object) {
        if (query(exchange).containsKey("verbose")) return object;
        Map<String, Object> plain = new LinkedHashMap<>(object);
        plain.keySet().removeAll(List.of(ID, TIMESTAMP));
        return plain;
    }

    private static Map<String, String> query(final HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static final class Refused extends RuntimeException {
        private final int status;

        private Refused(final int status, final String message) {
            super(message);
            this.status = status;
        }
    }
}
