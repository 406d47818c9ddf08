// Stand-in for Gateways' ParticlePayload: tells clients to show a gate's particle effect at a point.
package dev.shadowsoffire.gateways.payloads;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ParticlePayload(int gateId, double x, double y, double z, EffectType effect) implements CustomPacketPayload {
    public static final Type<ParticlePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("gateways", "particle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ParticlePayload> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> buf.writeVarInt(payload.gateId).writeDouble(payload.x).writeDouble(payload.y).writeDouble(payload.z).writeEnum(payload.effect),
            buf -> new ParticlePayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readEnum(EffectType.class)));

    @Override
    public Type<ParticlePayload> type() {
        return TYPE;
    }

    public enum EffectType {
        SPAWNED
    }
}
