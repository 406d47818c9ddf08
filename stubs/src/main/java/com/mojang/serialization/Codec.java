// Stand-in for Mojang DFU's Codec: a two-way JSON mapping; read errors become DataResult errors.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = number(Number::intValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    /**
     * Only a JSON boolean reads here; real DFU's JsonOps also reads a number as a boolean,
     * non-zero being true.
     */
    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
            return json.getAsBoolean();
        }
        throw new IllegalArgumentException("Not a boolean: " + json);
    });
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return json.getAsString();
        }
        throw new IllegalArgumentException("Not a string: " + json);
    });

    JsonElement write(A value);

    A read(JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> message(e));
        }
    }

    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return parse(ops, input).map(value -> Pair.of(value, ops.fromJson(JsonNull.INSTANCE)));
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> message(e));
        }
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(self.write(value)));
            return array;
        }, json -> {
            if (!json.isJsonArray()) {
                throw new IllegalArgumentException("Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(self.read(element));
            }
            return List.copyOf(list);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.write(from.apply(value)), json -> to.apply(self.read(json)));
    }

    static <A> Codec<A> of(Function<A, JsonElement> write, Function<JsonElement, A> read) {
        return new Codec<>() {
            @Override
            public JsonElement write(A value) {
                return write.apply(value);
            }

            @Override
            public A read(JsonElement json) {
                return read.apply(json);
            }
        };
    }

    /** Enum constants as their lower-case names (read ignores case). */
    static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type) {
        return of(value -> new JsonPrimitive(value.name().toLowerCase(Locale.ROOT)), json -> {
            String name = STRING.read(json);
            for (E value : type.getEnumConstants()) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown " + type.getSimpleName() + ": " + name);
        });
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return of(JsonPrimitive::new, json -> {
            // Only a JSON number reads here; real DFU's JsonOps also reads true and false as 1 and
            // 0.
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                return convert.apply(json.getAsNumber());
            }
            throw new IllegalArgumentException("Not a number: " + json);
        });
    }

    private static String message(RuntimeException e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
