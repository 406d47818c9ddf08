/*
 * Keeps gateways added at runtime alive across datapack reloads, server restarts and client
 * connections. register stores metadata in static maps and injects the gateway into
 * GatewayRegistry through RegistryHelper. When a server is running, it also saves the JSON
 * definition and metadata to DynamicGatewaySavedData and resends the whole registry and the
 * metadata to every player. Calls made with no server are held in the PRE_SERVER maps and replayed
 * when a server starts, after restoreAll has rebuilt state from the save. bootstrap must run
 * before reloads for the reload callback to re-add DYNAMIC_GATEWAYS. onServerStopped clears the
 * live maps but keeps the pre-server cache.
 */
package com.hp.gatewaysjs.util;

import com.google.common.collect.ImmutableMap;
import com.hp.gatewaysjs.Gatewaysjs;
import com.hp.gatewaysjs.network.SyncDynamicGatewayMetadataPacket;

import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.placebo.reload.RegistryCallback;
import dev.shadowsoffire.placebo.reload.ReloadListenerPayloads;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class DynamicGatewayManager {
    private static final String GATEWAY_REGISTRY_PATH = "gateways";
    /**
     * Every gateway registered through this class for the current server, in insertion order. The
     * reload callback re-injects from it, copyMetadata reads its keys, and the sync paths check
     * whether it is empty.
     */
    private static final Map<ResourceLocation, Gateway> DYNAMIC_GATEWAYS = new LinkedHashMap<>();
    /**
     * These metadata maps only ever hold non-empty strings (see putOrRemove), and the hidden map
     * only holds true. A missing key means null, or false for the flag.
     */
    private static final Map<ResourceLocation, String> DISPLAY_NAMES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, String> TOOLTIP_KEYS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, String> TOOLTIP_TEXTS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Boolean> HIDDEN_CREATIVE_PEARLS = new LinkedHashMap<>();

    // Registrations made before any server exists; replayed once a server is about to start
    private static final Map<ResourceLocation, Gateway> PRE_SERVER_GATEWAYS = new LinkedHashMap<>();
    /**
     * Follow the same null, empty and true-only rules as the live metadata maps above.
     */
    private static final Map<ResourceLocation, String> PRE_SERVER_DISPLAY_NAMES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, String> PRE_SERVER_TOOLTIP_KEYS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, String> PRE_SERVER_TOOLTIP_TEXTS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Boolean> PRE_SERVER_HIDDEN_CREATIVE_PEARLS = new LinkedHashMap<>();

    /**
     * Guards against adding the reload callback more than once; nothing here ever resets it.
     */
    private static boolean bootstrapped = false;
    /**
     * Set by restoreAll and cleared by onServerStopped. It lets onServerStarted skip a second
     * restore. It stays false if restoreAll returned early because the overworld was missing, so
     * onServerStarted retries then.
     */
    private static boolean restoredForCurrentServer = false;

    private DynamicGatewayManager() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }

        // Re-inject dynamic gateways after every datapack reload
        GatewayRegistry.INSTANCE.addCallback(RegistryCallback.reloadOnly(registry -> {
            // No dynamic gateways means the reloaded registry needs no changes.
            if (DYNAMIC_GATEWAYS.isEmpty()) {
                return;
            }

            // Iterates over a snapshot, so changes to DYNAMIC_GATEWAYS during the loop cannot
            // raise ConcurrentModificationException.
            ImmutableMap.copyOf(DYNAMIC_GATEWAYS).forEach((id, gateway) ->
                    RegistryHelper.register(registry, id, gateway));
        }));

        // Set only after the callback has been added successfully.
        bootstrapped = true;
    }

    /**
     * The shorter overloads pass null metadata and false. Because updateMetadata removes entries
     * on null, re-registering an id this way clears any display name or tooltip it had before.
     */
    public static boolean register(ResourceLocation id, Gateway gateway) {
        return register(id, gateway, null, null, null, false);
    }

    public static boolean register(ResourceLocation id, Gateway gateway, String displayName) {
        return register(id, gateway, displayName, null, null, false);
    }

    public static boolean register(ResourceLocation id, Gateway gateway, String displayName, String tooltipKey, String tooltipText) {
        return register(id, gateway, displayName, tooltipKey, tooltipText, false);
    }

    /**
     * Metadata goes in first because registerInternal reads it back when writing the save. With no
     * server, the gateway is cached for replay and put into the registry, but it is neither saved
     * nor synced. The return value comes from RegistryHelper.register: it is true, or a
     * RuntimeException is thrown, in which case the metadata and cache have already changed.
     */
    public static boolean register(ResourceLocation id, Gateway gateway, String displayName, String tooltipKey, String tooltipText, boolean hidePearlInCreativeTab) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        updateMetadata(id, displayName, tooltipKey, tooltipText, hidePearlInCreativeTab);

        if (server == null) {
            cachePreServerRegistration(id, gateway, displayName, tooltipKey, tooltipText, hidePearlInCreativeTab);
            // The gateway enters the registry now, so it is present even before any server exists.
            return registerInternal(id, gateway, null, false, false);
        }

        // The server path persists the gateway and resends the full registry to all players at
        // once.
        return registerInternal(id, gateway, server, true, true);
    }

    public static String getDisplayName(ResourceLocation id) {
        return DISPLAY_NAMES.get(id);
    }

    public static String getTooltipKey(ResourceLocation id) {
        return TOOLTIP_KEYS.get(id);
    }

    public static String getTooltipText(ResourceLocation id) {
        return TOOLTIP_TEXTS.get(id);
    }

    /**
     * Ids absent from the map count as not hidden.
     */
    public static boolean isPearlHiddenInCreativeTab(ResourceLocation id) {
        return HIDDEN_CREATIVE_PEARLS.getOrDefault(id, false);
    }

    /**
     * Changes only the in-memory map; it neither writes saved data nor notifies clients.
     */
    public static void setPearlHiddenInCreativeTab(ResourceLocation id, boolean hidden) {
        if (hidden) {
            HIDDEN_CREATIVE_PEARLS.put(id, true);
        } else {
            HIDDEN_CREATIVE_PEARLS.remove(id);
        }
    }

    /**
     * Builds one entry per id found in any of the five maps, so ids that carry metadata but no
     * gateway are included too. LinkedHashMap.put on an id that is already present keeps its first
     * position, so the order follows DYNAMIC_GATEWAYS first.
     */
    public static Map<ResourceLocation, SyncDynamicGatewayMetadataPacket.Entry> copyMetadata() {
        Map<ResourceLocation, SyncDynamicGatewayMetadataPacket.Entry> entries = new LinkedHashMap<>();
        DYNAMIC_GATEWAYS.keySet().forEach(id -> addMetadataEntry(entries, id));
        DISPLAY_NAMES.keySet().forEach(id -> addMetadataEntry(entries, id));
        TOOLTIP_KEYS.keySet().forEach(id -> addMetadataEntry(entries, id));
        TOOLTIP_TEXTS.keySet().forEach(id -> addMetadataEntry(entries, id));
        HIDDEN_CREATIVE_PEARLS.keySet().forEach(id -> addMetadataEntry(entries, id));
        return entries;
    }

    /**
     * Fields may be null, and the hidden flag falls back to false.
     */
    private static void addMetadataEntry(Map<ResourceLocation, SyncDynamicGatewayMetadataPacket.Entry> entries, ResourceLocation id) {
        entries.put(id, new SyncDynamicGatewayMetadataPacket.Entry(
                DISPLAY_NAMES.get(id),
                TOOLTIP_KEYS.get(id),
                TOOLTIP_TEXTS.get(id),
                isPearlHiddenInCreativeTab(id)
        ));
    }

    /**
     * Merges the received entries into the local maps; null or empty strings clear a field. Ids
     * that are not in entries keep whatever they had before.
     */
    public static void applyClientMetadata(Map<ResourceLocation, SyncDynamicGatewayMetadataPacket.Entry> entries) {
        entries.forEach((id, entry) -> updateMetadata(id,
                entry.displayName(),
                entry.tooltipKey(),
                entry.tooltipText(),
                entry.hidePearlInCreativeTab()));
    }

    /**
     * Order matters here: restoreAll wipes the maps and reloads them from the save, then the
     * pre-server replay runs. Pre-server definitions therefore override saved ones with the same
     * id and get persisted.
     */
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        bootstrap();
        restoreAll(event.getServer());
        reapplyPreServerRegistrations(event.getServer());
    }

    /**
     * Fallback for when restoreAll could not reach the overworld during the about-to-start event.
     * The replay does not sync, so this single syncToAll covers everything.
     */
    public static void onServerStarted(ServerStartedEvent event) {
        if (!restoredForCurrentServer) {
            restoreAll(event.getServer());
            reapplyPreServerRegistrations(event.getServer());
        }

        if (!DYNAMIC_GATEWAYS.isEmpty()) {
            syncToAll();
        }
    }

    /**
     * Sends the joining player the full registry followed by the metadata, but only when dynamic
     * gateways exist.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !DYNAMIC_GATEWAYS.isEmpty()) {
            syncToPlayer(player);
        }
    }

    /**
     * The registry and the PRE_SERVER maps are left untouched, so cached pre-server registrations
     * replay on the next server start.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        DYNAMIC_GATEWAYS.clear();
        DISPLAY_NAMES.clear();
        TOOLTIP_KEYS.clear();
        TOOLTIP_TEXTS.clear();
        HIDDEN_CREATIVE_PEARLS.clear();
        restoredForCurrentServer = false;
    }

    /**
     * Lazily restores one id from the save when the registry lacks it. Only the JSON is used: the
     * metadata maps are not filled, and nothing is saved or synced. A decode failure is logged and
     * the id stays unregistered.
     */
    public static void ensureGatewayAvailable(ResourceLocation id) {
        if (RegistryHelper.isRegistered(GatewayRegistry.INSTANCE, id)) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Saved data lives in the overworld's storage, so without it there is nothing to read.
        if (server == null || server.overworld() == null) {
            return;
        }

        String json = DynamicGatewaySavedData.get(server).get(id);
        if (json == null || json.isEmpty()) {
            return;
        }

        try {
            Gateway gateway = RegistryHelper.decodeFromJson(GatewayRegistry.INSTANCE, json);
            registerInternal(id, gateway, server, false, false);
        } catch (RuntimeException exception) {
            Gatewaysjs.getLogger().error("Skipping dynamic gateway {} because its saved definition could not be restored.", id, exception);
        }
    }

    /**
     * The registry is sent as Start, one Content per gateway, then End, followed by the metadata
     * packet.
     */
    public static void syncToAll() {
        sendRegistryToAll();
        PacketDistributor.sendToAllPlayers(SyncDynamicGatewayMetadataPacket.create());
    }

    public static void syncToPlayer(ServerPlayer player) {
        sendRegistryToPlayer(player);
        PacketDistributor.sendToPlayer(player, SyncDynamicGatewayMetadataPacket.create());
    }

    /**
     * Decodes each saved entry on its own. A failing entry is logged and skipped while the rest
     * continue. Decoding happens before updateMetadata, so a failed entry leaves no metadata
     * behind. Persist is false because the entry is already saved, and sync is false so the caller
     * can send one sync.
     */
    private static void restoreAll(MinecraftServer server) {
        if (server == null || server.overworld() == null) {
            return;
        }

        DYNAMIC_GATEWAYS.clear();
        DISPLAY_NAMES.clear();
        TOOLTIP_KEYS.clear();
        TOOLTIP_TEXTS.clear();
        HIDDEN_CREATIVE_PEARLS.clear();

        DynamicGatewaySavedData savedData = DynamicGatewaySavedData.get(server);
        for (Map.Entry<ResourceLocation, DynamicGatewaySavedData.GatewayData> entry : savedData.entries().entrySet()) {
            DynamicGatewaySavedData.GatewayData gatewayData = entry.getValue();
            try {
                Gateway gateway = RegistryHelper.decodeFromJson(GatewayRegistry.INSTANCE, gatewayData.json());
                updateMetadata(entry.getKey(),
                        gatewayData.displayName(),
                        gatewayData.tooltipKey(),
                        gatewayData.tooltipText(),
                        gatewayData.hidePearlInCreativeTab()
                );
                registerInternal(entry.getKey(), gateway, server, false, false);
            } catch (RuntimeException exception) {
                Gatewaysjs.getLogger().error("Skipping dynamic gateway {} because its saved definition could not be restored.", entry.getKey(), exception);
            }
        }
        // Set even if some entries failed to decode.
        restoredForCurrentServer = true;
    }

    /**
     * DYNAMIC_GATEWAYS is updated only after RegistryHelper.register returns, so a gateway whose
     * registration throws is not tracked.
     */
    private static boolean registerInternal(ResourceLocation id, Gateway gateway, MinecraftServer server, boolean persistToSave, boolean syncClients) {
        boolean registered = RegistryHelper.register(GatewayRegistry.INSTANCE, id, gateway);
        DYNAMIC_GATEWAYS.put(id, gateway);

        // Re-encodes the gateway and reads the current metadata maps, so updateMetadata has to run
        // before this call for the save to carry the new metadata.
        if (persistToSave && server != null && server.overworld() != null) {
            DynamicGatewaySavedData.get(server).put(id, new DynamicGatewaySavedData.GatewayData(
                    RegistryHelper.encodeToJson(GatewayRegistry.INSTANCE, gateway),
                    DISPLAY_NAMES.get(id),
                    TOOLTIP_KEYS.get(id),
                    TOOLTIP_TEXTS.get(id),
                    isPearlHiddenInCreativeTab(id)
            ));
        }

        // Resends the whole registry, not just this id.
        if (syncClients && server != null) {
            syncToAll();
        }

        return registered;
    }

    /**
     * For example, a displayName of "" removes the key, so getDisplayName then returns null.
     */
    private static void updateMetadata(ResourceLocation id, String displayName, String tooltipKey, String tooltipText, boolean hidePearlInCreativeTab) {
        putOrRemove(DISPLAY_NAMES, id, displayName);
        putOrRemove(TOOLTIP_KEYS, id, tooltipKey);
        putOrRemove(TOOLTIP_TEXTS, id, tooltipText);
        if (hidePearlInCreativeTab) {
            HIDDEN_CREATIVE_PEARLS.put(id, true);
        } else {
            HIDDEN_CREATIVE_PEARLS.remove(id);
        }
    }

    /**
     * Registering the same id again before a server exists replaces its cached gateway and
     * metadata.
     */
    private static void cachePreServerRegistration(ResourceLocation id, Gateway gateway, String displayName, String tooltipKey, String tooltipText, boolean hidePearlInCreativeTab) {
        PRE_SERVER_GATEWAYS.put(id, gateway);
        putOrRemove(PRE_SERVER_DISPLAY_NAMES, id, displayName);
        putOrRemove(PRE_SERVER_TOOLTIP_KEYS, id, tooltipKey);
        putOrRemove(PRE_SERVER_TOOLTIP_TEXTS, id, tooltipText);
        if (hidePearlInCreativeTab) {
            PRE_SERVER_HIDDEN_CREATIVE_PEARLS.put(id, true);
        } else {
            PRE_SERVER_HIDDEN_CREATIVE_PEARLS.remove(id);
        }
    }

    /**
     * The cache is never cleared, so it is replayed, and persisted again, on every server start.
     * If registerInternal throws, the exception ends the forEach and the remaining ids are not
     * replayed.
     */
    private static void reapplyPreServerRegistrations(MinecraftServer server) {
        if (server == null || server.overworld() == null || PRE_SERVER_GATEWAYS.isEmpty()) {
            return;
        }

        PRE_SERVER_GATEWAYS.forEach((id, gateway) -> {
            updateMetadata(id, PRE_SERVER_DISPLAY_NAMES.get(id), PRE_SERVER_TOOLTIP_KEYS.get(id), PRE_SERVER_TOOLTIP_TEXTS.get(id), PRE_SERVER_HIDDEN_CREATIVE_PEARLS.getOrDefault(id, false));
            // Persists to the save but does not sync; the caller's onServerStarted syncs once
            // afterwards.
            registerInternal(id, gateway, server, true, false);
        });
    }

    /**
     * Treats null and "" alike, so stored values are always non-empty.
     */
    private static void putOrRemove(Map<ResourceLocation, String> map, ResourceLocation id, String value) {
        if (value == null || value.isEmpty()) {
            map.remove(id);
        } else {
            map.put(id, value);
        }
    }

    /**
     * Sends every gateway in the registry, datapack and dynamic alike, under the "gateways" path.
     * Keys whose value is null are skipped.
     */
    private static void sendRegistryToAll() {
        PacketDistributor.sendToAllPlayers(new ReloadListenerPayloads.Start(GATEWAY_REGISTRY_PATH));
        GatewayRegistry.INSTANCE.getKeys().forEach(id -> {
            Gateway gateway = GatewayRegistry.INSTANCE.getValue(id);
            if (gateway != null) {
                PacketDistributor.sendToAllPlayers(new ReloadListenerPayloads.Content(GATEWAY_REGISTRY_PATH, id, gateway));
            }
        });
        PacketDistributor.sendToAllPlayers(new ReloadListenerPayloads.End(GATEWAY_REGISTRY_PATH));
    }

    /**
     * Same Start/Content/End sequence as sendRegistryToAll, addressed to one player.
     */
    private static void sendRegistryToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ReloadListenerPayloads.Start(GATEWAY_REGISTRY_PATH));
        GatewayRegistry.INSTANCE.getKeys().forEach(id -> {
            Gateway gateway = GatewayRegistry.INSTANCE.getValue(id);
            if (gateway != null) {
                PacketDistributor.sendToPlayer(player, new ReloadListenerPayloads.Content(GATEWAY_REGISTRY_PATH, id, gateway));
            }
        });
        PacketDistributor.sendToPlayer(player, new ReloadListenerPayloads.End(GATEWAY_REGISTRY_PATH));
    }
}
