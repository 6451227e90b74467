package co.mirivo.sdk.util;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import lombok.SneakyThrows;

public abstract class ObjUtil {

    /**
     * Both objects are written as JSON and read back, so map key order does not matter.
     */
    @SneakyThrows
    public static boolean jsonEquals(final Object left, final Object right) {
        return Objects.equals(
            BaseSerializer.deserialize(new ByteArrayInputStream(BaseSerializer.serializeBytes(left)), Object.class),
            BaseSerializer.deserialize(new ByteArrayInputStream(BaseSerializer.serializeBytes(right)), Object.class));
    }
}
