/*
 * Stores dynamic gateway definitions in the overworld's saved-data storage under DATA_NAME. Each
 * id maps to its gateway JSON plus an optional display name, tooltip key, tooltip text and
 * hidden-pearl flag. get obtains or creates the instance, load and save convert to and from a list
 * of NBT compounds, and put marks the data dirty so the game writes it out. Null strings are saved
 * as absent keys, and empty strings are read back as null.
 */
package com.hp.gatewaysjs.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DynamicGatewaySavedData extends SavedData {
    public static final String DATA_NAME = "gatewaysjs_dynamic_gateways";

    /**
     * Insertion order is kept, so save writes entries in the order they were added; replacing an
     * id keeps its position.
     */
    private final Map<ResourceLocation, GatewayData> gateways = new LinkedHashMap<>();

    /**
     * Requires a non-null overworld, since server.overworld() is dereferenced directly.
     * computeIfAbsent returns the cached instance on later calls, so every caller shares one map.
     */
    public static DynamicGatewaySavedData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DynamicGatewaySavedData::new, DynamicGatewaySavedData::load),
                DATA_NAME
        );
    }

    /**
     * Entries without a string id or json are skipped. An id that cannot be parsed makes
     * ResourceLocation.parse throw and aborts the load.
     */
    public static DynamicGatewaySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        DynamicGatewaySavedData data = new DynamicGatewaySavedData();
        ListTag gateways = tag.getList("gateways", Tag.TAG_COMPOUND);
        for (int i = 0; i < gateways.size(); i++) {
            CompoundTag entry = gateways.getCompound(i);
            if (!entry.contains("id", Tag.TAG_STRING) || !entry.contains("json", Tag.TAG_STRING)) {
                continue;
            }

            ResourceLocation id = ResourceLocation.parse(entry.getString("id"));
            String displayName = entry.contains("displayName", Tag.TAG_STRING) ? entry.getString("displayName") : null;
            String tooltipKey = entry.contains("tooltipKey", Tag.TAG_STRING) ? entry.getString("tooltipKey") : null;
            String tooltipText = entry.contains("tooltipText", Tag.TAG_STRING) ? entry.getString("tooltipText") : null;
            // A missing key reads as false, matching save, which only writes true.
            boolean hidePearlInCreativeTab = entry.getBoolean("hidePearlInCreativeTab");
            // Empty strings become null, so a value of "" does not survive a save and load round
            // trip.
            data.gateways.put(id, new GatewayData(entry.getString("json"), emptyToNull(displayName), emptyToNull(tooltipKey), emptyToNull(tooltipText), hidePearlInCreativeTab));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag gateways = new ListTag();
        for (Map.Entry<ResourceLocation, GatewayData> entry : this.gateways.entrySet()) {
            CompoundTag gatewayTag = new CompoundTag();
            gatewayTag.putString("id", entry.getKey().toString());
            gatewayTag.putString("json", entry.getValue().json());
            if (entry.getValue().displayName() != null) {
                gatewayTag.putString("displayName", entry.getValue().displayName());
            }
            if (entry.getValue().tooltipKey() != null) {
                gatewayTag.putString("tooltipKey", entry.getValue().tooltipKey());
            }
            if (entry.getValue().tooltipText() != null) {
                gatewayTag.putString("tooltipText", entry.getValue().tooltipText());
            }
            // Omitted when false to keep entries small; load defaults the flag to false.
            if (entry.getValue().hidePearlInCreativeTab()) {
                gatewayTag.putBoolean("hidePearlInCreativeTab", true);
            }
            gateways.add(gatewayTag);
        }
        tag.put("gateways", gateways);
        return tag;
    }

    public void put(ResourceLocation id, GatewayData gatewayData) {
        this.gateways.put(id, gatewayData);
        // Without setDirty the change would not be written to disk.
        this.setDirty();
    }

    /**
     * Returns only the JSON, or null for an unknown id.
     */
    public String get(ResourceLocation id) {
        GatewayData gatewayData = this.gateways.get(id);
        return gatewayData == null ? null : gatewayData.json();
    }

    public GatewayData getData(ResourceLocation id) {
        return this.gateways.get(id);
    }

    public Map<ResourceLocation, GatewayData> entries() {
        // A shallow copy, so changing the returned map neither alters this data nor marks it
        // dirty.
        return new LinkedHashMap<>(this.gateways);
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    public record GatewayData(String json, String displayName, String tooltipKey, String tooltipText, boolean hidePearlInCreativeTab) {
    }
}
