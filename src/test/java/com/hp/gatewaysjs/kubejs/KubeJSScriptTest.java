/*
 * Runs real KubeJS scripts against a test host to check the plugin, the Gateway binding, the
 * GatewaysEvents handlers and the wrapper scripts get for a live gate entity. One ScriptManager
 * serves all tests; scripts write through console.log, and tests compare the lines collected in
 * KUBEJS.console. Tests that need a world start a server through TestHost, register the gate from
 * JSON and open it through the binding, then drive its waves by calling tick and spawnWave
 * directly. After each test the scripts are reloaded and the server is stopped.
 */
package com.hp.gatewaysjs.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.TestHost;
import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder.AttributeOperation;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder.WaveBuilder.EntityModifierBuilder;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.StandardWaveEntity;
import dev.shadowsoffire.gateways.gate.Wave;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;
import dev.shadowsoffire.gateways.payloads.ParticlePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** KubeJS loads the plugin, script events and the gate entity wrapper, through user scripts. */
class KubeJSScriptTest {
    /** One KubeJS start per JVM, as in the game; each test reloads its scripts. */
    private static final ScriptManager KUBEJS = TestHost.kubejs();
    /**
     * The gateway id that startWithGate registers and openGate spawns.
     */
    private static final String GATE = "script_test:gate";

    @AfterEach
    void reload() {
        // Reloading drops handlers registered by the last test's scripts, so events in the next
        // test reach only that test's handlers.
        KUBEJS.reload();
        TestHost.stop();
    }

    /**
     * The gate is registered after the server starts, with gateJson("small"); a null display name
     * leaves the gate unnamed.
     */
    private static ServerLevel startWithGate(String displayName) {
        ServerLevel level = TestHost.start().overworld();
        assertTrue(GatewayAPI.registerJson(GATE, TestHost.gateJson("small"), displayName));
        return level;
    }

    /** Spawns the gate as a script would, and returns it. */
    private static GatewayEntity openGate(ServerLevel level) {
        assertTrue(GatewayAPI.createGateway(level, GATE, 0.5, 64, 0.5, null));
        // Takes the last entity in the level as the gate, so it must be called before anything
        // else is added to the level.
        return (GatewayEntity) level.getEntities().get(level.getEntities().size() - 1);
    }

    /** The item entities in the level, as "id xCount at x y z". */
    private static List<String> items(ServerLevel level) {
        List<String> items = new ArrayList<>();
        level.getEntities().forEach(e -> {
            if (e instanceof ItemEntity item) {
                // Item id and stack count, then the exact position, so drop positions can be
                // compared as text.
                items.add(BuiltInRegistries.ITEM.getKey(item.getItem().getItem()) + " x" + item.getItem().getCount()
                        + " at " + item.getX() + " " + item.getY() + " " + item.getZ());
            }
        });
        return items;
    }

    @Test
    void pluginGivesScriptsTheGatewayBindingAndItsClassFilter() {
        assertTrue(KUBEJS.plugins.stream().anyMatch(p -> p instanceof GatewaysJSPlugin));
        // Prints the count and whether an unknown id exists, checks the binding's builder class
        // and the Gateway class can be loaded, then tries three classes the filter should refuse,
        // logging "refused" when the error message says "not allowed".
        KUBEJS.run("start.js", String.join("\n",
                "console.log(Gateway.getGatewayCount(), Gateway.exists('script_test:none'));",
                "const Builder = Java.loadClass('com.hp.gatewaysjs.kubejs.builder.GatewayBuilder');",
                "console.log(Builder.create('script_test:x') != null, Java.loadClass('dev.shadowsoffire.gateways.gate.Gateway') != null);",
                "['java.lang.Runtime', 'dev.shadowsoffire.gateways.gate.normal.NormalGateway',",
                "        'com.hp.gatewaysjs.util.DynamicGatewayManager'].forEach(name => {",
                "    try { Java.loadClass(name); console.log('loaded ' + name); }",
                "    catch (e) { console.log(e.message.includes('not allowed') ? 'refused ' + name : e.message); }",
                "});"));
        // console.log joins its arguments with spaces, so the count and false form one line.
        assertEquals(List.of(GatewayAPI.getGatewayCount() + " false", "true true",
                "refused java.lang.Runtime", "refused dev.shadowsoffire.gateways.gate.normal.NormalGateway",
                "refused com.hp.gatewaysjs.util.DynamicGatewayManager"), KUBEJS.console);
    }

    @Test
    void scriptsPassEffectAndAttributeIdsAsStrings() {
        TestHost.start();
        // Effect and attribute ids are given as strings; the last call passes an effect id that
        // does not exist and logs the error message.
        KUBEJS.run("ids.js", String.join("\n",
                "Gateway.customBuilder('script_test:ids').addWave(w => w.addEntity('minecraft:zombie', 1)",
                "    .modify(e => e.addEffect('minecraft:speed', 1)).addAttribute('minecraft:generic.armor', 4)).register();",
                "try { Gateway.customBuilder('script_test:bad').addMobEffectFailure('minecraft:nothing', 200, 1); }",
                "catch (e) { console.log(e.message); }"));
        Wave wave = ((NormalGateway) GatewayRegistry.INSTANCE.getValue(ResourceLocation.parse("script_test:ids"))).waves().get(0);
        // addAttribute with no operation yields the addition operation.
        assertEquals(List.of(EntityModifierBuilder.createAttributeModifier(
                BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse("generic.armor")), 4, AttributeOperation.addition)),
                wave.modifiers());
        // addEffect with only an id and a level fills in 1.0, false and true for the other
        // arguments.
        assertEquals(List.of(EntityModifierBuilder.createEffectModifier(
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("speed")), 1, 1.0f, false, true)),
                ((StandardWaveEntity) wave.entities().get(0)).modifiers());
        // The unknown effect id reaches the failure builder as null, and it throws before anything
        // is registered.
        assertEquals(List.of("java.lang.IllegalArgumentException: Effect cannot be null"), KUBEJS.console);
    }

    @Test
    void scriptHandlersReceiveEveryGateEvent() {
        ServerLevel level = startWithGate("Event Gate");
        // Logs each event type; the waveEnded handler also adds a reward, which is checked at the
        // end.
        KUBEJS.run("events.js", String.join("\n",
                "GatewaysEvents.opened(e => console.log('opened', e.gatewayId, e.gatewayName, e.entity.customName));",
                "GatewaysEvents.waveStarted(e => console.log('started', e.gatewayId, e.wave));",
                "GatewaysEvents.waveEntitySpawned(e => console.log('spawned', e.gatewayId, e.wave, e.waveEntityId));",
                "GatewaysEvents.waveEnded(e => { console.log('ended', e.gatewayId, e.wave); e.addReward('minecraft:diamond', 3); });",
                "GatewaysEvents.completed(e => console.log('completed', e.gatewayId, e.entity.completed));",
                "GatewaysEvents.failed(e => console.log('failed', e.gatewayId, e.failureReason, e.failureReasonText));"));

        GatewayEntity gate = openGate(level);
        // The wave is started and ticked once, which spawns its two zombies and fires one spawned
        // event each.
        gate.spawnWave();
        gate.tick();
        // Copies the entity list before discarding, since discarding changes the level's list;
        // with no mobs left, the next tick ends wave 0 and completes the gate.
        new ArrayList<>(level.getEntities()).stream().filter(e -> e instanceof Mob).forEach(Entity::discard);
        gate.tick();
        // A second gate is opened only to be failed, so the opened event fires twice and failed
        // fires once.
        openGate(level).onGateFailed(GatewayEntity.FailureReason.TIMER_EXPIRED);

        // Both the event's gatewayName and the entity's customName print as "Event Gate", so the
        // display name given at registration also names the entity.
        assertEquals(List.of("opened script_test:gate Event Gate Event Gate", "started script_test:gate 0",
                "spawned script_test:gate 0 minecraft:zombie", "spawned script_test:gate 0 minecraft:zombie", "ended script_test:gate 0",
                "completed script_test:gate true", "opened script_test:gate Event Gate Event Gate",
                "failed script_test:gate TIMER_EXPIRED error.gateways.timer_expired"), KUBEJS.console);
        // addReward drops the stack one block above the gate.
        assertEquals(List.of("minecraft:diamond x3 at 0.5 65.0 0.5"), items(level));
    }

    @Test
    void gateWrapperReadsTheLiveGateAndActsOnTheLevel() {
        ServerLevel level = startWithGate(null);
        // Alex logs in three blocks from the gate, within reach of the particle packets checked
        // below.
        ServerPlayer alex = level.getServer().login("Alex");
        alex.setPos(3, 64, 0);
        // Keeps the gate wrapper in a script variable so later scripts can read it and act on it.
        KUBEJS.run("capture.js", "let gate; GatewaysEvents.opened(e => { gate = e.entity; });");
        GatewayEntity entity = openGate(level);
        entity.spawnWave();
        entity.tick();
        // Two ticks after spawnWave, which the script then reads back as ticksActive 2.
        entity.tick();

        KUBEJS.run("read.js", String.join("\n",
                "console.log(gate.gatewayId, gate.size, gate.wave, gate.waveActive, gate.activeEnemies, gate.ticksActive);",
                "console.log(gate.maxWaveTime, gate.setupTime, gate.completed, gate.summonerName, gate.currentWave.entityCount);",
                "console.log(gate.blockPos, gate.dimension, gate.customName, gate.valid);"));
        // The block position floors the spawn point 0.5, 64, 0.5 to 0, 64, 0; the custom name is
        // null because no display name was given.
        assertEquals(List.of("script_test:gate SMALL 0 true 2 2", "600 40 false Alex 1", "0, 64, 0 minecraft:overworld null true"),
                KUBEJS.console);

        // Only the failed playSound, the name and position line, and the valid flag write to the
        // console, which gives the three lines checked next.
        KUBEJS.run("act.js", String.join("\n",
                "gate.spawnItem('minecraft:emerald', 2);",
                "gate.playSound('minecraft:entity.player.levelup');",
                "try { gate.playSound('minecraft:entity.player.levelupp'); } catch (e) { console.log(e.message); }",
                "gate.spawnParticles();",
                "gate.teleport(5, 70, -5);",
                "gate.setCustomName('Renamed');",
                "console.log(gate.customName, gate.blockPos);",
                "gate.discard();",
                "console.log(gate.valid);"));
        // The first three console lines come from read.js, so the act.js output starts at index 3.
        assertEquals(List.of("java.lang.IllegalArgumentException: Unknown sound event: minecraft:entity.player.levelupp",
                "Renamed 5, 70, -5", "false"), KUBEJS.console.subList(3, 6));
        // spawnItem drops the stack at the gate's centre height 65.5, higher than the 65.0 used by
        // the event reward.
        assertEquals(List.of("minecraft:emerald x2 at 0.5 65.5 0.5"), items(level));
        Level.PlayedSound sound = level.getPlayedSounds().get(level.getPlayedSounds().size() - 1);
        // The valid sound is the last one played; the invalid id threw before anything played.
        assertEquals("minecraft:entity.player.levelup", sound.sound().getLocation().toString());
        // One SPAWNED particle at the gate's centre from opening, one from the script.
        assertEquals(2, alex.received.stream().filter(p -> p instanceof ParticlePayload particle
                && particle.effect() == ParticlePayload.EffectType.SPAWNED && particle.y() == 65.5).count());
        // teleport moved the Java entity itself, not a copy.
        assertEquals(5.0, entity.getX());
        assertEquals("Renamed", entity.getCustomName().getString());
        // discard removes the entity from the level as well as marking it removed.
        assertTrue(entity.isRemoved() && !level.getEntities().contains(entity));
    }
}
