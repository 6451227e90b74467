/*
 * Firm and user account calls made with a client's endpoint and auth header. Each method builds
 * one request and executes it. It then either returns the deserialized map or, for saves and
 * deletes, discards the body. A non-2xx reply throws ClientException.
 */
package co.mirivo.sdk.client.modules;

import co.mirivo.sdk.client.AbaciClient;
import co.mirivo.sdk.client.HttpUtil;
import co.mirivo.sdk.common.MetaFields;
import co.mirivo.sdk.common.Verbose;

import java.beans.ConstructorProperties;
import java.util.Map;

public final class AccountsModule {

    private final AbaciClient client;

    public void saveFirm(final Object firm) {
        HttpUtil.execute(HttpUtil.buildPut(client.apiEndpoint(), "/v1/account/firm", client.authHeader())
                .withContent(firm)
                .request());
    }

    /**
     * Verbose is converted with param() and sent as the verbose query parameter; a null verbose
     * fails here with NullPointerException.
     */
    public Map<String, Object> getFirm(final Verbose verbose) {
        return HttpUtil.executeAndGet(HttpUtil.buildGet(client.apiEndpoint(), "/v1/account/firm", client.authHeader())
                .withParam("verbose", verbose.param())
                .request());
    }

    public Map<String, Object> createUser(final Object users) {
        return HttpUtil.executeAndGet(HttpUtil.buildPost(client.apiEndpoint(), "/v1/account/users", client.authHeader())
                .withContent(users)
                .request());
    }

    public Map<String, Object> updateUser(final Object user) {
        // MetaFields supplies the user's id, which forms the path, and its timestamp, which goes
        // in the query string alongside the JSON body.
        return HttpUtil.executeAndGet(HttpUtil.buildPut(client.apiEndpoint(), "/v1/account/users/" + MetaFields.id(user), client.authHeader())
                .withParam("timestamp", MetaFields.timestamp(user))
                .withContent(user)
                .request());
    }

    public Map<String, Object> getUser(final String userId, final Verbose verbose) {
        return HttpUtil.executeAndGet(HttpUtil.buildGet(client.apiEndpoint(), "/v1/account/users/" + userId, client.authHeader())
                .withParam("verbose", verbose.param())
                .request());
    }

    public void deleteUser(final Object user) {
        // As in updateUser, the target is addressed by the object's id and timestamp, but no body
        // is sent.
        HttpUtil.execute(HttpUtil.buildDelete(client.apiEndpoint(), "/v1/account/users/" + MetaFields.id(user), client.authHeader())
                .withParam("timestamp", MetaFields.timestamp(user))
                .request());
    }

    @ConstructorProperties("client")
    public AccountsModule(final AbaciClient client) {
        this.client = client;
    }

}
