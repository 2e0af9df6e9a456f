// Stand-in for Mojang's codec library (com.mojang.serialization), JSON only: decodes/encodes values to Gson trees.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    /**
     * Takes and returns Gson trees only; Mojang's Codec works through a DynamicOps argument and
     * has no parse(JsonElement) of this form.
     */
    DataResult<A> parse(JsonElement json);

    DataResult<JsonElement> encodeStart(A value);

    Codec<String> STRING = of(v -> DataResult.success(new JsonPrimitive(v)),
            j -> primitive(j, JsonPrimitive::isString, "a string").map(JsonPrimitive::getAsString));
    Codec<Boolean> BOOL = of(v -> DataResult.success(new JsonPrimitive(v)),
            j -> primitive(j, JsonPrimitive::isBoolean, "a boolean").map(JsonPrimitive::getAsBoolean));
    Codec<Integer> INT = of(v -> DataResult.success(new JsonPrimitive(v)),
            j -> primitive(j, JsonPrimitive::isNumber, "an integer").flatMap(p -> {
                try {
                    // intValueExact turns 1.5, or a value outside the int range, into an error;
                    // Mojang's INT reads numbers with intValue, which truncates 1.5 to 1.
                    return DataResult.success(p.getAsBigDecimal().intValueExact());
                } catch (ArithmeticException | NumberFormatException e) {
                    return DataResult.error(() -> "Not an integer: " + j);
                }
            }));
    Codec<Float> FLOAT = of(v -> DataResult.success(new JsonPrimitive(v)),
            j -> primitive(j, JsonPrimitive::isNumber, "a number").map(JsonPrimitive::getAsFloat));

    private static DataResult<JsonPrimitive> primitive(JsonElement j, Predicate<JsonPrimitive> kind, String name) {
        return j instanceof JsonPrimitive p && kind.test(p)
                ? DataResult.success(p) : DataResult.error(() -> "Not " + name + ": " + j);
    }

    static <A> Codec<A> of(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return encoder.apply(value);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A element : list) {
                DataResult<JsonElement> r = encodeStart(element);
                if (r.isError()) {
                    return r;
                }
                array.add(r.result().orElse(JsonNull.INSTANCE));
            }
            return DataResult.success(array);
        }, json -> {
            if (!(json instanceof JsonArray array)) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            List<A> out = new ArrayList<>();
            // Stops at the first element that fails and returns no list; Mojang's list codec reads
            // every element and keeps the ones that decoded as a partial result.
            for (int i = 0; i < array.size(); i++) {
                DataResult<A> r = parse(array.get(i));
                if (r.isError()) {
                    return r.mapError(("Element " + i + ": ")::concat).map(a -> out);
                }
                out.add(r.result().orElse(null));
            }
            return DataResult.success(Collections.unmodifiableList(out));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject object) {
                JsonElement e = object.get(name);
                if (e == null) {
                    return DataResult.error(() -> "No key " + name + " in " + object);
                }
                return self.parse(e).mapError((name + ": ")::concat);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject into) {
                return self.encodeStart(value).mapError((name + ": ")::concat).map(j -> {
                    into.add(name, j);
                    return into;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decode(JsonObject object) {
                JsonElement e = object.get(name);
                if (e == null || e.isJsonNull()) {
                    return DataResult.success(Optional.empty());
                }
                return self.fieldOf(name).decode(object).map(Optional::ofNullable);
            }

            @Override
            public DataResult<JsonObject> encode(Optional<A> value, JsonObject into) {
                if (value.isEmpty()) {
                    return DataResult.success(into);
                }
                return self.fieldOf(name).encode(value.get(), into);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Encoding writes the field even when it equals the default; Mojang's version leaves the
        // field out in that case.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::ofNullable);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeStart(from.apply(s)), j -> parse(j).map(to));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                DataResult<JsonElement> key = keyCodec.encodeStart(entry.getKey()).flatMap(k -> k instanceof JsonPrimitive p
                        && p.isString() ? DataResult.success(k) : DataResult.error(() -> "Key is not a string: " + k));
                DataResult<JsonElement> r = key.flatMap(k -> valueCodec.encodeStart(entry.getValue())
                        .mapError((k.getAsString() + ": ")::concat).map(v -> {
                            object.add(k.getAsString(), v);
                            return object;
                        }));
                if (r.isError()) {
                    return r;
                }
            }
            return DataResult.success(object);
        }, json -> {
            if (!(json instanceof JsonObject object)) {
                return DataResult.error(() -> "Not a map: " + json);
            }
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String name = entry.getKey();
                DataResult<Map<K, V>> r = keyCodec.parse(new JsonPrimitive(name)).mapError(("Key " + name + ": ")::concat)
                        .flatMap(k -> valueCodec.parse(entry.getValue()).mapError((name + ": ")::concat).map(v -> {
                            out.put(k, v);
                            return out;
                        }));
                if (r.isError()) {
                    return r;
                }
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        });
    }
}
