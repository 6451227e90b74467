/*
 * Guards on long values: checkBetween only reports whether a value is in range, while checkGte
 * throws IllegalArgumentException naming the value.
 */
package co.mirivo.sdk.util;

public abstract class Assertions {

    public static boolean checkBetween(final long value, final long min, final long max,
                                       final boolean minInclusive, final boolean maxInclusive) {
        // Example: value 5, min 1, max 5 gives true with maxInclusive and false without it.
        return (minInclusive ? value >= min : value > min) && (maxInclusive ? value <= max : value < max);
    }

    public static void checkGte(final long value, final long min, final String name) {
        if (value < min) {
            throw new IllegalArgumentException(name + " must be at least " + min + " but is " + value);
        }
    }
}
