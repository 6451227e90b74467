/*
 * Immutable identity of a caller: a principal name plus a sorted attribute map read by path.
 * deserializeSubject walks a raw map, upper-cases attribute keys and decrypts credential or
 * public-key values through a CryptoClient before the Builder assembles the Subject. The Builder
 * drops null values, discards a lowercase "principal" attribute and requires a principal.
 */
package co.mirivo.sdk.common;

import co.mirivo.sdk.util.MapRetriever;
import co.mirivo.sdk.util.NullUtil;
import co.mirivo.sdk.util.ObjUtil;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import io.polyglotted.applauncher.crypto.CryptoClient;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Objects;

public final class Subject {
    public final String principal;
    public final ImmutableSortedMap<String, Object> attributes;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality compares JSON forms via ObjUtil.jsonEquals, while hashCode hashes the two
        // fields directly.
        return o != null && (getClass() == o.getClass() && ObjUtil.jsonEquals(this, o));
    }

    @Override
    public int hashCode() {
        return Objects.hash(principal, attributes);
    }

    /**
     * The path is resolved by MapRetriever.deepRetrieve, and the result is cast unchecked to
     * whatever type the caller assigns, so a type mismatch fails at the call site.
     */
    public final <T> T attribute(String path) {
        return MapRetriever.deepRetrieve(attributes, path);
    }

    public String credential() {
        return attribute("CREDENTIAL");
    }

    public String token() {
        return attribute("ACCESS_TOKEN");
    }

    public boolean hasAttribute(String property) {
        return attributes.containsKey(property);
    }

    /**
     * Only a stored Boolean true counts; a string "true" yields false.
     */
    public boolean isTrusted() {
        return Boolean.TRUE.equals(attribute("TRUSTED"));
    }

    /**
     * Combines the principal and the access token into a TOKEN header, e.g. principal "a" and
     * token "b" give "TOKEN " followed by the Base64 of "a:b".
     */
    public String tokenHeader() {
        return AuthScheme.TOKEN.buildAuthorization(principal, token());
    }

    /**
     * Uses a new CryptoClient and keeps CREDENTIAL and PUBLIC_KEY under their own keys.
     */
    public static Subject deserializeSubject(final Map<String, Object> map) {
        return deserializeSubject(map, new CryptoClient(), false);
    }

    public static Subject deserializeSubject(final Map<String, Object> map, CryptoClient cryptoClient, boolean publicKeyAsCred) {
        final Builder builder = subjectBuilder().principal(MapRetriever.reqdStr(map, "principal"));
        final Map<String, Object> attributes = MapRetriever.mapVal(map, "attributes");
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Keys are upper-cased so that the uppercase names used by the accessors match
            // whatever case the input used.
            String key = entry.getKey().toUpperCase();
            if ("CREDENTIAL".equals(key) || "PUBLIC_KEY".equals(key)) {
                // With publicKeyAsCred set, the decrypted public key is stored as CREDENTIAL and
                // any original credential is skipped; keeping both would hand the immutable map
                // builder a duplicate key, which it rejects at build.
                if (publicKeyAsCred) {
                    if ("CREDENTIAL".equals(key)) continue;
                    key = "CREDENTIAL";
                }
                // The value is cast to String, so a non-string credential or key throws
                // ClassCastException.
                builder.attribute(key, cryptoClient.decrypt((String) entry.getValue()));
            } else builder.attribute(key, entry.getValue());
        }
        return builder.build();
    }

    @ConstructorProperties({"principal", "attributes"})
    public Subject(String principal, ImmutableSortedMap<String, Object> attributes) {
        this.principal = principal;
        this.attributes = attributes;
    }

    public static Builder subjectBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String principal;
        private final NullUtil.NullMapBuilder<String, Object> attributes = NullUtil.nullMapBuilder();

        public Builder principal(String principal) {
            this.principal = principal;
            return this;
        }

        public Builder attribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public Builder attributes(Map<String, Object> map) {
            attributes.putAll(map);
            return this;
        }

        public Subject build() {
            // NullMapBuilder has already dropped null values; the lowercase "principal" key is
            // filtered out so it cannot shadow the field, and copyOf sorts the remaining keys.
            return new Subject(Preconditions.checkNotNull(principal, "principal is required"), ImmutableSortedMap.copyOf(
                Maps.filterKeys(attributes.build(), Predicates.not("principal"::equals))));
        }

        private Builder() {
        }
    }

    @Override
    public String toString() {
        return "Subject(" + this.principal + ", " + this.attributes + ")";
    }
}
