// Stand-in for Mojang DFU's RecordCodecBuilder: record codecs from JSON-keyed fields and a constructor function.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Usage: {@code Codec<Foo> CODEC = RecordCodecs.of(a -> new Foo(a.get(0), a.get(1)),
 * field("name", Codec.STRING, Foo::name), field("count", Codec.INT, Foo::count, 1));}
 * The constructor reads the field values by position, in the order the fields are given.
 * A field without default is required; {@link #optional} maps to an {@code Optional} value.
 */
public final class RecordCodecs {
    public static <O, F> Field<O, F> field(String key, Codec<F> codec, Function<O, F> getter) {
        return new Field<>(key, codec, getter, false, null, false);
    }

    /** A field that reads as {@code defaultValue} when the key is absent. */
    public static <O, F> Field<O, F> field(String key, Codec<F> codec, Function<O, F> getter, F defaultValue) {
        return new Field<>(key, codec, getter, true, defaultValue, false);
    }

    /** A field held as an Optional: absent key reads empty, an empty value is not written. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <O, F> Field<O, Optional<F>> optional(String key, Codec<F> codec, Function<O, Optional<F>> getter) {
        return new Field<>(key, (Codec) codec, getter, true, Optional.empty(), true);
    }

    @SafeVarargs
    public static <O> Codec<O> of(Function<Args, O> constructor, Field<O, ?>... fields) {
        List<Field<O, ?>> list = List.of(fields);
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            list.forEach(f -> f.write(value, json));
            return json;
        }, json -> {
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("Not a JSON object: " + json);
            }
            Object[] values = new Object[list.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = list.get(i).read(json.getAsJsonObject());
            }
            return constructor.apply(new Args(values));
        });
    }

    /** One JSON key: its codec, the getter, and (if {@code hasDefault}) the value for an absent key. */
    public record Field<O, F>(String key, Codec<F> codec, Function<O, F> getter, boolean hasDefault, F defaultValue, boolean wrapped) {
        @SuppressWarnings("unchecked")
        private void write(O owner, JsonObject json) {
            Object value = getter.apply(owner);
            if (wrapped) {
                if (((Optional<?>) value).isEmpty()) {
                    return;
                }
                value = ((Optional<?>) value).get();
            }
            if (value == null) {
                if (hasDefault && defaultValue == null) {
                    return; // a nullable field (default null) is left out
                }
                throw new IllegalArgumentException(key + ": missing value");
            }
            json.add(key, codec.write((F) value));
        }

        @SuppressWarnings("unchecked")
        private Object read(JsonObject json) {
            JsonElement element = json.get(key);
            if (element == null || element.isJsonNull()) {
                if (!hasDefault) {
                    throw new IllegalArgumentException("No key " + key + " in " + json);
                }
                return defaultValue;
            }
            try {
                Object value = codec.read(element);
                return wrapped ? Optional.of(value) : value;
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(key + ": " + (e.getMessage() != null ? e.getMessage() : e), e);
            }
        }
    }

    /** The decoded field values, by position. */
    public static final class Args {
        private final Object[] values;

        private Args(Object[] values) {
            this.values = values;
        }

        @SuppressWarnings("unchecked")
        public <F> F get(int index) {
            return (F) values[index];
        }
    }
}
