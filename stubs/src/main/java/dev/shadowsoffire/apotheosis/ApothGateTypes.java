// Stand-in for Apotheosis's Gateways types: plain records of the decoded values; their in-game work is not rebuilt.
package dev.shadowsoffire.apotheosis;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.BossEventSettings;
import dev.shadowsoffire.gateways.gate.Failure;
import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.SpawnAlgorithms;
import dev.shadowsoffire.gateways.gate.Wave;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.WaveModifier;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ApothGateTypes {
    private static final Codec<List<ResourceLocation>> IDS = ResourceLocation.CODEC.listOf();

    /**
     * Each createEntity and generateLoot here throws this, so this class builds no mob and makes
     * no loot, while the Apotheosis types it imitates spawn their entities and give their rewards;
     * only decoding and descriptions work.
     */
    private static UnsupportedOperationException notRebuilt() {
        return new UnsupportedOperationException("stand-in: Apotheosis's in-game work is not rebuilt");
    }

    /** An invader wave entity (apotheosis:invader) or, with no invader id, a true random one. */
    public record InvaderWaveEntity(boolean trueRandom, Optional<ResourceLocation> invader, int count, Optional<String> desc) implements WaveEntity {
        public static final Codec<InvaderWaveEntity> INVADER = RecordCodecs.of(a -> new InvaderWaveEntity(false, a.get(0), a.get(1), a.get(2)),
                RecordCodecs.optional("invader", ResourceLocation.CODEC, InvaderWaveEntity::invader),
                RecordCodecs.field("count", Codec.INT, InvaderWaveEntity::count, 1),
                RecordCodecs.optional("desc", Codec.STRING, InvaderWaveEntity::desc));
        public static final Codec<InvaderWaveEntity> TRUE_RANDOM = RecordCodecs.of(a -> new InvaderWaveEntity(true, Optional.empty(), a.get(0), a.get(1)),
                RecordCodecs.field("count", Codec.INT, InvaderWaveEntity::count, 1),
                RecordCodecs.optional("desc", Codec.STRING, InvaderWaveEntity::desc));

        @Override
        public LivingEntity createEntity(ServerLevel level, GatewayEntity gate) {
            throw notRebuilt();
        }

        @Override
        public Component getDescription() {
            return Component.literal(desc.orElseGet(() -> invader.map(ResourceLocation::toString).orElse("random invader")));
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Codec<? extends WaveEntity> getCodec() {
            return trueRandom ? TRUE_RANDOM : INVADER;
        }
    }

    /** An elite made from a base wave entity (apotheosis:elite). */
    public record EliteWaveEntity(WaveEntity baseEntity, ResourceLocation elite, Optional<String> desc) implements WaveEntity {
        public static final Codec<EliteWaveEntity> CODEC = RecordCodecs.of(a -> new EliteWaveEntity(a.get(0), a.get(1), a.get(2)),
                RecordCodecs.field("base_entity", WaveEntity.CODEC, EliteWaveEntity::baseEntity),
                RecordCodecs.field("elite", ResourceLocation.CODEC, EliteWaveEntity::elite),
                RecordCodecs.optional("desc", Codec.STRING, EliteWaveEntity::desc));

        @Override
        public LivingEntity createEntity(ServerLevel level, GatewayEntity gate) {
            throw notRebuilt();
        }

        @Override
        public Component getDescription() {
            return desc.<Component>map(Component::literal).orElseGet(baseEntity::getDescription);
        }

        @Override
        public int getCount() {
            return baseEntity.getCount();
        }

        @Override
        public Codec<? extends WaveEntity> getCodec() {
            return CODEC;
        }
    }

    /** An affixed item of one of the rarities (apotheosis:affix_item). */
    public record AffixItemReward(List<ResourceLocation> rarities) implements Reward {
        public static final Codec<AffixItemReward> CODEC = RecordCodecs.of(a -> new AffixItemReward(a.get(0)),
                RecordCodecs.field("rarities", IDS, AffixItemReward::rarities));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            throw notRebuilt();
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    /** A gem of one of the purities (apotheosis:gem) or a true random gem (apotheosis:true_random_gem). */
    public record GemReward(boolean trueRandom, List<ResourceLocation> purities) implements Reward {
        public static final Codec<GemReward> GEM = RecordCodecs.of(a -> new GemReward(false, a.get(0)),
                RecordCodecs.field("purities", IDS, GemReward::purities));
        public static final Codec<GemReward> TRUE_RANDOM = RecordCodecs.of(a -> new GemReward(true, a.get(0)),
                RecordCodecs.field("purities", IDS, GemReward::purities));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            throw notRebuilt();
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return trueRandom ? TRUE_RANDOM : GEM;
        }
    }

    /** Gives wave entities affixed gear at the chance (apotheosis:affix). */
    public record AffixModifier(float affixChance, List<ResourceLocation> rarities) implements WaveModifier {
        public static final Codec<AffixModifier> CODEC = RecordCodecs.of(a -> new AffixModifier(a.get(0), a.get(1)),
                RecordCodecs.field("affix_chance", Codec.FLOAT, AffixModifier::affixChance),
                RecordCodecs.field("rarities", IDS, AffixModifier::rarities, List.of()));

        @Override
        public Codec<? extends WaveModifier> getCodec() {
            return CODEC;
        }
    }

    /** Mounts a wave entity on each wave entity (apotheosis:passenger). */
    public record PassengerModifier(WaveEntity entity) implements WaveModifier {
        public static final Codec<PassengerModifier> CODEC = RecordCodecs.of(a -> new PassengerModifier(a.get(0)),
                RecordCodecs.field("entity", WaveEntity.CODEC, PassengerModifier::entity));

        @Override
        public Codec<? extends WaveModifier> getCodec() {
            return CODEC;
        }
    }

    public enum WorldTier {
        HAVEN, FRONTIER, ASCENT, SUMMIT, PINNACLE;

        public static final Codec<WorldTier> CODEC = Codec.enumCodec(WorldTier.class);
    }

    public record Settings(WorldTier tier, Gateway.Size size, TextColor color, Optional<Holder<SoundEvent>> soundtrack) {
        public static final Codec<Settings> CODEC = RecordCodecs.of(a -> new Settings(a.get(0), a.get(1), a.get(2), a.get(3)),
                RecordCodecs.field("tier", WorldTier.CODEC, Settings::tier),
                RecordCodecs.field("size", Gateway.Size.CODEC, Settings::size),
                RecordCodecs.field("color", TextColor.CODEC, Settings::color),
                RecordCodecs.optional("soundtrack", BuiltInRegistries.SOUND_EVENT.holderByNameCodec(), Settings::soundtrack));
    }

    /** A gateway bound to a world tier (apotheosis:tiered). */
    public record TieredGateway(Settings settings, List<Wave> waves, List<Reward> rewards, List<Failure> failures, GateRules rules,
            BossEventSettings bossSettings) implements Gateway {
        public static final Codec<TieredGateway> CODEC = RecordCodecs.of(a -> new TieredGateway(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5)),
                RecordCodecs.field("settings", Settings.CODEC, TieredGateway::settings),
                RecordCodecs.field("waves", Wave.CODEC.listOf(), TieredGateway::waves),
                RecordCodecs.field("rewards", Reward.CODEC.listOf(), TieredGateway::rewards, List.of()),
                RecordCodecs.field("failures", Failure.CODEC.listOf(), TieredGateway::failures, List.of()),
                RecordCodecs.field("rules", GateRules.CODEC, TieredGateway::rules, GateRules.DEFAULT),
                RecordCodecs.field("boss_event", BossEventSettings.CODEC, TieredGateway::bossSettings, BossEventSettings.DEFAULT));

        @Override
        public Size size() {
            return settings.size();
        }

        @Override
        public TextColor color() {
            return settings.color();
        }

        @Override
        public SpawnAlgorithms.SpawnAlgorithm spawnAlgo() {
            return SpawnAlgorithms.OPEN_FIELD;
        }

        @Override
        public Codec<? extends Gateway> getCodec() {
            return CODEC;
        }
    }
}
