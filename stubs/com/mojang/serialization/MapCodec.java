// Stand-in for Mojang's codec library (com.mojang.serialization), JSON only: codec for fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Works on Gson objects only; Mojang's MapCodec goes through DynamicOps and MapLike and also lists
 * its keys.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject object);

    public abstract DataResult<JsonObject> encode(A value, JsonObject into);

    public Codec<A> codec() {
        return Codec.of(v -> encode(v, new JsonObject()).map(o -> (JsonElement) o),
                j -> j instanceof JsonObject o ? decode(o) : DataResult.error(() -> "Not a JSON object: " + j));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<S> decode(JsonObject object) {
                return self.decode(object).map(to);
            }

            @Override
            public DataResult<JsonObject> encode(S value, JsonObject into) {
                return self.encode(from.apply(value), into);
            }
        };
    }
}
