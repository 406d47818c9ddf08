// Stand-in for Minecraft's TextColor: an RGB colour written as "#RRGGBB".
package net.minecraft.network.chat;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class TextColor {
    /** Writes "#RRGGBB"; reads that string or an integer. */
    public static final Codec<TextColor> CODEC = Codec.of(color -> new JsonPrimitive(color.serialize()), json -> {
        // The game's codec reads strings only, never integers.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return fromRgb(json.getAsInt());
        }
        return parseColor(Codec.STRING.read(json)).getOrThrow(IllegalArgumentException::new);
    });

    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static DataResult<TextColor> parseColor(String text) {
        // Only "#" plus six characters is read, whereas the game also takes shorter hex such as
        // "#FFF" and colour names such as "red".
        if (text.startsWith("#") && text.length() == 7) {
            try {
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException ignored) {
                // falls through to the error
            }
        }
        return DataResult.error(() -> "Invalid color: " + text);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
