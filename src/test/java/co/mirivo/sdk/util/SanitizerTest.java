/*
 * Checks that Sanitizer.sanitize turns raw values into enum constants, primitive and boxed
 * numbers, dates and nulls, and that it rejects an unknown enum name.
 */
package co.mirivo.sdk.util;

import co.mirivo.sdk.common.Verbose;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SanitizerTest {

    @Test
    void convertsToTheExpectedType() {
        assertEquals(Verbose.META, Sanitizer.sanitize(Verbose.class, "META"));
        assertEquals(42, Sanitizer.sanitize(int.class, "42"));
        assertEquals(42L, Sanitizer.sanitize(Long.class, 42));
        assertEquals(LocalDate.of(2026, 1, 2), Sanitizer.sanitize(LocalDate.class, "2026-01-02"));
        // A String target leaves the Integer 7 as it is rather than making text of it.
        assertEquals(7, Sanitizer.sanitize(String.class, 7));
        // null stays null even for the primitive int target.
        assertNull(Sanitizer.sanitize(int.class, null));
    }

    @Test
    void unknownEnumNameThrows() {
        assertThrows(IllegalArgumentException.class, () -> Sanitizer.sanitize(Verbose.class, "LOUD"));
    }
}
