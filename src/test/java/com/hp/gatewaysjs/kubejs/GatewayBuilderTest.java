/*
 * Drives the normal and endless gateway builders through their whole fluent surface, then reads
 * the registered results straight from the registry. buildNormal and buildEndless each chain
 * nearly every builder method, and several tests share them, including the JSON round trip.
 * Further tests cover the errors the builders throw, rule setters that change one field only, and
 * per-entity overrides of gateway-wide settings. Order matters in many assertions, because waves,
 * modifiers, rewards and failures keep the order in which the builder received them.
 */
package com.hp.gatewaysjs.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder;
import com.hp.gatewaysjs.kubejs.wrapper.GateRulesWrapper;
import com.hp.gatewaysjs.util.DynamicGatewayManager;
import com.hp.gatewaysjs.util.RegistryHelper;

import dev.shadowsoffire.gateways.gate.BossEventSettings;
import dev.shadowsoffire.gateways.gate.Failure;
import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.SpawnAlgorithms;
import dev.shadowsoffire.gateways.gate.StandardWaveEntity;
import dev.shadowsoffire.gateways.gate.Wave;
import dev.shadowsoffire.gateways.gate.WaveModifier;
import dev.shadowsoffire.gateways.gate.endless.ApplicationMode;
import dev.shadowsoffire.gateways.gate.endless.EndlessGateway;
import dev.shadowsoffire.gateways.gate.endless.EndlessModifier;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

import org.junit.jupiter.api.Test;

/** The normal and the endless builder, as scripts chain them, and the rules they rest on. */
class GatewayBuilderTest {
    /**
     * An experience reward in JSON form, used both as the inner reward of a chanced reward and as
     * a plain reward.
     */
    private static final String XP_JSON = "{\"type\":\"gateways:experience\",\"experience\":5}";
    /**
     * The id has no namespace, so it parses into the minecraft namespace and resolves to the speed
     * effect.
     */
    private static final MobEffect SPEED = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("speed"));

    /**
     * Reads the value the registry holds, so assertions see what registration stored and not the
     * builder's own state.
     */
    private static Gateway get(String id) {
        return GatewayRegistry.INSTANCE.getValue(ResourceLocation.parse(id));
    }

    /**
     * Uses every normal-builder feature in one chain; its order fixes the lists checked in
     * normalBuilderRegistersWhatItWasGiven. The gateway-level armour attribute is added before the
     * first wave, the second wave is added after modifyAllWaves, and the rewards and failures
     * appear in the order listed.
     */
    private static Gateway buildNormal(String id, int color) {
        GatewayBuilder.custom(id).asNormalGateway().size("MEDIUM").color(color)
            .addAttribute(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse("generic.armor")), 2)
            .addWave(w -> w.maxTime(600)
                .addEntity("minecraft:zombie", 3).modify(e -> e.addAttribute(BuiltInRegistries.ATTRIBUTE
                    .get(ResourceLocation.parse("generic.max_health")), 50, GatewayBuilder.AttributeOperation.multiply_base)
                    .addEffect(SPEED, 1, 0.5))
                .addEntityJson("{\"entity\":\"minecraft:skeleton\",\"nbt\":\"{Items:[1,2]}\"}")
                .addGearSet("builder_test:gear")
                .addReward("minecraft:diamond", 2, "{Tag:1}"))
            .modifyAllWaves(w -> w.setupTime(40))
            .addWave(w -> w.addEntity("minecraft:creeper", 1))
            .addReward("minecraft:emerald", 1)
            .addStackListReward("[{\"id\":\"minecraft:stone\",\"count\":4}]")
            .addLootTableReward("minecraft:chests/test", 2)
            .addEntityLootReward("minecraft:pig", 1)
            .addExperienceReward(50, 5)
            .addCommandReward("say hi", "desc.cmd")
            .addSummonReward("minecraft:spider", "{C:3}", 2)
            .addChancedReward(XP_JSON, 0.3)
            .addRewardJson(XP_JSON)
            .addCommandFailure("say no", null).addSummonFailure("minecraft:zombie", 2).addExplosionFailure(2.5, true, false)
            .addMobEffectFailure(SPEED, 100, 1).addChancedFailure("{\"type\":\"explosion\",\"strength\":1}", 0.25)
            .addFailureJson("{\"type\":\"gateways:command\",\"command\":\"say json\"}")
            .spawnAlgorithm("Inward_Spiral").lives(3).bossEvent("name", false)
            .name("Full Gate").tooltipKey("tip.full").hidePearlInCreativeTab()
            .register();
        // register returns nothing that is checked here, so the gateway is fetched back by id.
        return get(id);
    }

    /**
     * Builds two waves, but an endless gateway keeps only the first as its base wave. The second
     * addEndlessModifier takes no arguments, so its values are all defaults.
     */
    private static Gateway buildEndless(String id, int color) {
        GatewayAPI.endlessBuilder(id).size("large").color(color)
            .addWave(w -> w.addEntity("minecraft:zombie", 2))
            .addWave(w -> w.addEntity("minecraft:spider", 9))
            .addEndlessModifier(m -> m.applicationModeJson("{\"type\":\"gateways:after_every_n_waves\",\"waves\":2}")
                .addEntityJson("{\"entity\":\"minecraft:pig\",\"count\":2}").addRewardJson(XP_JSON)
                .addModifierJson("{\"type\":\"gateways:gear_set\",\"gear_set\":\"builder_test:set\"}")
                .maxTimeDelta(100).setupTimeDelta(-10))
            .addEndlessModifier()
            .soundtrack("minecraft:entity.player.levelup")
            .register();
        return get(id);
    }

    /**
     * Reduces a list to the runtime classes of its items, so tests can check kinds and order
     * without comparing each item's contents.
     */
    private static List<Class<?>> classes(List<?> values) {
        return values.stream().<Class<?>>map(Object::getClass).toList();
    }

    @Test
    void normalBuilderRegistersWhatItWasGiven() {
        NormalGateway gate = (NormalGateway) buildNormal("builder_test:normal", 0x0B0C01);
        assertEquals(Gateway.Size.MEDIUM, gate.size());
        assertEquals(0x0B0C01, gate.color().getValue());
        assertEquals(2, gate.waves().size());
        Wave first = gate.waves().get(0);
        assertEquals(600, first.maxWaveTime());
        // The second wave was added after modifyAllWaves yet still has setup time 40, so the
        // change reaches waves added later as well.
        assertEquals(List.of(40, 40), gate.waves().stream().map(Wave::setupTime).toList(), "modifyAllWaves reaches later waves");
        StandardWaveEntity zombie = (StandardWaveEntity) first.entities().get(0);
        assertEquals(3, zombie.count());
        assertEquals(List.of(WaveModifier.AttributeModifier.class, WaveModifier.EffectModifier.class), classes(zombie.modifiers()));
        assertEquals("minecraft:skeleton", ((StandardWaveEntity) first.entities().get(1)).type().toString());
        // The wave's modifiers are the gateway-level attribute first, then the wave's own gear
        // set.
        assertEquals(List.of(WaveModifier.AttributeModifier.class, WaveModifier.GearSetModifier.class), classes(first.modifiers()),
                "gateway modifiers come first");
        Reward.StackReward diamond = (Reward.StackReward) first.rewards().get(0);
        // The tag string given with the diamond reward ends up as the stack's custom-data
        // component.
        assertEquals(TagParser.parseTag("{Tag:1}"), diamond.stack().get(DataComponents.CUSTOM_DATA).copyTag());
        // Nine reward kinds in call order; addChancedReward wraps XP_JSON in a ChancedReward, and
        // addRewardJson decodes it straight to an ExperienceReward.
        assertEquals(List.of(Reward.StackReward.class, Reward.StackListReward.class, Reward.LootTableReward.class,
                Reward.EntityLootReward.class, Reward.ExperienceReward.class, Reward.CommandReward.class, Reward.SummonReward.class,
                Reward.ChancedReward.class, Reward.ExperienceReward.class), classes(gate.rewards()));
        // The JSON failure with a command type comes last, after the chanced explosion failure,
        // again in call order.
        assertEquals(List.of(Failure.CommandFailure.class, Failure.SummonFailure.class, Failure.ExplosionFailure.class,
                Failure.MobEffectFailure.class, Failure.ChancedFailure.class, Failure.CommandFailure.class), classes(gate.failures()));
        assertEquals(SpawnAlgorithms.INWARD_SPIRAL, gate.spawnAlgo());
        assertEquals(3, gate.rules().lives());
        // bossEvent("name", false) gives name-plate mode with the flag false.
        assertEquals(new BossEventSettings(BossEventSettings.Mode.NAME_PLATE, false), gate.bossSettings());
        ResourceLocation id = ResourceLocation.parse("builder_test:normal");
        assertEquals("Full Gate", DynamicGatewayManager.getDisplayName(id));
        assertEquals("tip.full", DynamicGatewayManager.getTooltipKey(id));
        assertTrue(DynamicGatewayManager.isPearlHiddenInCreativeTab(id));
    }

    @Test
    void endlessBuilderUsesFirstWaveAndModifiers() {
        EndlessGateway gate = (EndlessGateway) buildEndless("builder_test:endless", 0x0B0C02);
        assertEquals("minecraft:zombie", ((StandardWaveEntity) gate.baseWave().entities().get(0)).type().toString());
        assertEquals(2, gate.modifiers().size());
        EndlessModifier every2 = gate.modifiers().get(0);
        assertEquals(new ApplicationMode.AfterEveryNWaves(2), every2.appMode());
        assertEquals(2, every2.entities().get(0).getCount());
        // XP_JSON sets experience 5, and the second field decodes to 0.
        assertEquals(List.of(new Reward.ExperienceReward(5, 0)), every2.rewards());
        assertEquals(List.of(WaveModifier.GearSetModifier.create(ResourceLocation.parse("builder_test:set"))), every2.modifiers());
        assertEquals(100, every2.maxWaveTime());
        // A negative setup delta is kept as it was given.
        assertEquals(-10, every2.setupTime());
        // A modifier built without an application mode applies after wave 1.
        assertEquals(new ApplicationMode.AfterWave(1), gate.modifiers().get(1).appMode(), "default application mode");
        assertEquals(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.player.levelup")), gate.soundtrack().value());
        assertEquals("endless", GatewayAPI.getGatewayType("builder_test:endless"));
    }

    @Test
    void builtGatewaysSurviveJsonRoundTrip() {
        for (Gateway gate : List.of(buildNormal("builder_test:rt_normal", 0x0B0C03), buildEndless("builder_test:rt_endless", 0x0B0C04))) {
            // Each gateway is encoded with the registry's codec and decoded again; the JSON is the
            // assertion message so a mismatch shows what was written.
            String json = RegistryHelper.encodeToJson(GatewayRegistry.INSTANCE, gate);
            assertEquals(gate, RegistryHelper.decodeFromJson(GatewayRegistry.INSTANCE, json), json);
        }
    }

    @Test
    void registerErrors() {
        // An unknown size fails right at the setter, before any wave or register call.
        assertThrows(IllegalArgumentException.class, () -> GatewayBuilder.custom("builder_test:err").size("huge"));
        // The entity-type registry gives pig for an id it doesn't hold; both lookups refuse it.
        assertThrows(IllegalArgumentException.class, () -> GatewayBuilder.custom("builder_test:err").addWave(w -> w.addEntity("minecraft:cow", 1)));
        // The summon reward checks the entity id too, so it also refuses an id the registry maps
        // to its default.
        assertThrows(IllegalArgumentException.class, () -> GatewayBuilder.custom("builder_test:err").addSummonReward("minecraft:cow", 1));
        // A gateway with no waves is refused at register and is not registered.
        assertThrows(IllegalStateException.class, () -> GatewayBuilder.custom("builder_test:no_waves").register());
        // A builder from create, unlike one from custom, throws at register even with a valid
        // wave.
        assertThrows(IllegalStateException.class,
                () -> GatewayBuilder.create("builder_test:not_custom").addWave(w -> w.addEntity("minecraft:zombie", 1)).register());
        assertFalse(GatewayAPI.exists("builder_test:no_waves"));
        assertFalse(GatewayAPI.exists("builder_test:not_custom"));
    }

    @Test
    void ruleSettersKeepTheOtherFields() {
        // Each rule setter changes one field of the rules; the checks below show the others keep
        // their default values.
        GatewayBuilder.custom("builder_test:rules").color(0x0B0C05).lives(4).requiresNearbyPlayer(false)
            .spawnRange(3).leashRange(12).removeMobsOnFailure(false).defaultDropChance(0.5)
            .addWave(w -> w.addEntity("minecraft:zombie", 1)).register();
        GateRulesWrapper rules = GatewayAPI.getGateway("builder_test:rules").getRules();
        assertEquals(4, rules.getLives());
        assertFalse(rules.isRequiresNearbyPlayer());
        assertEquals(3, rules.getSpawnRange());
        assertEquals(12, rules.getLeashRange());
        assertFalse(rules.isRemoveOnFailure());
        assertEquals(0.5F, rules.getDefaultDropChance());
        assertEquals(GateRules.DEFAULT.followRangeBoost(), rules.getFollowRangeBoost());
        assertEquals(GateRules.DEFAULT.failOnOutOfBounds(), rules.isFailOnOutOfBounds());
    }

    @Test
    void perEntityNbtDescriptionAndFinalizeSpawnOverrideTheGateways() {
        // Gateway-wide NBT, description and finalizeSpawn are set first; the zombie overrides all
        // three, while the skeleton's empty modify block overrides none.
        GatewayBuilder.custom("builder_test:override").color(0x0B0C06).setNbt("{A:1,B:1}").setDescription("desc.global").finalizeSpawn(false)
            .addWave(w -> w.addEntity("minecraft:zombie", 1).modify(e -> e.addNbt("{B:2}").finalizeSpawn(true).setDescription("desc.own"))
                .addEntity("minecraft:skeleton", 1).modify(e -> { }))
            .register();
        List<?> entities = ((NormalGateway) get("builder_test:override")).waves().get(0).entities();
        StandardWaveEntity own = (StandardWaveEntity) entities.get(0);
        StandardWaveEntity plain = (StandardWaveEntity) entities.get(1);
        // The entity's tag is merged onto the gateway's: A stays 1 and B becomes 2.
        assertEquals(Optional.of(TagParser.parseTag("{A:1,B:2}")), own.nbt());
        assertTrue(own.finalizeSpawn());
        assertEquals(Optional.of("desc.own"), own.desc());
        // The skeleton still gets B:1, so the zombie's merge worked on a copy of the shared
        // gateway tag.
        assertEquals(Optional.of(TagParser.parseTag("{A:1,B:1}")), plain.nbt(), "the gateway's tag is not changed by an override");
        assertFalse(plain.finalizeSpawn());
        assertEquals(Optional.of("desc.global"), plain.desc());
    }
}
