/*
 * Concrete client holding the endpoint, authenticated subject and auth header that ClientBuilder
 * produces; builder() starts the login flow, and security() exposes calls that reuse this client's
 * endpoint and header.
 */
package co.mirivo.sdk.client;

import co.mirivo.sdk.client.modules.SecurityModule;
import co.mirivo.sdk.common.Subject;

import java.beans.ConstructorProperties;

public class SdpClient implements AbaciClient {

    private final String apiEndpoint;
    private final Subject subject;
    private final String authHeader;

    public SecurityModule security() {
        // A new module is created on each call; it keeps only a reference to this client.
        return new SecurityModule(this);
    }

    public static ClientBuilder<SdpClient> builder(final String apiEndpoint) {
        return new ClientBuilder<>(ClientBuilder.ClientType.SDP_CLIENT, apiEndpoint);
    }

    @Override
    public String apiEndpoint() {
        return apiEndpoint;
    }

    @Override
    public Subject subject() {
        return subject;
    }

    @Override
    public String authHeader() {
        return authHeader;
    }

    @ConstructorProperties({"apiEndpoint", "subject", "authHeader"})
    public SdpClient(final String apiEndpoint, final Subject subject, final String authHeader) {
        this.apiEndpoint = apiEndpoint;
        this.subject = subject;
        this.authHeader = authHeader;
    }

}
