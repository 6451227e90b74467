/*
 * Finds an enum constant by its exact, case-sensitive name. Each enum type's constants are indexed
 * once, and the index is reused on later calls.
 */
package co.mirivo.sdk.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constants of each enum type, by name, looked up once.
 */
public abstract class EnumCache {

    private static final Map<Class<?>, ImmutableMap<String, Enum<?>>> CACHE = new ConcurrentHashMap<>();

    public static Enum<?> fetchEnumValueFor(final Class<?> type, final String name) {
        Enum<?> value = CACHE.computeIfAbsent(type, EnumCache::constantsOf).get(name);
        Preconditions.checkArgument(value != null, "%s has no constant %s", type.getName(), name);
        return value;
    }

    private static ImmutableMap<String, Enum<?>> constantsOf(final Class<?> type) {
        // For a class that is not an enum, getEnumConstants gives null, so Arrays.asList throws
        // NullPointerException here.
        return Maps.uniqueIndex(Arrays.asList((Enum<?>[]) type.getEnumConstants()), Enum::name);
    }
}
