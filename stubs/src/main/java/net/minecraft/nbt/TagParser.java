// Stand-in for Minecraft's TagParser: an SNBT reader (compounds, lists, quoted/unquoted strings, typed numbers).
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[df]?", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bsl]?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses SNBT text holding one compound; throws IllegalArgumentException on malformed input. */
    public static CompoundTag parseTag(String text) {
        // The game's parseTag throws Brigadier's checked CommandSyntaxException, where this stub
        // throws IllegalArgumentException.
        TagParser parser = new TagParser(text);
        if (!(parser.readValue() instanceof CompoundTag tag)) {
            throw parser.error("Expected a compound");
        }
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    /** An SNBT string, or a JSON object converted value by value (whole numbers to int/long, others to double, booleans to bytes). */
    static CompoundTag fromJson(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return parseTag(json.getAsString());
        }
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Not an NBT compound: " + json);
        }
        return (CompoundTag) jsonToTag(json);
    }

    private static Tag jsonToTag(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> tag.put(e.getKey(), jsonToTag(e.getValue())));
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(e -> list.add(jsonToTag(e)));
            return list;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return ByteTag.valueOf(value.getAsBoolean());
        }
        if (!value.isNumber()) {
            return StringTag.valueOf(value.getAsString());
        }
        if (value.getAsString().matches("-?[0-9]+")) {
            long l = value.getAsLong();
            return l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l);
        }
        return DoubleTag.valueOf(value.getAsDouble());
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean accept(char c) {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private boolean atQuote() {
        skipWhitespace();
        return pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
    }

    private Tag readValue() {
        if (accept('{')) {
            CompoundTag tag = new CompoundTag();
            if (!accept('}')) {
                do {
                    String key = atQuote() ? readQuoted() : readUnquoted();
                    if (key.isEmpty()) {
                        throw error("Expected key");
                    }
                    expect(':');
                    tag.put(key, readValue());
                } while (accept(','));
                expect('}');
            }
            return tag;
        }
        if (accept('[')) {
            // The game reads [B;...], [I;...] and [L;...] as byte, int and long arrays, where this
            // stub rejects every one.
            if (pos + 1 < text.length() && text.charAt(pos + 1) == ';') {
                throw error("Typed arrays are not supported");
            }
            ListTag list = new ListTag();
            if (!accept(']')) {
                do {
                    Tag value = readValue();
                    if (!list.isEmpty() && value.getId() != list.getElementType()) {
                        throw error("Can't insert " + value + " into a list of another type");
                    }
                    list.add(value);
                } while (accept(','));
                expect(']');
            }
            return list;
        }
        if (atQuote()) {
            return StringTag.valueOf(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                if (pos >= text.length() || text.charAt(pos) != '\\' && text.charAt(pos) != quote) {
                    throw error("Invalid escape sequence");
                }
                c = text.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) && text.charAt(pos) < 128 || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        return text.substring(start, pos);
    }

    /** Integers take a b/s/l suffix (none: int); decimals f or d (none: double, needs a '.'); true/false are bytes; else a string. */
    private static Tag typed(String token) {
        char last = Character.toLowerCase(token.charAt(token.length() - 1));
        String number = Character.isDigit(last) || last == '.' ? token : token.substring(0, token.length() - 1);
        try {
            if (INTEGER.matcher(token).matches()) {
                return last == 'b' ? ByteTag.valueOf(Byte.parseByte(number)) : last == 's' ? ShortTag.valueOf(Short.parseShort(number))
                        : last == 'l' ? LongTag.valueOf(Long.parseLong(number)) : IntTag.valueOf(Integer.parseInt(number));
            }
            if (DECIMAL.matcher(token).matches() && (last == 'f' || last == 'd' || token.contains("."))) {
                return last == 'f' ? FloatTag.valueOf(Float.parseFloat(number)) : DoubleTag.valueOf(Double.parseDouble(number));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(token);
        }
        return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false") ? ByteTag.valueOf(token.equalsIgnoreCase("true")) : StringTag.valueOf(token);
    }
}
