// Stand-in for the Apotheosis mod's entry: loading it marks "apotheosis" loaded and registers its gateway types.
package dev.shadowsoffire.apotheosis;

import dev.shadowsoffire.apotheosis.ApothGateTypes.AffixItemReward;
import dev.shadowsoffire.apotheosis.ApothGateTypes.AffixModifier;
import dev.shadowsoffire.apotheosis.ApothGateTypes.EliteWaveEntity;
import dev.shadowsoffire.apotheosis.ApothGateTypes.GemReward;
import dev.shadowsoffire.apotheosis.ApothGateTypes.InvaderWaveEntity;
import dev.shadowsoffire.apotheosis.ApothGateTypes.PassengerModifier;
import dev.shadowsoffire.apotheosis.ApothGateTypes.TieredGateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.WaveModifier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

public final class Apotheosis {
    public static final String MODID = "apotheosis";

    private static boolean registered;

    /** What the host does when the mod is present; types are registered once, as a mod loads once. */
    public static void load() {
        ModList.get().setLoaded(MODID, true);
        if (registered) {
            return;
        }
        WaveEntity.CODEC.register(loc("invader"), InvaderWaveEntity.INVADER);
        WaveEntity.CODEC.register(loc("true_random_invader"), InvaderWaveEntity.TRUE_RANDOM);
        WaveEntity.CODEC.register(loc("elite"), EliteWaveEntity.CODEC);
        Reward.CODEC.register(loc("affix_item"), AffixItemReward.CODEC);
        Reward.CODEC.register(loc("gem"), GemReward.GEM);
        Reward.CODEC.register(loc("true_random_gem"), GemReward.TRUE_RANDOM);
        WaveModifier.CODEC.register(loc("affix"), AffixModifier.CODEC);
        WaveModifier.CODEC.register(loc("passenger"), PassengerModifier.CODEC);
        GatewayRegistry.INSTANCE.registerCodec(loc("tiered"), TieredGateway.CODEC);
        registered = true;
    }

    /** A host without the mod: it is no longer in the mod list (registered types stay, as nothing reaches them). */
    public static void unload() {
        ModList.get().setLoaded(MODID, false);
    }

    static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
