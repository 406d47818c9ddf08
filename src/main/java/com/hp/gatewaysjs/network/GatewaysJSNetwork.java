/*
 * Hooks GatewaysJS's network setup into the mod event bus. When payload handlers are being
 * registered, it declares the metadata sync packet as a server-to-client payload under protocol
 * version "1". Its handler is SyncDynamicGatewayMetadataPacket.handle.
 */
package com.hp.gatewaysjs.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers GatewaysJS payload handlers so the client knows about server-defined metadata.
 */
public final class GatewaysJSNetwork {
    /**
     * Version string passed to the payload registrar for this mod's payloads.
     */
    private static final String PROTOCOL_VERSION = "1";

    private GatewaysJSNetwork() {
    }

    /**
     * Only adds the listener, so it must be given the mod event bus before the payload
     * registration event fires.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(GatewaysJSNetwork::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(
                SyncDynamicGatewayMetadataPacket.TYPE,
                SyncDynamicGatewayMetadataPacket.STREAM_CODEC,
                SyncDynamicGatewayMetadataPacket::handle
        );
    }
}
