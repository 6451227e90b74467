/*
 * Unchecked exception carrying an integer error code alongside its message text.
 */
package co.mirivo.sdk.common;

public class ClientException extends RuntimeException {
    private final int errorCode;

    public ClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
