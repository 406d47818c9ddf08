/*
 * Checks the read-only query methods of the script binding and its JSON registration path against
 * the live gateway registry. The first test registers two gateways through the builders and reads
 * them back through ids, counts, type and size filters, and wrapper getters. The other two tests
 * feed JSON text to registerJson and then look in the registry and the display-name store.
 * Gateways registered here stay registered for the rest of the run, so each test uses its own ids
 * under the api_test namespace.
 */
package com.hp.gatewaysjs.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.wrapper.GatewayWrapper;
import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.StandardWaveEntity;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The query API and registerJson, as a script calls them through the Gateway binding. */
class GatewayApiTest {
    /**
     * Builds a normal, medium gateway with a fixed colour, splicing the given text in raw as the
     * waves value, so callers must pass a JSON array.
     */
    private static String json(String waves) {
        return "{\"type\":\"gateways:normal\",\"size\":\"medium\",\"color\":\"#0A0B0C\",\"waves\":" + waves + "}";
    }

    @Test
    void queriesSeeRegisteredGateways() {
        GatewayAPI.customBuilder("api_test:b_small").size("small").color(0x0A0B01).addWave(w -> w.addEntity("minecraft:zombie", 1)).register();
        GatewayAPI.endlessBuilder("api_test:a_large").size("large").color(0x0A0B02).addWave(w -> w.addEntity("minecraft:pig", 1)).register();

        List<String> all = GatewayAPI.getAllGatewayIds();
        // The default order puts the small gateway before the large one even though its id sorts
        // after it, so sorting must be by size before id.
        assertTrue(all.indexOf("api_test:b_small") >= 0 && all.indexOf("api_test:b_small") < all.indexOf("api_test:a_large"), "size first");
        List<String> byId = GatewayAPI.getAllGatewayIds("ID");
        // With "ID" the order follows the id alone, so a_large comes before b_small.
        assertTrue(byId.indexOf("api_test:a_large") < byId.indexOf("api_test:b_small"));
        assertEquals(all.size(), GatewayAPI.getGatewayCount());

        assertTrue(GatewayAPI.exists("api_test:a_large"));
        assertFalse(GatewayAPI.exists("api_test:missing"));
        // An id that is not a valid resource location gives false here instead of throwing.
        assertFalse(GatewayAPI.exists("Bad Id"));

        GatewayWrapper small = GatewayAPI.getGateway("api_test:b_small");
        assertEquals("api_test:b_small", small.getId());
        assertEquals("SMALL", small.getSize());
        // Small gateways report scale 1 and large ones 2.5 (checked below), so the scale follows
        // from the size.
        assertEquals(1F, small.getScale());
        assertEquals(0x0A0B01, small.getColor());
        assertEquals(GateRules.DEFAULT.lives(), small.getRules().getLives());
        assertEquals("BOSS_BAR", small.getBossSettings().getMode());
        assertEquals(2.5F, GatewayAPI.getGateway("api_test:a_large").getScale());
        // An unknown id gives null, not an exception.
        assertNull(GatewayAPI.getGateway("api_test:missing"));

        assertEquals("normal", GatewayAPI.getGatewayType("api_test:b_small"));
        assertEquals("endless", GatewayAPI.getGatewayType("api_test:a_large"));
        assertEquals("unknown", GatewayAPI.getGatewayType("api_test:missing"));
        assertTrue(GatewayAPI.getNormalGatewayIds().contains("api_test:b_small"));
        assertFalse(GatewayAPI.getNormalGatewayIds().contains("api_test:a_large"));
        assertTrue(GatewayAPI.getEndlessGatewayIds().contains("api_test:a_large"));
        assertFalse(GatewayAPI.getEndlessGatewayIds().contains("api_test:b_small"));
        // The size filter ignores case: "Large" matches a gateway built with "large".
        assertTrue(GatewayAPI.getGatewaysBySize("Large").contains("api_test:a_large"));
        assertFalse(GatewayAPI.getGatewaysBySize("large").contains("api_test:b_small"));
        // An unknown size name gives an empty list instead of throwing.
        assertEquals(List.of(), GatewayAPI.getGatewaysBySize("huge"));
    }

    @Test
    void registerJsonDecodesAndRegisters() {
        String waves = "[{\"entities\":[{\"entity\":\"minecraft:spider\",\"count\":4}],\"max_wave_time\":300,\"setup_time\":20}]";
        // The third argument sets the display name that DynamicGatewayManager returns below.
        assertTrue(GatewayAPI.registerJson("api_test:json", json(waves), "Json Gate"));

        NormalGateway gate = (NormalGateway) GatewayRegistry.INSTANCE.getValue(ResourceLocation.parse("api_test:json"));
        assertEquals(0x0A0B0C, gate.color().getValue());
        assertEquals(300, gate.waves().get(0).maxWaveTime());
        assertEquals(4, ((StandardWaveEntity) gate.waves().get(0).entities().get(0)).count());
        // The JSON carries no rules, so the decoded gateway holds the default rules.
        assertEquals(GateRules.DEFAULT, gate.rules());
        assertEquals("Json Gate", DynamicGatewayManager.getDisplayName(ResourceLocation.parse("api_test:json")));
        assertEquals("normal", GatewayAPI.getGatewayType("api_test:json"));
    }

    @Test
    void invalidJsonReturnsFalseAndRegistersNothing() {
        String zombie = "[{\"entities\":[{\"entity\":\"minecraft:zombie\"}],\"max_wave_time\":300,\"setup_time\":20}]";
        // Five inputs that must each be refused: text that is not JSON, an unknown gateway type, a
        // gateway without waves, an entity id the registry does not hold, and an unknown size.
        List<String> bad = List.of("{not json",
                json(zombie).replace("gateways:normal", "gateways:nope"),
                "{\"type\":\"gateways:normal\",\"size\":\"small\",\"color\":\"#FFFFFF\"}",
                json(zombie.replace("minecraft:zombie", "minecraft:dragon")),
                json(zombie).replace("\"medium\"", "\"huge\""));
        for (int i = 0; i < bad.size(); i++) {
            // Uses the two-argument overload with no display name; the failing text is the
            // assertion message, so a failure shows which input was let through.
            assertFalse(GatewayAPI.registerJson("api_test:bad" + i, bad.get(i)), bad.get(i));
            // A refused input must leave nothing behind in the registry.
            assertFalse(GatewayAPI.exists("api_test:bad" + i));
        }
    }
}
