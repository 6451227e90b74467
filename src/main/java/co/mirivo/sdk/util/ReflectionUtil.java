package co.mirivo.sdk.util;

import java.lang.reflect.Field;

import lombok.SneakyThrows;

public abstract class ReflectionUtil {

    /**
     * Reads a field of any access, declared in the object's class or in one of its superclasses.
     */
    @SneakyThrows
    public static Object fieldValue(final Object object, final String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + object.getClass().getName());
    }

    public static boolean isEnum(final Class<?> type) {
        return type.isEnum();
    }
}
