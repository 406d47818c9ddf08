// Stand-in for Gateways' Gateway: a gate definition (normal or endless), written through GatewayRegistry's codecs.
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.List;

import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Gateway extends CodecProvider<Gateway> {
    Size size();

    TextColor color();

    List<Failure> failures();

    SpawnAlgorithms.SpawnAlgorithm spawnAlgo();

    GateRules rules();

    BossEventSettings bossSettings();

    /** A gate entity for this registered gateway, summoned by the player. */
    default GatewayEntity createEntity(Level level, Player summoner) {
        // Every gate type gets a plain GatewayEntity here; in Gateways each type makes its own.
        ResourceLocation id = GatewayRegistry.INSTANCE.getKey(this);
        if (id == null) {
            throw new IllegalStateException("Gateway is not registered: " + this);
        }
        return new GatewayEntity(level, summoner, GatewayRegistry.INSTANCE.holder(id));
    }

    /** In growing order (sorting compares them); JSON: the lower-case name. */
    enum Size {
        SMALL(1F), MEDIUM(2F), LARGE(2.5F);

        public static final Codec<Size> CODEC = Codec.enumCodec(Size.class);

        private final float scale;

        Size(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }
    }
}
