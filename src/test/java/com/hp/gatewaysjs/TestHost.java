package com.hp.gatewaysjs;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.latvian.mods.kubejs.script.ScriptManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Joins the mod as the host does, once per JVM: constructs Gatewaysjs with a mod bus and posts
 * RegisterPayloadHandlersEvent on it. Starts stand-in servers on world folders.
 */
public final class TestHost {
    /**
     * The static block runs once per JVM when TestHost is first used, so the mod is constructed
     * once across all test classes.
     */
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static ScriptManager kubejs;

    static {
        new Gatewaysjs(MOD_BUS);
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
    }

    private TestHost() {
    }

    /**
     * KubeJS, started once per JVM: each start runs the plugin's init, which registers the gate
     * event handler on the NeoForge bus again.
     */
    public static synchronized ScriptManager kubejs() {
        // Constructed only on the first call. Later calls return the same instance, so the handler
        // is not registered twice.
        if (kubejs == null) {
            kubejs = new ScriptManager();
        }
        return kubejs;
    }

    /**
     * A normal gateway of the given size ("small", "medium", "large") with one zombie wave. Equal
     * JSON decodes to equal gateways, which one registry (a BiMap) cannot hold under two ids.
     */
    public static String gateJson(String size) {
        // MixinsTest rewrites the "setup_time":40 text here to keep gates distinct, so that text
        // must stay as written.
        return "{\"type\":\"gateways:normal\",\"size\":\"" + size + "\",\"color\":\"#40E0D0\","
                + "\"waves\":[{\"entities\":[{\"entity\":\"minecraft:zombie\",\"count\":2}],\"max_wave_time\":600,\"setup_time\":40}]}";
    }

    /** Makes sure the mod is constructed (runs the static block once). */
    public static void init() {
    }

    /** Stops any server still running, then starts one on the given world folder. */
    public static MinecraftServer start(Path worldFolder) {
        // Only one server runs at a time; any current one is stopped first.
        stop();
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.start();
        return server;
    }

    /** Starts a server on a new empty world folder. */
    public static MinecraftServer start() {
        try {
            return start(Files.createTempDirectory("gatewaysjs-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void stop() {
        MinecraftServer running = ServerLifecycleHooks.getCurrentServer();
        // With no server running there is nothing to stop.
        if (running != null) {
            running.stop();
        }
    }

    /**
     * Forgets registrations made while no server ran; DynamicGatewayManager would otherwise replay
     * them at every later start in this JVM.
     */
    public static void forgetPreServerRegistrations() {
        try {
            // Clears every static field whose name starts with PRE_SERVER_. Each such field must
            // be a Map, or the cast fails with ClassCastException.
            for (Field field : DynamicGatewayManager.class.getDeclaredFields()) {
                if (field.getName().startsWith("PRE_SERVER_")) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
