/*
 * Fluent builder that signs in against an API endpoint and then wraps the resulting subject in a
 * client. The setters only record values. build() posts the credentials to the client type's
 * authentication path, deserializes the reply into a Subject, and hands that subject to the
 * type-specific factory. Each build() call sends a fresh authentication request.
 */
package co.mirivo.sdk.client;

import co.mirivo.sdk.common.AuthScheme;
import co.mirivo.sdk.common.Subject;

import java.beans.ConstructorProperties;

import org.apache.http.client.methods.HttpPost;

public class ClientBuilder<T extends AbaciClient> {

    private final ClientType clientType;
    private final String apiEndpoint;
    private String principal;
    private String credential;
    private String proxyUser;
    /**
     * Used unless authScheme() is called; the scheme turns principal and credential into the
     * Authorization header value.
     */
    private AuthScheme authScheme = AuthScheme.TRUSTED;

    public T build() {
        Subject subject = clientType.authenticate(apiEndpoint, principal, credential, authScheme, proxyUser);
        // Unchecked cast: T must match what the enum constant returns, as SdpClient.builder pairs
        // SDP_CLIENT with SdpClient.
        return (T) clientType.build(apiEndpoint, subject);
    }

    public ClientBuilder<T> principal(final String principal) {
        this.principal = principal;
        return this;
    }

    public ClientBuilder<T> credential(final String credential) {
        this.credential = credential;
        return this;
    }

    public ClientBuilder<T> proxyUser(final String proxyUser) {
        this.proxyUser = proxyUser;
        return this;
    }

    public ClientBuilder<T> authScheme(final AuthScheme authScheme) {
        this.authScheme = authScheme;
        return this;
    }

    @ConstructorProperties({"clientType", "apiEndpoint"})
    public ClientBuilder(final ClientType clientType, final String apiEndpoint) {
        this.clientType = clientType;
        this.apiEndpoint = apiEndpoint;
    }

    public enum ClientType {
        SDP_CLIENT("/v1/security/authenticate") {
            @Override
            public SdpClient build(final String apiEndpoint, final Subject subject) {
                // The header for later calls comes from the subject's token, not from the login
                // credentials.
                return new SdpClient(apiEndpoint, subject, subject.tokenHeader());
            }

        };

        private final String basePath;

        abstract AbaciClient build(final String apiEndpoint, final Subject subject);

        public Subject authenticate(final String apiEndpoint, final String principal, final String credential, final AuthScheme authScheme, final String proxyUser) {
            // A non-2xx reply surfaces as ClientException from HttpUtil before any subject is
            // deserialized.
            HttpPost post = HttpUtil.buildPost(apiEndpoint, basePath, authScheme.buildAuthorization(principal, credential))
                    .withHeader("X-Proxy-User", proxyUser)
                    .request();
            return Subject.deserializeSubject(HttpUtil.executeAndGet(post));
        }

        @ConstructorProperties("basePath")
        ClientType(final String basePath) {
            this.basePath = basePath;
        }
    }

}
