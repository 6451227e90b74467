/*
 * Typed reads from String-keyed maps: a dotted path through nested maps, a required String value
 * and a nested map, plus a Class token for casts.
 */
package co.mirivo.sdk.util;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class MapRetriever {

    /**
     * The cast goes through Class<?> because Map.class is raw. At run time a cast with this token
     * checks only that the value is a Map.
     */
    @SuppressWarnings("unchecked")
    public static final Class<Map<String, Object>> MAP_CLASS = (Class<Map<String, Object>>) (Class<?>) Map.class;

    /**
     * Follows a dotted path through nested maps, e.g. "a.b"; a missing step gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepRetrieve(final Map<String, ?> map, final String path) {
        Object current = map;
        for (String step : Splitter.on('.').split(path)) {
            // With {a: {b: 1}}, the path "a.b" gives 1 but "a.b.c" gives null, since 1 is not a
            // map.
            if (!(current instanceof Map)) return null;
            current = ((Map<?, ?>) current).get(step);
        }
        return (T) current;
    }

    public static String reqdStr(final Map<String, ?> map, final String key) {
        // A value that is not a String throws ClassCastException here.
        return NullUtil.requireString((String) map.get(key), key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> mapVal(final Map<String, ?> map, final String key) {
        return NullUtil.nonNull((Map<String, Object>) map.get(key), ImmutableMap.of());
    }
}
