/*
 * Reads and writes JSON through one static Jackson ObjectMapper with default settings, and
 * failures come out as IOException.
 */
package co.mirivo.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * JSON through one shared Jackson mapper.
 */
public abstract class BaseSerializer {

    /**
     * Jackson mappers are thread-safe once configured, so all callers share this one.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T deserialize(final InputStream input, final Class<T> type) throws IOException {
        return MAPPER.readValue(input, type);
    }

    public static byte[] serializeBytes(final Object object) throws IOException {
        return MAPPER.writeValueAsBytes(object);
    }
}
