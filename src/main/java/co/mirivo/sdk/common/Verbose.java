/*
 * Verbosity levels whose param() yields the name, or null for NONE.
 */
package co.mirivo.sdk.common;

public enum Verbose {
    NONE, KEY, PARENT, MINIMAL, UNIQUE, META;

    public String param() {
        return this == NONE ? null : name();
    }
}
