/*
 * Read-only view of an authenticated client's subject, endpoint and authorization header.
 */
package co.mirivo.sdk.client;

import co.mirivo.sdk.common.Subject;

public interface AbaciClient {
    Subject subject();
    String apiEndpoint();
    String authHeader();
}
