/*
 * Turns loosely typed values into boxed numbers, big integers, date-time types, UUIDs and
 * addresses. Each public method except asInetAddress hands convert its target type, an optional
 * number conversion and a text parser. An exact-type match wins over number conversion, which wins
 * over parsing.
 */
package co.mirivo.sdk.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.UUID;
import java.util.function.Function;

import lombok.SneakyThrows;

/**
 * A value already of the type comes back as it is, a Number is converted where the type is numeric
 * (a Date from epoch milliseconds), and anything else is parsed from its text (ISO-8601 for dates and times).
 */
public abstract class ConversionUtil {

    /**
     * Boolean has no number conversion, so a number is parsed from its text. Only text equal to
     * true in any case gives true, and the number 1 gives false.
     */
    public static Boolean asBool(final Object value) {
        return convert(value, Boolean.class, null, Boolean::valueOf);
    }

    public static Byte asByte(final Object value) {
        // Number::byteValue narrows without a range check, so 300 becomes 44, while the text "300"
        // throws NumberFormatException.
        return convert(value, Byte.class, Number::byteValue, Byte::valueOf);
    }

    public static Short asShort(final Object value) {
        return convert(value, Short.class, Number::shortValue, Short::valueOf);
    }

    public static Integer asInt(final Object value) {
        // A Double 3.9 is truncated to 3, but the text "3.9" throws NumberFormatException.
        return convert(value, Integer.class, Number::intValue, Integer::valueOf);
    }

    public static Long asLong(final Object value) {
        return convert(value, Long.class, Number::longValue, Long::valueOf);
    }

    public static Float asFloat(final Object value) {
        return convert(value, Float.class, Number::floatValue, Float::valueOf);
    }

    public static Double asDouble(final Object value) {
        return convert(value, Double.class, Number::doubleValue, Double::valueOf);
    }

    public static BigInteger asBigInt(final Object value) {
        // Going through the number's text keeps large values exact and drops any fraction. For
        // example, 12.7 gives 12, and a Double printed as 1.0E20 parses too.
        return convert(value, BigInteger.class, number -> new BigDecimal(number.toString()).toBigInteger(), BigInteger::new);
    }

    public static LocalDate asLocalDate(final Object value) {
        // Date and time types have no number conversion, so a number reaches the parser as digits
        // and fails with DateTimeParseException.
        return convert(value, LocalDate.class, null, LocalDate::parse);
    }

    public static LocalTime asLocalTime(final Object value) {
        return convert(value, LocalTime.class, null, LocalTime::parse);
    }

    public static OffsetTime asOffsetTime(final Object value) {
        return convert(value, OffsetTime.class, null, OffsetTime::parse);
    }

    public static ZonedDateTime asZonedDateTime(final Object value) {
        return convert(value, ZonedDateTime.class, null, ZonedDateTime::parse);
    }

    public static OffsetDateTime asOffsetDateTime(final Object value) {
        return convert(value, OffsetDateTime.class, null, OffsetDateTime::parse);
    }

    public static LocalDateTime asLocalDateTime(final Object value) {
        return convert(value, LocalDateTime.class, null, LocalDateTime::parse);
    }

    public static Date asDate(final Object value) {
        // A number counts as epoch milliseconds. Text must be an ISO instant with a zone
        // designator, so a bare local date-time fails to parse.
        return convert(value, Date.class, number -> new Date(number.longValue()), text -> Date.from(Instant.parse(text)));
    }

    public static UUID asUuid(final Object value) {
        return convert(value, UUID.class, null, UUID::fromString);
    }

    @SneakyThrows
    public static InetAddress asInetAddress(final Object value) {
        // getByName may resolve a host name over DNS, and @SneakyThrows lets UnknownHostException
        // out unchecked. A null value throws NullPointerException.
        return (value instanceof InetAddress) ? (InetAddress) value : InetAddress.getByName(value.toString());
    }

    private static <T> T convert(final Object value, final Class<T> type, final Function<Number, T> fromNumber,
                                 final Function<String, T> parser) {
        // A null value passes neither check and then fails on toString with NullPointerException.
        if (type.isInstance(value)) {
            return type.cast(value);
        } else if (fromNumber != null && value instanceof Number) {
            return fromNumber.apply((Number) value);
        }
        return parser.apply(value.toString());
    }
}
