/*
 * Coerces a raw value toward an expected Java type. sanitize checks the cases in order: null
 * passes through, enum types are looked up by the value's string form through EnumCache, types
 * registered in FUNCTIONS_MAP are converted by the matching ConversionUtil function, and anything
 * else is returned unchanged.
 */
package co.mirivo.sdk.util;

import com.google.common.collect.ImmutableMap;

import java.math.BigInteger;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.UUID;
import java.util.function.Function;

public abstract class Sanitizer {
    /**
     * Both wrapper and primitive classes are keys, so an expectedType of int.class or
     * Integer.class reaches the same asInt conversion. Lookup is by exact class, so a subclass
     * such as java.sql.Timestamp is not matched by the Date entry.
     */
    private static final ImmutableMap<Class<?>, Function<Object, Object>> FUNCTIONS_MAP =
        ImmutableMap.<Class<?>, Function<Object, Object>>builder()
            .put(Boolean.class, ConversionUtil::asBool)
            .put(Boolean.TYPE, ConversionUtil::asBool)
            .put(Byte.class, ConversionUtil::asByte)
            .put(Byte.TYPE, ConversionUtil::asByte)
            .put(Short.class, ConversionUtil::asShort)
            .put(Short.TYPE, ConversionUtil::asShort)
            .put(Integer.class, ConversionUtil::asInt)
            .put(Integer.TYPE, ConversionUtil::asInt)
            .put(Long.class, ConversionUtil::asLong)
            .put(Long.TYPE, ConversionUtil::asLong)
            .put(Float.class, ConversionUtil::asFloat)
            .put(Float.TYPE, ConversionUtil::asFloat)
            .put(Double.class, ConversionUtil::asDouble)
            .put(Double.TYPE, ConversionUtil::asDouble)
            .put(BigInteger.class, ConversionUtil::asBigInt)
            .put(LocalDate.class, ConversionUtil::asLocalDate)
            .put(LocalTime.class, ConversionUtil::asLocalTime)
            .put(OffsetTime.class, ConversionUtil::asOffsetTime)
            .put(ZonedDateTime.class, ConversionUtil::asZonedDateTime)
            .put(OffsetDateTime.class, ConversionUtil::asOffsetDateTime)
            .put(LocalDateTime.class, ConversionUtil::asLocalDateTime)
            .put(Date.class, ConversionUtil::asDate)
            .put(UUID.class, ConversionUtil::asUuid)
            .put(InetAddress.class, ConversionUtil::asInetAddress)
            .build();

    public static Object sanitize(Class<?> expectedType, Object value) {
        if (value == null) {
            return null;
        } else if (ReflectionUtil.isEnum(expectedType)) {
            // String.valueOf means a constant, a string or any other object is looked up by its
            // text, e.g. the number 3 becomes "3".
            return EnumCache.fetchEnumValueFor(expectedType, String.valueOf(value));
        } else if (FUNCTIONS_MAP.containsKey(expectedType)) {
            return FUNCTIONS_MAP.get(expectedType).apply(value);
        }
        // Unregistered types such as String or BigDecimal are returned as given, without any type
        // check.
        return value;
    }
}
