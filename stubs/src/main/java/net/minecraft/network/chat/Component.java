// Stand-in for Minecraft's text Component: literal or translatable text (no language files, so a translation shows its key).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public interface Component {
    /** A literal is a JSON string (or {"text": ...}); a translation is {"translate": key}. */
    Codec<Component> CODEC = Codec.of(Component::toJson, Component::fromJson);

    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    private static JsonElement toJson(Component component) {
        if (component instanceof MutableComponent m && m.getKey() != null) {
            // Arguments are dropped, so they are lost on a round trip; the game writes them under
            // "with".
            JsonObject json = new JsonObject();
            json.addProperty("translate", m.getKey());
            return json;
        }
        return new JsonPrimitive(component.getString());
    }

    private static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return literal(json.getAsString());
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("translate")) {
            return translatable(json.getAsJsonObject().get("translate").getAsString());
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("text")) {
            return literal(json.getAsJsonObject().get("text").getAsString());
        }
        throw new IllegalArgumentException("Not a text component: " + json);
    }
}
