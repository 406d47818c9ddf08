// Stand-in for Gateways' Failure: what happens when a gate fails (decoded and encoded only; the game carries them
// out); CODEC dispatches on "type".
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public interface Failure extends CodecProvider<Failure> {
    CodecMap<Failure> CODEC = GateCodecs.map("failure", "command", CommandFailure.CODEC, "summon", SummonFailure.CODEC,
            "explosion", ExplosionFailure.CODEC, "mob_effect", MobEffectFailure.CODEC, "chanced", ChancedFailure.CODEC);

    /** desc (may be null) is the tooltip shown for the command. */
    record CommandFailure(String command, String desc) implements Failure {
        public static final Codec<CommandFailure> CODEC = RecordCodecs.of(a -> new CommandFailure(a.get(0), a.get(1)),
                RecordCodecs.field("command", Codec.STRING, CommandFailure::command),
                RecordCodecs.field("desc", Codec.STRING, CommandFailure::desc, null));

        @Override
        public Codec<? extends Failure> getCodec() {
            return CODEC;
        }
    }

    record SummonFailure(WaveEntity entity) implements Failure {
        public static final Codec<SummonFailure> CODEC = RecordCodecs.of(a -> new SummonFailure(a.get(0)),
                RecordCodecs.field("entity", WaveEntity.CODEC, SummonFailure::entity));

        @Override
        public Codec<? extends Failure> getCodec() {
            return CODEC;
        }
    }

    record ExplosionFailure(float strength, boolean fire, boolean blockDamage) implements Failure {
        public static final Codec<ExplosionFailure> CODEC = RecordCodecs.of(a -> new ExplosionFailure(a.get(0), a.get(1), a.get(2)),
                RecordCodecs.field("strength", Codec.FLOAT, ExplosionFailure::strength),
                RecordCodecs.field("fire", Codec.BOOL, ExplosionFailure::fire, false),
                RecordCodecs.field("block_damage", Codec.BOOL, ExplosionFailure::blockDamage, false));

        @Override
        public Codec<? extends Failure> getCodec() {
            return CODEC;
        }
    }

    /** duration in ticks. */
    record MobEffectFailure(Holder<MobEffect> effect, int duration, int amplifier) implements Failure {
        public static final Codec<MobEffectFailure> CODEC = RecordCodecs.of(a -> new MobEffectFailure(a.get(0), a.get(1), a.get(2)),
                RecordCodecs.field("effect", BuiltInRegistries.MOB_EFFECT.holderByNameCodec(), MobEffectFailure::effect),
                RecordCodecs.field("duration", Codec.INT, MobEffectFailure::duration),
                RecordCodecs.field("amplifier", Codec.INT, MobEffectFailure::amplifier, 0));

        @Override
        public Codec<? extends Failure> getCodec() {
            return CODEC;
        }
    }

    /** The inner failure, at the chance (0..1). */
    record ChancedFailure(Failure failure, float chance) implements Failure {
        public static final Codec<ChancedFailure> CODEC = RecordCodecs.of(a -> new ChancedFailure(a.get(0), a.get(1)),
                RecordCodecs.field("failure", GateCodecs.lazy(() -> Failure.CODEC), ChancedFailure::failure),
                RecordCodecs.field("chance", Codec.FLOAT, ChancedFailure::chance));

        @Override
        public Codec<? extends Failure> getCodec() {
            return CODEC;
        }
    }
}
