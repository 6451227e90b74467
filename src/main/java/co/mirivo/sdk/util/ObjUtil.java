package co.mirivo.sdk.util;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import lombok.SneakyThrows;

public abstract class ObjUtil {

    /**
     * Both objects are compared in their JSON form, so map key order does not matter.
     */
    public static boolean jsonEquals(final Object left, final Object right) {
        return Objects.equals(jsonForm(left), jsonForm(right));
    }

    /**
     * The object written as JSON and read back as plain maps, lists and values.
     */
    @SneakyThrows
    public static Object jsonForm(final Object object) {
        return BaseSerializer.deserialize(new ByteArrayInputStream(BaseSerializer.serializeBytes(object)), Object.class);
    }
}
