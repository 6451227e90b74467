/*
 * Checks that NullUtil's list and map helpers skip null values, that atleastOne needs a non-null
 * element, and that requireString treats empty text as missing.
 */
package co.mirivo.sdk.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NullUtilTest {

    @Test
    void listsAndMapsSkipNulls() {
        assertEquals(ImmutableList.of("a", "b"), NullUtil.listOf("a", null, "b"));
        // A null value drops its whole entry, key included.
        assertEquals(ImmutableMap.of("k", 1), NullUtil.nullableMap("k", 1, "gone", null));
    }

    @Test
    void atleastOneNeedsANonNullElement() {
        assertEquals(ImmutableList.of("a"), NullUtil.<String>nullListBuilder().add(null).add("a").atleastOne());
        // A builder holding only nulls counts as empty and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> NullUtil.nullListBuilder().add(null).atleastOne());
    }

    @Test
    void requireStringRejectsEmptyText() {
        assertThrows(NullPointerException.class, () -> NullUtil.requireString(""));
    }
}
