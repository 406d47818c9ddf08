// Stand-in for Gateways' ParticlePayload: tells clients to show a gate's particle effect at a point.
package dev.shadowsoffire.gateways.payloads;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ParticlePayload(int gateId, double x, double y, double z, EffectType effect) implements CustomPacketPayload {
    public static final Type<ParticlePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("gateways", "particle"));

    @Override
    public Type<ParticlePayload> type() {
        return TYPE;
    }

    public enum EffectType {
        SPAWNED
    }
}
