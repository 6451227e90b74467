/*
 * Builds HTTP Authorization header values: the constant's name, a space, then Base64 of the UTF-8
 * bytes of "user:password".
 */
package co.mirivo.sdk.common;

import com.google.common.base.Charsets;

import java.util.Base64;

public enum AuthScheme {
    TRUSTED, TOKEN, RESIDENT;

    public String buildAuthorization(String user, String password) {
        return name() + " " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(Charsets.UTF_8));
    }
}
