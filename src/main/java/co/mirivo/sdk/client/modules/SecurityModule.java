/*
 * Posts a request with no body to the logout path using the client's auth header; a non-2xx reply
 * throws ClientException.
 */
package co.mirivo.sdk.client.modules;

import co.mirivo.sdk.client.AbaciClient;
import co.mirivo.sdk.client.HttpUtil;

import java.beans.ConstructorProperties;

public final class SecurityModule {

    private final AbaciClient client;

    public void logout() {
        HttpUtil.execute(HttpUtil.buildPost(client.apiEndpoint(), "/v1/security/logout", client.authHeader()).request());
    }

    @ConstructorProperties("client")
    public SecurityModule(final AbaciClient client) {
        this.client = client;
    }

}
