/*
 * Checks that gateways registered at runtime are saved with the world and registered again when a
 * server starts on the same folder. Each test gets its own temporary world directory, starts
 * TestHost on it and stops the server to act as a restart. Registrations made while no server runs
 * are only cached and replayed at the next start, over any saved entry with the same id. Entries
 * that fail to parse are skipped at start. Saved gateways must also survive a resource reload and
 * be restored on demand when a gate entity names one that is not yet registered.
 */
package com.hp.gatewaysjs.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.TestHost;
import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder;
import com.hp.gatewaysjs.util.DynamicGatewayManager;
import com.hp.gatewaysjs.util.DynamicGatewaySavedData;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dynamic gateways saved in the world and restored on the next start. */
class PersistenceTest {
    /**
     * JUnit fills this with a new empty directory for each test, so saved data never carries over
     * from one test to the next.
     */
    @TempDir
    Path world;

    @AfterAll
    static void stopServer() {
        TestHost.stop();
    }

    private static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }

    /**
     * Reads the size of the gateway registered under the id; the tests use it to see which JSON
     * won.
     */
    private static Gateway.Size size(String id) {
        return GatewayRegistry.INSTANCE.getValue(id(id)).size();
    }

    @Test
    void registeredGatewaysComeBackOnTheNextStart() {
        MinecraftServer server = TestHost.start(world);
        // The third argument is the display name checked after the restart.
        assertTrue(GatewayAPI.registerJson("test:json_gate", TestHost.gateJson("small"), "Json Gate"));
        // Built in code rather than from JSON: large, with a tooltip key and one wave of three
        // zombies, so both registration paths get saved.
        GatewayBuilder.custom("test:built_gate").size("large").tooltipKey("tip.built")
                .addWave(wave -> wave.addEntity("minecraft:zombie", 3)).register();
        server.stop();
        // Stopping forgets the per-server state.
        assertNull(DynamicGatewayManager.getDisplayName(id("test:json_gate")));
        // The saved data is written as data/<DATA_NAME>.snbt under the world folder.
        assertTrue(Files.exists(world.resolve("data/" + DynamicGatewaySavedData.DATA_NAME + ".snbt")));

        // Same folder, so this start reads what the first one saved.
        TestHost.start(world);
        assertTrue(GatewayAPI.exists("test:json_gate"));
        assertEquals(Gateway.Size.LARGE, size("test:built_gate"));
        assertEquals("Json Gate", DynamicGatewayManager.getDisplayName(id("test:json_gate")));
        assertEquals("tip.built", DynamicGatewayManager.getTooltipKey(id("test:built_gate")));
    }

    @Test
    void startSkipsBrokenEntriesAndPreServerRegistrationsWin() {
        MinecraftServer server = TestHost.start(world);
        // The saved version is small and named "Saved".
        GatewayAPI.registerJson("test:contested", TestHost.gateJson("small"), "Saved");
        // Written straight into the saved data with a type that does not exist, so it cannot be
        // parsed at the next start.
        DynamicGatewaySavedData.get(server).put(id("test:broken"),
                new DynamicGatewaySavedData.GatewayData("{\"type\":\"gateways:no_such_type\"}", "Broken", null, null, false));
        server.stop();
        try {
            // No server: only cached, replayed at the next start over the saved entry.
            GatewayAPI.registerJson("test:contested", TestHost.gateJson("medium"), "Early");
            server = TestHost.start(world);
            // MEDIUM rather than the saved small shows the cached registration replaced the saved
            // entry.
            assertEquals(Gateway.Size.MEDIUM, size("test:contested"));
            assertEquals("Early", DynamicGatewayManager.getDisplayName(id("test:contested")));
            // The saved data now holds the medium JSON, so the replay also overwrote what was on
            // disk.
            assertTrue(DynamicGatewaySavedData.get(server).get(id("test:contested")).contains("medium"));
            // The broken entry neither stopped the start nor got registered.
            assertFalse(GatewayAPI.exists("test:broken"));
            assertNull(DynamicGatewayManager.getDisplayName(id("test:broken")));
        } finally {
            // Runs even when an assertion fails, so the cached registration cannot replay into a
            // later test's start.
            TestHost.forgetPreServerRegistrations();
        }
    }

    @Test
    void reloadsAndGateEntityLoadsKeepDynamicGatewaysAvailable() throws IOException {
        // A datapack inside the world folder whose file path makes the gateway id pack:packed.
        Path pack = world.resolve("datapacks/pack/data/pack/gateways/packed.json");
        Files.createDirectories(pack.getParent());
        Files.writeString(pack, TestHost.gateJson("small"));
        MinecraftServer server = TestHost.start(world);
        GatewayAPI.registerJson("test:dynamic", TestHost.gateJson("large"));
        // After the reload, both the datapack gateway and the runtime one must be registered.
        server.reloadResources();
        assertTrue(GatewayAPI.exists("pack:packed"));
        assertTrue(GatewayAPI.exists("test:dynamic"));

        // A gate entity naming a saved but not yet registered gateway restores it before resolving it.
        DynamicGatewaySavedData.get(server).put(id("test:lazy"),
                new DynamicGatewaySavedData.GatewayData(TestHost.gateJson("medium"), null, null, null, false));
        assertFalse(GatewayAPI.exists("test:lazy"));
        CompoundTag tag = new CompoundTag();
        // The "gate" key carries the id of the gateway the entity belongs to.
        tag.putString("gate", "test:lazy");
        GatewayEntity gate = GatewayObjects.GATEWAY_ENTITY.create(server.overworld());
        // Loading the entity restores test:lazy from the saved data, so the entity is valid and
        // the gateway is registered afterwards.
        gate.load(tag);
        assertTrue(gate.isValid());
        assertTrue(GatewayAPI.exists("test:lazy"));
    }
}
