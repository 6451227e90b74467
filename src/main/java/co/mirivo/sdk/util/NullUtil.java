package co.mirivo.sdk.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A filter for handling blank {@link String} and {@code null} collection objects
 */
public interface NullUtil {
    /**
     * Require {@link String} to be not <b>null</b> or <b>empty</b>.
     *
     * @param nullable an object of {@link String} type
     * @return the {@link String} if it is a non-trivial value
     * @throws NullPointerException if the {@link String} is empty string or <b>null</b>
     */
    static String requireString(String nullable) {
        return requireString(nullable, "value");
    }

    /**
     * Require {@link String} to be not <b>null</b> or <b>empty</b>.
     *
     * @param nullable an object of {@link String} type
     * @param item item for which null is not allowed
     * @return the {@link String} if it is a non-trivial value
     * @throws NullPointerException if the {@link String} is empty string or <b>null</b>
     */
    static String requireString(String nullable, String item) {
        // emptyToNull maps "" to null, so both fail with "required value is null"; whitespace-only
        // text passes.
        return Preconditions.checkNotNull(Strings.emptyToNull(nullable), "required " + item + " is null");
    }

    /**
     * Creates an empty collection object for a <b>null</b> one.
     *
     * @param <E>  type of the elements contained in the collection
     * @param coll collection object of type {@link Collection} which needs to be null safe
     * @return an empty {@link ImmutableList} if the param is <b>null</b>, or the collection itself.
     */
    static <E> Collection<E> nonNull(Collection<E> coll) {
        // A non-null argument is returned as the same instance, not a copy.
        return (coll == null) ? ImmutableList.of() : coll;
    }

    /**
     * Creates a default non-null value for the passed in object
     *
     * @param <T>          type of the element to check for
     * @param nullable     object which needs to be null safe
     * @param defaultValue object to use as the default value
     * @return the default value if the param is <b>null</b>
     */
    static <T> T nonNull(T nullable, T defaultValue) {
        return (nullable == null) ? defaultValue : nullable;
    }

    /**
     * Creates a default non-null value for the passed in object
     *
     * @param <T>          type of the element to check for
     * @param nullable     object which needs to be null safe
     * @param defaultValue supplier object which is used to create the default value
     * @return the default value if the param is <b>null</b>
     */
    static <T> T nonNull(T nullable, Supplier<T> defaultValue) {
        // The supplier runs only when the value is null, so the default is never built without
        // need.
        return (nullable != null) ? nullable : defaultValue.get();
    }

    /**
     * Checks that the collection is neither <b>null</b> nor empty.
     *
     * @param <T>      type of the elements contained in the collection
     * @param nullable collection object of type {@link Collection} which needs to be null safe
     * @return <b>false</b> if the collection is <b>null</b> or empty, otherwise <b>true</b>
     */
    static <T> boolean notEmpty(Collection<T> nullable) {
        return (nullable != null) && !nullable.isEmpty();
    }

    /**
     * Creates a default non-empty value for the passed in string
     *
     * @param nullable     string which needs to be null safe
     * @param defaultValue string to use as the default value
     * @return the default value if the param is <b>null</b> or empty
     */
    static String defaultStr(String nullable, String defaultValue) {
        // Only null and "" fall back; " " counts as present and is returned as it is.
        return (Strings.emptyToNull(nullable) != null) ? nullable : defaultValue;
    }

    //function apis

    static <T, V> V apply(T value, Function<T, V> function) {
        return function.apply(value);
    }

    static <K, V> V applyNullable(K nullable, Function<K, V> function, V defValue) {
        // The function never sees null; a null it returns itself is passed back unchanged.
        return (nullable != null) ? function.apply(nullable) : defValue;
    }

    //collection apis

    static <E> NullListBuilder<E> nullListBuilder() {
        return new NullListBuilder<>();
    }

    @SafeVarargs
    static <E> ImmutableList<E> listOf(E... elems) {
        // Null elements are dropped, e.g. listOf(a, null, b) gives [a, b].
        return NullUtil.<E>nullListBuilder().addAll(Arrays.asList(elems)).build();
    }

    /**
     * List builder that silently skips null elements instead of throwing as Guava does.
     */
    class NullListBuilder<E> {
        private final ImmutableList.Builder<E> builder = ImmutableList.builder();

        public NullListBuilder<E> add(E elem) {
            if (elem != null)
                builder.add(elem);
            return this;
        }

        public NullListBuilder<E> addAll(Collection<E> elems) {
            for (E elem : elems) this.add(elem);
            return this;
        }

        public ImmutableList<E> atleastOne() {
            // Guava's list builder has no public size method, so the private "size" field is read
            // by reflection; this needs at least one non-null element added.
            Assertions.checkGte((Integer) ReflectionUtil.fieldValue(builder, "size"), 1, "size");
            return builder.build();
        }

        public ImmutableList<E> build() {
            return builder.build();
        }
    }

    static <K, V> NullMapBuilder<K, V> nullMapBuilder() {
        return new NullMapBuilder<>();
    }

    /**
     * A null value leaves the key out, e.g. nullableMap("k", null) is an empty map.
     */
    static <K, V> ImmutableMap<K, V> nullableMap(K k1, V v1) {
        return NullUtil.<K,V>nullMapBuilder().put(k1, v1).build();
    }

    static <K, V> ImmutableMap<K, V> nullableMap(K k1, V v1, K k2, V v2) {
        return NullUtil.<K,V>nullMapBuilder().put(k1, v1).put(k2, v2).build();
    }

    static <K, V> ImmutableMap<K, V> nullableMap(K k1, V v1, K k2, V v2, K k3, V v3) {
        return NullUtil.<K,V>nullMapBuilder().put(k1, v1).put(k2, v2).put(k3, v3).build();
    }

    class NullMapBuilder<K, V> {
        private final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();

        public NullMapBuilder<K, V> put(K key, V value) {
            // A null value is skipped, but a null key with a non-null value still throws; a
            // repeated key makes build() throw.
            if (value != null) builder.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public NullMapBuilder<K, V> putList(K key, List<?> values) {
            // Null or empty lists are skipped; the list is cast to V without a check.
            if (values != null && !values.isEmpty()) builder.put(key, (V) values);
            return this;
        }

        public NullMapBuilder<K, V> putAll(Map<K, V> map) {
            for (Map.Entry<K, V> e : map.entrySet()) put(e.getKey(), e.getValue());
            return this;
        }

        public ImmutableMap<K, V> build() {
            return builder.build();
        }
    }
}
