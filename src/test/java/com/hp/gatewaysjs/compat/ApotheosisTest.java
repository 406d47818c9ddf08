/*
 * Checks the Apotheosis helpers. A tiered gateway built with an invader wave and an affix reward
 * encodes to the expected JSON. The helpers fill in namespaces and drop blank input, and they
 * refuse bad tiers and unknown entities. Without Apotheosis loaded, each helper throws.
 */
package com.hp.gatewaysjs.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.util.RegistryHelper;

import dev.shadowsoffire.apotheosis.ApothGateTypes.AffixItemReward;
import dev.shadowsoffire.apotheosis.ApothGateTypes.InvaderWaveEntity;
import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ApotheosisTest {
    /**
     * Each test loads Apotheosis itself, and unloading afterwards keeps one test's state from
     * reaching the next.
     */
    @AfterEach
    void unload() {
        Apotheosis.unload();
    }

    @Test
    void tieredGatewayWithInvaderWaveAndAffixRewardRegisters() {
        Apotheosis.load();
        GatewayAPI.apotheosisTieredBuilder("apoth_test:tiered", "Haven")
                .size("large")
                .addWave(wave -> wave.addApotheosisInvader("apotheosis:warlord", 2, "Warlords"))
                .addApotheosisAffixReward("apotheosis:epic")
                .register();

        assertTrue(GatewayAPI.exists("apoth_test:tiered"));
        String json = RegistryHelper.encodeToJson(GatewayRegistry.INSTANCE,
                GatewayRegistry.INSTANCE.getValue(ResourceLocation.parse("apoth_test:tiered")));
        assertTrue(json.contains("\"type\":\"apotheosis:tiered\""), json);
        // The tier was given as "Haven" and is written in lower case.
        assertTrue(json.contains("\"tier\":\"haven\""), json);
        assertTrue(json.contains("\"invader\":\"apotheosis:warlord\""), json);
        assertTrue(json.contains("\"rarities\":[\"apotheosis:epic\"]"), json);
    }

    @Test
    void helpersNormaliseIdsAndRefuseBadInput() {
        Apotheosis.load();
        // An id without a namespace gets minecraft:, a blank description becomes empty, and the
        // count is kept.
        InvaderWaveEntity boss = (InvaderWaveEntity) ApotheosisGatewayCompat.createInvaderWaveEntity("boss", 3, "  ");
        assertEquals(Optional.of(ResourceLocation.parse("minecraft:boss")), boss.invader());
        assertEquals(Optional.empty(), boss.desc());
        assertEquals(3, boss.getCount());

        // Null and blank rarities are dropped, the rest keep their order, and epic becomes
        // minecraft:epic.
        AffixItemReward reward = (AffixItemReward) ApotheosisGatewayCompat.createAffixItemReward("epic", null, " ", "apotheosis:rare");
        assertEquals(List.of(ResourceLocation.parse("minecraft:epic"), ResourceLocation.parse("apotheosis:rare")), reward.rarities());

        // An unknown tier name is refused with IllegalArgumentException somewhere in the
        // build-and-register chain.
        assertThrows(IllegalArgumentException.class,
                () -> GatewayAPI.apotheosisTieredBuilder("apoth_test:bad_tier", "nether").addWave(w -> w.addApotheosisTrueRandomInvader(1)).register());
        // An entity id that is not in the registry is refused as well.
        assertThrows(IllegalArgumentException.class,
                () -> ApotheosisGatewayCompat.createPassengerWaveModifier("{\"entity\":\"minecraft:no_such_mob\"}"));
    }

    @Test
    void withoutApotheosisEveryHelperRefuses() {
        Apotheosis.unload();
        // The list covers the tiered builder and each create helper; the builder call is expected
        // to throw on creation, before any wave is added.
        List<Executable> calls = List.of(
                () -> GatewayAPI.apotheosisTieredBuilder("apoth_test:absent", "haven"),
                ApotheosisGatewayCompat::createBossWaveEntity,
                () -> ApotheosisGatewayCompat.createBossWaveEntity("boss"),
                () -> ApotheosisGatewayCompat.createAffixReward("epic"),
                () -> ApotheosisGatewayCompat.createGemReward("flawless"),
                () -> ApotheosisGatewayCompat.createTrueRandomGemReward("flawless"),
                () -> ApotheosisGatewayCompat.createInvaderWaveEntity("boss", 1, null),
                () -> ApotheosisGatewayCompat.createTrueRandomInvaderWaveEntity(1, null),
                () -> ApotheosisGatewayCompat.createEliteWaveEntity("elite", "{\"entity\":\"minecraft:zombie\"}", null),
                () -> ApotheosisGatewayCompat.createAffixWaveModifier(0.5F, "epic"),
                () -> ApotheosisGatewayCompat.createPassengerWaveModifier("{\"entity\":\"minecraft:zombie\"}"));
        for (Executable call : calls) {
            // Each call must throw an IllegalStateException whose message names Apotheosis.
            IllegalStateException error = assertThrows(IllegalStateException.class, call);
            assertTrue(error.getMessage().contains("Apotheosis"), error.getMessage());
        }
    }
}
