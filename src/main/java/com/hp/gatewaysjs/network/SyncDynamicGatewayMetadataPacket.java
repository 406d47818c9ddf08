/*
 * Carries a snapshot of DynamicGatewayManager's gateway metadata from server to client. encode
 * writes the entry count, then for each entry its id, three strings and a boolean. decode reads
 * them back in the same order, so the two methods must change together. On the client, handle
 * passes the decoded map to DynamicGatewayManager.applyClientMetadata on the game thread.
 */
package com.hp.gatewaysjs.network;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sends the GatewaysJS metadata registry from the server to the client.
 */
public record SyncDynamicGatewayMetadataPacket(Map<ResourceLocation, Entry> entries) implements CustomPacketPayload {
    public static final Type<SyncDynamicGatewayMetadataPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("gatewaysjs", "sync_dynamic_gateway_metadata"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncDynamicGatewayMetadataPacket> STREAM_CODEC = CustomPacketPayload.codec(SyncDynamicGatewayMetadataPacket::encode, SyncDynamicGatewayMetadataPacket::decode);

    public static SyncDynamicGatewayMetadataPacket create() {
        return new SyncDynamicGatewayMetadataPacket(DynamicGatewayManager.copyMetadata());
    }

    public static void encode(SyncDynamicGatewayMetadataPacket packet, RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.entries.size());
        packet.entries.forEach((id, entry) -> {
            buffer.writeResourceLocation(id);
            // Null strings are written as empty strings because writeUtf needs a value. decode
            // turns empty strings back into null, so an empty value and a null both arrive as
            // null.
            buffer.writeUtf(entry.displayName() == null ? "" : entry.displayName());
            buffer.writeUtf(entry.tooltipKey() == null ? "" : entry.tooltipKey());
            buffer.writeUtf(entry.tooltipText() == null ? "" : entry.tooltipText());
            buffer.writeBoolean(entry.hidePearlInCreativeTab());
        });
    }

    public static SyncDynamicGatewayMetadataPacket decode(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // LinkedHashMap keeps entries in the order they were sent. A repeated id in the stream
        // would overwrite the earlier entry.
        Map<ResourceLocation, Entry> entries = new LinkedHashMap<>();

        for (int i = 0; i < size; i++) {
            ResourceLocation id = buffer.readResourceLocation();
            String displayName = emptyToNull(buffer.readUtf());
            String tooltipKey = emptyToNull(buffer.readUtf());
            String tooltipText = emptyToNull(buffer.readUtf());
            boolean hidePearlInCreativeTab = buffer.readBoolean();
            entries.put(id, new Entry(displayName, tooltipKey, tooltipText, hidePearlInCreativeTab));
        }

        return new SyncDynamicGatewayMetadataPacket(entries);
    }

    public static void handle(SyncDynamicGatewayMetadataPacket packet, IPayloadContext context) {
        // enqueueWork defers the metadata update from the network thread to the main thread.
        context.enqueueWork(() -> DynamicGatewayManager.applyClientMetadata(packet.entries));
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Metadata for one gateway id. Each string field may be null when the value is unset.
     */
    public record Entry(String displayName, String tooltipKey, String tooltipText, boolean hidePearlInCreativeTab) {
    }
}
