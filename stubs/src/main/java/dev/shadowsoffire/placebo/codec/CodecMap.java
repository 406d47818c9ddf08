// Stand-in for Placebo's CodecMap: a codec that dispatches on the JSON "type" field to registered sub-codecs.
package dev.shadowsoffire.placebo.codec;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Reading: "type" names the codec; a type without namespace matches the earliest registered key with that
 * path; an object without "type" uses the default codec if one is set. Writing: "type" first, then the
 * value's own fields, the key found from {@code value.getCodec()}.
 */
public class CodecMap<V extends CodecProvider<? super V>> implements Codec<V> {
    private final String name;
    private final BiMap<ResourceLocation, Codec<? extends V>> codecs = HashBiMap.create();
    private Codec<? extends V> defaultCodec;

    public CodecMap(String name) {
        this.name = name;
    }

    public void register(ResourceLocation key, Codec<? extends V> codec) {
        if (codecs.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate " + name + " codec type: " + key);
        }
        codecs.put(key, codec);
    }

    public void setDefaultCodec(Codec<? extends V> codec) {
        this.defaultCodec = codec;
    }

    @Override
    @SuppressWarnings("unchecked")
    public JsonElement write(V value) {
        Codec<? extends V> codec = (Codec<? extends V>) value.getCodec();
        ResourceLocation key = codecs.inverse().get(codec);
        if (key == null && codec != defaultCodec) {
            throw new IllegalArgumentException("Unregistered " + name + " codec for " + value);
        }
        JsonElement body = ((Codec<V>) codec).write(value);
        if (!body.isJsonObject()) {
            throw new IllegalArgumentException(name + " codec did not write a JSON object: " + body);
        }
        JsonObject json = new JsonObject();
        if (key != null) {
            json.addProperty("type", key.toString());
        }
        body.getAsJsonObject().entrySet().stream().filter(e -> !e.getKey().equals("type")).forEach(e -> json.add(e.getKey(), e.getValue()));
        return json;
    }

    @Override
    public V read(JsonElement json) {
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Not a " + name + " JSON object: " + json);
        }
        JsonElement type = json.getAsJsonObject().get("type");
        Codec<? extends V> codec;
        if (type == null) {
            codec = defaultCodec;
            if (codec == null) {
                throw new IllegalArgumentException("No type given for " + name + ": " + json);
            }
        } else {
            codec = codecs.get(resolve(Codec.STRING.read(type)));
            if (codec == null) {
                throw new IllegalArgumentException("Unknown " + name + " type: " + type.getAsString());
            }
        }
        return codec.read(json);
    }

    private ResourceLocation resolve(String type) {
        if (type.indexOf(':') < 0) {
            for (Map.Entry<ResourceLocation, Codec<? extends V>> e : codecs.entrySet()) {
                if (e.getKey().getPath().equals(type)) {
                    return e.getKey();
                }
            }
        }
        return ResourceLocation.parse(type);
    }
}
