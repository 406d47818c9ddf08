// Stand-in for Mojang DFU's DynamicOps: converts between a format's values and JSON (only JsonOps exists here).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T value);

    T fromJson(JsonElement json);
}
