/*
 * Checks that pearl names, pearl tooltips, creative tab order, gate names, boss bars and gate
 * textures follow what was set for each gateway. All tests share one running server. Gateways are
 * registered through the API or the builder, pearls and gates are made from them, and the woven
 * classes are called directly. The server starts once before all tests and stops after them, and
 * at that point the mixin service's failure list must be empty.
 */
package com.hp.gatewaysjs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.client.GatewayRenderer;
import dev.shadowsoffire.gateways.client.NormalGateClient;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.item.GatePearlItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.mixin.StandInMixinService;

/**
 * Pearls, gate names and textures through the classes as the mixins wove them (the entity-load
 * restore is in PersistenceTest). No mixin may have failed by the end.
 */
class MixinsTest {
    private static ServerLevel level;
    /**
     * This is the next setup time to write into a gate's JSON. It starts at the template's own
     * value and grows by one with each registration, shared by all tests.
     */
    private static int setupTime = 40;

    @BeforeAll
    static void startServer() {
        level = TestHost.start().overworld();
    }

    @AfterAll
    static void stopServerAndCheckMixins() {
        TestHost.stop();
        assertEquals(List.of(), StandInMixinService.failures());
    }

    /**
     * A normal gate (one wave of 600 ticks, colour #40E0D0) registered with the running server; each
     * gets its own setup time, as the registry holds a gateway value under one id only.
     */
    private static void register(String id, String size, String displayName) {
        // Replacing the template's setup time makes each gateway's JSON unique: the first call
        // writes 40, the next 41, and so on, whatever order the tests run in.
        String json = TestHost.gateJson(size).replace("\"setup_time\":40", "\"setup_time\":" + setupTime++);
        assertTrue(GatewayAPI.registerJson(id, json, displayName));
    }

    /** A gate entity loaded from a save, ticksActive into its first wave. */
    private static GatewayEntity loadGate(String id, int ticksActive) {
        // Only the gate id and ticks_active are set in the saved tag the entity loads from.
        CompoundTag tag = new CompoundTag();
        tag.putString("gate", id);
        tag.putInt("ticks_active", ticksActive);
        GatewayEntity gate = GatewayObjects.GATEWAY_ENTITY.create(level);
        gate.load(tag);
        return gate;
    }

    @Test
    void pearlIsNamedAfterTheDisplayNameUnlessRenamed() {
        register("test:mx_named", "small", "Shiny Gate");
        ItemStack pearl = GatewayAPI.createPearlItem("test:mx_named");
        assertEquals("Shiny Gate", pearl.getHoverName().getString());
        // A custom name on the stack takes precedence over the display name.
        pearl.set(DataComponents.CUSTOM_NAME, Component.literal("Mine"));
        assertEquals("Mine", pearl.getHoverName().getString());

        // Without a display name the pearl keeps the gate's own name.
        register("test:mx_plain", "small", null);
        assertEquals("gateways.gate.test.mx_plain", GatewayAPI.createPearlItem("test:mx_plain").getHoverName().getString());
    }

    @Test
    void pearlTooltipShowsTheKeyTranslatedThenTheText() {
        GatewayBuilder.custom("test:mx_tip").size("small").tooltipKey("tip.mx").tooltipText("Bring friends")
                .addWave(wave -> wave.addEntity("minecraft:zombie", 1)).register();
        List<Component> lines = new ArrayList<>();
        GatewayObjects.GATE_PEARL.appendHoverText(GatewayAPI.createPearlItem("test:mx_tip"), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // The pearl's own size line comes first, then the translated key, then the literal text.
        assertEquals(List.of(Component.translatable("gateways.size.small"), Component.translatable("tip.mx"), Component.literal("Bring friends")),
                lines);
    }

    @Test
    void creativeTabLeavesHiddenPearlsOutAndSortsBySizeThenId() {
        register("test:mx_tab_b", "small", null);
        register("test:mx_tab_a", "large", null);
        register("test:mx_tab_hidden", "small", null);
        register("test:mx_tab_c", "small", null);
        GatewayAPI.hidePearlInCreativeTab("test:mx_tab_hidden");

        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(new CreativeModeTab());
        GatewayObjects.GATE_PEARL.fillItemCategory(event.getTab(), event);
        List<String> ids = new ArrayList<>();
        event.getContents().forEach(stack -> ids.add(GatePearlItem.getGate(stack).getId().toString()));
        // Pearls registered by other tests share the tab, so only this test's ids are compared.
        ids.removeIf(id -> !id.startsWith("test:mx_tab"));
        // The hidden pearl is left out, the two small gates come first with b before c, and the
        // large one comes last.
        assertEquals(List.of("test:mx_tab_b", "test:mx_tab_c", "test:mx_tab_a"), ids);
    }

    @Test
    void openingAGateAndEachWaveStartPutTheDisplayNameOnIt() {
        register("test:mx_gate", "small", "First Name");
        GatewayEntity gate = loadGate("test:mx_gate", 0);
        // KubeJS is started before the events are posted, so the handler that names gates is
        // listening.
        TestHost.kubejs(); // its plugin init registers the gate event handler on the NeoForge bus
        NeoForge.EVENT_BUS.post(new GateEvent.Opened(gate));
        assertEquals("First Name", gate.getCustomName().getString());

        // Registering the same id again replaces its display name, and the next wave start renames
        // the gate.
        register("test:mx_gate", "small", "Second Name");
        NeoForge.EVENT_BUS.post(new GateEvent.WaveStarted(gate));
        assertEquals("Second Name", gate.getCustomName().getString());
    }

    @Test
    void bossBarDrawsTheCustomTextureWithScaledProgressElseTheSprites() {
        register("test:mx_bar", "small", null);
        // Half the wave time left: 91 of the vanilla bar's 182 pixels.
        GatewayEntity gate = loadGate("test:mx_bar", 300);
        GuiGraphics vanilla = new GuiGraphics();
        // At width 200 the vanilla bar sits at x = 200 / 2 - 91 = 9 and y = 10, for both the
        // background and the progress.
        NormalGateClient.renderBossBar(gate, vanilla, 200, 10, false);
        // The expected tint is the gate colour #40E0D0, each channel divided by 255, with alpha 1.
        String tint = Arrays.toString(new float[] {0x40 / 255.0F, 0xE0 / 255.0F, 0xD0 / 255.0F, 1.0F});
        assertEquals(List.of("blitSprite minecraft:boss_bar/white_background [9, 10, 182, 5] " + tint,
                "blitSprite minecraft:boss_bar/white_progress [182, 5, 0, 0, 9, 10, 91, 5] " + tint), vanilla.drawn());

        // The background is at UV 0,0 and the fill at 0,5, for a 200x5 bar taken from a 256x16
        // texture.
        GatewayAPI.setBossBarTexture("test:mx_bar", "kubejs:textures/gui/bar.png", 0, 0, 0, 5, 200, 5, 256, 16);
        GuiGraphics custom = new GuiGraphics();
        NormalGateClient.renderBossBar(gate, custom, 200, 10, false);
        String white = " [1.0, 1.0, 1.0, 1.0]";
        // The custom fill is scaled to the configured width, so half of 200 gives 100 pixels,
        // drawn untinted in white.
        assertEquals(List.of("blit kubejs:textures/gui/bar.png [9, 10, 0, 0, 200, 5, 256, 16]" + white,
                "blit kubejs:textures/gui/bar.png [9, 10, 0, 5, 100, 5, 256, 16]" + white), custom.drawn());
    }

    @Test
    void rendererDrawsTheGateWithItsEntityTexture() {
        register("test:mx_tex", "small", null);
        GatewayEntity gate = loadGate("test:mx_tex", 0);
        GatewayRenderer renderer = new GatewayRenderer();
        // Until an entity texture is set, the renderer returns its default.
        assertEquals(GatewayRenderer.TEXTURE, renderer.getTextureLocation(gate));
        GatewayAPI.setEntityTexture("test:mx_tex", "kubejs:textures/entity/portal.png");
        assertEquals(ResourceLocation.parse("kubejs:textures/entity/portal.png"), renderer.getTextureLocation(gate));
    }
}
