/*
 * Builds Gateways wave entities, wave modifiers and rewards of Apotheosis types. Each factory
 * assembles a JSON object with a "type" key and the matching fields, then decodes it through the
 * Gateways codec for that kind. Every factory ends in one of three decode helpers, and each helper
 * first checks that Apotheosis is loaded, so a missing mod surfaces as an IllegalStateException.
 * Id strings are normalized with ResourceLocation.parse, so malformed ids throw before any
 * decoding. Codec errors are rethrown as IllegalArgumentException carrying the codec's message.
 */
package com.hp.gatewaysjs.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.gatewaysjs.Gatewaysjs;
import com.mojang.serialization.JsonOps;

import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.WaveModifier;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Maps the legacy Apotheosis helpers onto the native Gateways codecs.
 */
public final class ApotheosisGatewayCompat {
    private static final String APOTHEOSIS = "apotheosis";
    private static final String REQUIRED_ERROR = "使用Apotheosis网关Boss或词缀奖励需要安装Apotheosis。";

    private ApotheosisGatewayCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(APOTHEOSIS);
    }

    public static void checkLoaded() {
        if (!isLoaded()) {
            throw new IllegalStateException(REQUIRED_ERROR);
        }
    }

    public static WaveEntity createBossWaveEntity() {
        Gatewaysjs.getLogger().debug("Mapping the legacy Apotheosis boss gateway API to a random invader.");
        // Only the type is written. How the invader is chosen when no invader field is present is
        // left to the Apotheosis codec.
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:invader");
        return decodeWaveEntity(json);
    }

    public static WaveEntity createBossWaveEntity(String bossId) {
        Gatewaysjs.getLogger().debug("Mapping the legacy Apotheosis boss gateway API to invader {}.", bossId);
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:invader");
        // Parsing and then re-serializing normalizes the id, so "boss" becomes "minecraft:boss";
        // invalid characters throw here instead of in the codec.
        json.addProperty("invader", ResourceLocation.parse(bossId).toString());
        return decodeWaveEntity(json);
    }

    public static Reward createAffixReward(String rarityId) {
        // A single rarity goes through the varargs builder, so a null or blank id yields an empty
        // rarities array rather than an error at this point.
        return createAffixItemReward(rarityId);
    }

    public static Reward createAffixItemReward(String... rarityIds) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:affix_item");
        json.add("rarities", buildStringArray(rarityIds));
        return decodeReward(json);
    }

    public static Reward createGemReward(String... purityIds) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:gem");
        json.add("purities", buildStringArray(purityIds));
        return decodeReward(json);
    }

    public static Reward createTrueRandomGemReward(String... purityIds) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:true_random_gem");
        json.add("purities", buildStringArray(purityIds));
        return decodeReward(json);
    }

    public static WaveEntity createInvaderWaveEntity(String invaderId, int count, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:invader");
        json.addProperty("invader", ResourceLocation.parse(invaderId).toString());
        json.addProperty("count", count);
        // desc is written only when it has visible text, so a null, empty or whitespace-only
        // description leaves the field absent for the codec to handle.
        if (description != null && !description.isBlank()) {
            json.addProperty("desc", description);
        }
        return decodeWaveEntity(json);
    }

    public static WaveEntity createTrueRandomInvaderWaveEntity(int count, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:true_random_invader");
        json.addProperty("count", count);
        if (description != null && !description.isBlank()) {
            json.addProperty("desc", description);
        }
        return decodeWaveEntity(json);
    }

    public static WaveEntity createEliteWaveEntity(String eliteId, String baseEntityJson, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:elite");
        // baseEntityJson must be a full JSON document. Malformed text throws from JsonParser
        // before the Apotheosis check runs.
        json.add("base_entity", JsonParser.parseString(baseEntityJson));
        json.addProperty("elite", ResourceLocation.parse(eliteId).toString());
        if (description != null && !description.isBlank()) {
            json.addProperty("desc", description);
        }
        return decodeWaveEntity(json);
    }

    public static WaveModifier createAffixWaveModifier(float affixChance, String... rarityIds) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:affix");
        json.addProperty("affix_chance", affixChance);
        // Unlike createAffixItemReward, the rarities key is omitted when no ids are passed. If the
        // ids are all blank, an empty array is still written.
        if (rarityIds != null && rarityIds.length > 0) {
            json.add("rarities", buildStringArray(rarityIds));
        }
        return decodeWaveModifier(json);
    }

    public static WaveModifier createPassengerWaveModifier(String entityJson) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "apotheosis:passenger");
        json.add("entity", JsonParser.parseString(entityJson));
        return decodeWaveModifier(json);
    }

    /**
     * resultOrPartial calls the lambda on any error, even one with a partial result, so partial
     * decodes are never returned and the codec message reaches the caller.
     */
    private static WaveEntity decodeWaveEntity(JsonObject json) {
        checkLoaded();
        return WaveEntity.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(message -> {
                    throw new IllegalArgumentException(message);
                })
                .orElseThrow(() -> new IllegalArgumentException("无法解码Apotheosis Boss波次实体。"));
    }

    /**
     * Uses the same error handling as decodeWaveEntity, applied to the WaveModifier codec.
     */
    private static WaveModifier decodeWaveModifier(JsonObject json) {
        checkLoaded();
        return WaveModifier.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(message -> {
                    throw new IllegalArgumentException(message);
                })
                .orElseThrow(() -> new IllegalArgumentException("无法解码Apotheosis波次修饰器。"));
    }

    /**
     * Uses the same error handling as decodeWaveEntity, applied to the Reward codec.
     */
    private static Reward decodeReward(JsonObject json) {
        checkLoaded();
        return Reward.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(message -> {
                    throw new IllegalArgumentException(message);
                })
                .orElseThrow(() -> new IllegalArgumentException("无法解码Apotheosis词缀奖励。"));
    }

    /**
     * A null array gives an empty array, and null or blank entries are dropped while the order of
     * the rest is kept. For example, {"epic", null, " "} becomes ["minecraft:epic"].
     */
    private static JsonArray buildStringArray(String... values) {
        JsonArray array = new JsonArray();
        if (values == null) {
            return array;
        }

        Arrays.stream(values)
                .filter(value -> value != null && !value.isBlank())
                .map(ResourceLocation::parse)
                .map(ResourceLocation::toString)
                .forEach(array::add);
        return array;
    }
}
