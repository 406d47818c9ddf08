// Stand-in for Placebo's RandomAttributeModifier: an attribute, an operation and a step-function amount.
package dev.shadowsoffire.placebo.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.placebo.util.StepFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record RandomAttributeModifier(Holder<Attribute> attribute, AttributeModifier.Operation op, StepFunction value) {
    public static final Codec<RandomAttributeModifier> CODEC = RecordCodecs.of(a -> new RandomAttributeModifier(a.get(0), a.get(1), a.get(2)),
            RecordCodecs.field("attribute", BuiltInRegistries.ATTRIBUTE.holderByNameCodec(), RandomAttributeModifier::attribute),
            RecordCodecs.field("operation", AttributeModifier.Operation.CODEC, RandomAttributeModifier::op),
            RecordCodecs.field("value", StepFunction.CODEC, RandomAttributeModifier::value));
}
