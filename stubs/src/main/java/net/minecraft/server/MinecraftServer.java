// Stand-in for Minecraft's MinecraftServer: a server over one world folder with an overworld, logged-in players and
// the lifecycle (start, datapack reload, stop) announced on NeoForge.EVENT_BUS.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.shadowsoffire.gateways.gate.GatewayRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private ServerLevel overworld;
    private boolean running;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** Null until the server starts. */
    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Loads the datapacks and the overworld, becomes the current server, posts about-to-start then started. */
    public void start() {
        if (running || ServerLifecycleHooks.getCurrentServer() != null) {
            throw new IllegalStateException("A server is already running");
        }
        reloadResources();
        overworld = new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldFolder.resolve("data"), registries));
        running = true;
        ServerLifecycleHooks.setCurrentServer(this);
        // Unlike Minecraft, the overworld already exists when ServerAboutToStartEvent is posted,
        // and no ServerStartingEvent is posted between it and ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Rebuilds the gateway registry from the world's datapacks (datapacks/<pack>/data/<namespace>/gateways/<path>.json),
     * running its callbacks.
     */
    public void reloadResources() {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        Path datapacks = worldFolder.resolve("datapacks");
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> paths = Files.walk(datapacks)) {
                // Only loose .json files are read, with no pack.mcmeta needed and zip packs
                // skipped, unlike Minecraft's datapack loading.
                for (Path file : paths.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                    Path relative = datapacks.relativize(file);
                    // <pack>/data/<namespace>/gateways/<path>.json
                    if (relative.getNameCount() < 5 || !relative.getName(1).toString().equals("data")
                            || !relative.getName(3).toString().equals(GatewayRegistry.INSTANCE.getPath())) {
                        continue;
                    }
                    String path = relative.subpath(4, relative.getNameCount()).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(2).toString(), path.substring(0, path.length() - 5));
                    files.put(id, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        GatewayRegistry.INSTANCE.reload(files);
    }

    /** A player joins: listed, placed in the overworld, PlayerLoggedInEvent posted. */
    public ServerPlayer login(String name) {
        if (!running) {
            throw new IllegalStateException("Server is not running");
        }
        // The player stays at 0, 0, 0 and is not added to the level's entities, unlike a Minecraft
        // login.
        ServerPlayer player = new ServerPlayer(overworld, name);
        playerList.getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Saves the world data, posts ServerStoppedEvent, then is no longer the current server. */
    public void stop() {
        if (!running) {
            return;
        }
        overworld.getDataStorage().save();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        // Players are dropped without any logout event, and no ServerStoppingEvent comes before
        // the save, unlike Minecraft.
        playerList.getPlayers().clear();
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }
}
