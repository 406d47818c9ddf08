// Stand-in for Minecraft's AttributeModifier: an id, an amount and how it is applied.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;

        /** Serialized as add_value, add_multiplied_base, add_multiplied_total. */
        public static final Codec<Operation> CODEC = Codec.enumCodec(Operation.class);
    }
}
