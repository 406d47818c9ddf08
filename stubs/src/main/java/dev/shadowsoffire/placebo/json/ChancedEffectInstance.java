// Stand-in for Placebo's ChancedEffectInstance: an effect applied with a chance, at a step-function amplifier.
package dev.shadowsoffire.placebo.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.placebo.util.StepFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public record ChancedEffectInstance(float chance, Holder<MobEffect> effect, StepFunction amp, boolean ambient, boolean visible) {
    public static final Codec<ChancedEffectInstance> CODEC = RecordCodecs.of(
            a -> new ChancedEffectInstance(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4)),
            RecordCodecs.field("chance", Codec.FLOAT, ChancedEffectInstance::chance, 1F),
            RecordCodecs.field("effect", BuiltInRegistries.MOB_EFFECT.holderByNameCodec(), ChancedEffectInstance::effect),
            RecordCodecs.field("amplifier", StepFunction.CODEC, ChancedEffectInstance::amp, StepFunction.constant(0)),
            RecordCodecs.field("ambient", Codec.BOOL, ChancedEffectInstance::ambient, false),
            RecordCodecs.field("visible", Codec.BOOL, ChancedEffectInstance::visible, true));
}
