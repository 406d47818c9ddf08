/*
 * Checks that gateway entities are spawned into a server level through GatewayAPI and
 * GatewayBuilder, and that pearl items carry a gateway. It covers which player becomes the
 * summoner, how far a gate climbs over blocks, and the cases where nothing spawns. Each test calls
 * startWithGate, which starts TestHost and registers the same gate id from
 * TestHost.gateJson("small"). lastGate relies on a newly spawned gate being the last entity in
 * level.getEntities(), so it is read right after each spawn. The server is stopped once, after the
 * last test.
 */
package com.hp.gatewaysjs.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.TestHost;
import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.item.GatePearlItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Spawning gates and pearl items, on a running stand-in server. */
class GatewayWorldTest {
    /**
     * The id registered by startWithGate, which every spawn and pearl below refers to;
     * test:no_such_gate is the unregistered counterpart.
     */
    private static final String GATE = "test:world_gate";

    /**
     * Runs once for the class rather than after each test.
     */
    @AfterAll
    static void stopServer() {
        TestHost.stop();
    }

    private static ServerLevel startWithGate() {
        MinecraftServer server = TestHost.start();
        // Asserting here makes a failed registration fail at its cause, not later as a missing
        // gate.
        assertTrue(GatewayAPI.registerJson(GATE, TestHost.gateJson("small")));
        return server.overworld();
    }

    private static GatewayEntity lastGate(ServerLevel level) {
        // Casts the newest entity, so it throws ClassCastException if the last spawn added nothing
        // or added some other entity.
        return (GatewayEntity) level.getEntities().get(level.getEntities().size() - 1);
    }

    @Test
    void createGatewaySpawnsTheGateForTheNearestPlayer() {
        ServerLevel level = startWithGate();
        ServerPlayer steve = level.getServer().login("Steve");
        // Ten blocks from the gate at x 0.5, well inside the 50-block range noted in the next
        // test.
        steve.setPos(10, 64, 0);

        // The last argument names no summoner, so the gate has to pick the player itself.
        assertTrue(GatewayAPI.createGateway(level, GATE, 0.5, 64, 0.5, null));

        GatewayEntity gate = lastGate(level);
        assertEquals(GATE, GatewayRegistry.INSTANCE.getKey(gate.getGateway()).toString());
        // Nothing stands at the spot, so the gate keeps the requested y of 64.
        assertEquals(64.0, gate.getY());
        assertSame(steve, gate.summonerOrClosest());
    }

    @Test
    void spawnPicksSummonerMovesUpAtMostFourBlocksAndRefuses() {
        ServerLevel level = startWithGate();
        ServerPlayer far = level.getServer().login("Far");
        // Sixty blocks away on z, beyond the 50-block range, so Far is not picked.
        far.setPos(0, 64, 60);

        // No player within 50 blocks: the fake player summons; a nearer player, or one given, wins.
        GatewayEntity gate = GatewayBuilder.create(GATE).pos(0, 64, 0).name("Named").spawn(level);
        // assertSame shows both calls give the same fake player object for this level.
        assertSame(FakePlayerFactory.getMinecraft(level), gate.summonerOrClosest());
        assertEquals("Named", gate.getCustomName().getString());
        ServerPlayer near = level.getServer().login("Near");
        // Thirty blocks away, inside the range, so the next unnamed spawn picks Near over Far.
        near.setPos(30, 64, 0);
        assertSame(near, GatewayBuilder.create(GATE).pos(0, 64, 0).spawn(level).summonerOrClosest());
        // A summoner passed to the builder wins even though Near stands closer.
        assertSame(far, GatewayBuilder.create(GATE).pos(0, 64, 0).summoner(far).spawn(level).summonerOrClosest());

        // A gate 3 high rises over a 4-block pillar (to y 68) but not over a 5-block one.
        for (int y = 64; y < 68; y++) {
            level.setBlock(new BlockPos(20, y, 0), true);
        }
        assertTrue(GatewayAPI.createGatewayAtPos(level, GATE, new BlockPos(20, 64, 0), null));
        // 64 plus the four pillar blocks gives 68, the top of the pillar.
        assertEquals(68.0, lastGate(level).getY());
        // A fifth block makes the pillar reach y 68, so the gate would have to rise five blocks,
        // one more than it may.
        level.setBlock(new BlockPos(20, 68, 0), true);
        // Taken before the refusals so the check below proves that none of them added an entity.
        int entities = level.getEntities().size();
        // Both paths refuse the same spot: the API answers false, the builder null.
        assertFalse(GatewayAPI.createGatewayAtPos(level, GATE, new BlockPos(20, 64, 0), null));
        assertNull(GatewayBuilder.create(GATE).pos(new BlockPos(20, 64, 0)).spawn(level));
        assertEquals(entities, level.getEntities().size());

        // Not a server level, or no such gateway: nothing spawns.
        assertFalse(GatewayAPI.createGateway(new ClientLevel(), GATE, 0, 64, 0, null));
        assertNull(GatewayBuilder.create(GATE).spawn(new ClientLevel()));
        assertFalse(GatewayAPI.createGateway(level, "test:no_such_gate", 0, 64, 0, null));
        assertNull(GatewayBuilder.create("test:no_such_gate").spawn(level));
        // Compared with the count taken before the pillar refusals, so this covers all six refused
        // calls.
        assertEquals(entities, level.getEntities().size());
    }

    @Test
    void createPearlItemHoldsTheGateOrIsEmpty() {
        startWithGate();
        ItemStack pearl = GatewayAPI.createPearlItem(GATE);
        // The stack is a gate pearl, and the holder read back from it must name and resolve to the
        // registered gate.
        assertSame(GatewayObjects.GATE_PEARL, pearl.getItem());
        DynamicHolder<Gateway> gate = GatePearlItem.getGate(pearl);
        assertEquals(GATE, gate.getId().toString());
        assertTrue(gate.isBound());

        // An unregistered id gives an empty stack rather than a pearl naming a missing gateway.
        assertTrue(GatewayAPI.createPearlItem("test:no_such_gate").isEmpty());
        // A string that is not a valid resource location (capitals, spaces, "!") also gives an
        // empty stack instead of throwing.
        assertTrue(GatewayAPI.createPearlItem("Not An Id!").isEmpty());
    }
}
