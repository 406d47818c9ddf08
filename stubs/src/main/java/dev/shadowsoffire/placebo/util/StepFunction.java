// Stand-in for Placebo's StepFunction: a value from min in whole steps, picked by a level in [0, 1].
package dev.shadowsoffire.placebo.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public record StepFunction(float min, int steps, float step) {
    /** A number (a constant) or {"min", "steps", "step"}. */
    public static final Codec<StepFunction> CODEC = Codec.of(f -> {
        if (f.steps == 0 || f.step == 0) {
            return new JsonPrimitive(f.min);
        }
        JsonObject json = new JsonObject();
        json.addProperty("min", f.min);
        json.addProperty("steps", f.steps);
        json.addProperty("step", f.step);
        return json;
    }, json -> {
        if (json.isJsonPrimitive()) {
            return constant(Codec.FLOAT.read(json));
        }
        if (!json.isJsonObject() || !json.getAsJsonObject().has("min")) {
            throw new IllegalArgumentException("Not a step function: " + json);
        }
        JsonObject o = json.getAsJsonObject();
        return new StepFunction(Codec.FLOAT.read(o.get("min")), o.has("steps") ? Codec.INT.read(o.get("steps")) : 0,
                o.has("step") ? Codec.FLOAT.read(o.get("step")) : 0);
    });

    public static StepFunction constant(float value) {
        return new StepFunction(value, 0, 0);
    }
}
