// Stand-in for Mojang DFU's JsonOps: the JSON format of the stand-in codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement toJson(JsonElement value) {
        return value == null ? JsonNull.INSTANCE : value;
    }

    @Override
    public JsonElement fromJson(JsonElement json) {
        return json;
    }
}
