/*
 * Checks that gateway data reaches players: the registry sync in Start, Content and End payloads,
 * followed by the metadata packet for dynamic gateways. One test registers a gateway before a
 * player logs in; the other logs in first and then registers, so the sync must be pushed to
 * players already online. The second test also sends a metadata packet and checks that its entries
 * are written to DynamicGatewayManager on arrival. The server is stopped once, after both tests.
 */
package com.hp.gatewaysjs.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.gatewaysjs.TestHost;
import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.network.SyncDynamicGatewayMetadataPacket;
import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.placebo.reload.ReloadListenerPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Client sync: the registry and the metadata packet reach players, and the packet is applied on arrival. */
class ClientSyncTest {
    /**
     * The dynamic gateway registered in both tests.
     */
    private static final ResourceLocation ALPHA = ResourceLocation.parse("test:sync_alpha");

    @AfterAll
    static void stopServer() {
        TestHost.stop();
    }

    /** Start, one Content per registered gateway (registry order), End, then the metadata packet. */
    private static SyncDynamicGatewayMetadataPacket assertFullSync(List<CustomPacketPayload> received) {
        // Expected Content order is the registry's key order.
        List<ResourceLocation> keys = new ArrayList<>(GatewayRegistry.INSTANCE.getKeys());
        // Three packets beyond one per gateway: Start, End and the metadata packet.
        assertEquals(keys.size() + 3, received.size());
        assertEquals(new ReloadListenerPayloads.Start("gateways"), received.get(0));
        for (int i = 0; i < keys.size(); i++) {
            assertEquals(keys.get(i), ((ReloadListenerPayloads.Content<?>) received.get(i + 1)).key());
        }
        assertEquals(new ReloadListenerPayloads.End("gateways"), received.get(keys.size() + 1));
        return assertInstanceOf(SyncDynamicGatewayMetadataPacket.class, received.get(keys.size() + 2));
    }

    @Test
    void loginSendsRegistryThenMetadata() {
        MinecraftServer server = TestHost.start();
        // Registered before anyone logs in, so the login itself must send the full sync.
        GatewayAPI.registerJson(ALPHA.toString(), TestHost.gateJson("small"), "Alpha");
        ServerPlayer alex = server.login("Alex");

        SyncDynamicGatewayMetadataPacket metadata = assertFullSync(alex.received);
        // Unset strings travel as empty and arrive as null.
        assertEquals(new SyncDynamicGatewayMetadataPacket.Entry("Alpha", null, null, false), metadata.entries().get(ALPHA));
    }

    @Test
    void registeringWithPlayersOnlineSyncsThemAndThePacketIsApplied() {
        // Clears registrations made before the server started, so Bob's login finds no dynamic
        // gateways.
        TestHost.forgetPreServerRegistrations();
        MinecraftServer server = TestHost.start();
        ServerPlayer bob = server.login("Bob");
        // No dynamic gateways yet: nothing is sent at login.
        assertTrue(bob.received.isEmpty());

        // Registering while Bob is online pushes the whole sync to him.
        GatewayAPI.registerJson(ALPHA.toString(), TestHost.gateJson("small"));
        assertFullSync(bob.received);

        // Cleared so the next packet is at index 0.
        bob.received.clear();
        PacketDistributor.sendToPlayer(bob, new SyncDynamicGatewayMetadataPacket(
                Map.of(ALPHA, new SyncDynamicGatewayMetadataPacket.Entry("Client Name", "", "tip text", true))));
        SyncDynamicGatewayMetadataPacket arrived = (SyncDynamicGatewayMetadataPacket) bob.received.get(0);
        // The empty tooltip key sent arrives as null.
        assertNull(arrived.entries().get(ALPHA).tooltipKey());
        // The arrived packet's display name, tooltip text and hidden flag are written to
        // DynamicGatewayManager.
        assertEquals("Client Name", DynamicGatewayManager.getDisplayName(ALPHA));
        assertEquals("tip text", DynamicGatewayManager.getTooltipText(ALPHA));
        assertTrue(DynamicGatewayManager.isPearlHiddenInCreativeTab(ALPHA));
    }
}
