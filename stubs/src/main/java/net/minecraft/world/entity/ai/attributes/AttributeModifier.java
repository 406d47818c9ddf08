// Stand-in for Minecraft's AttributeModifier: how a modifier is applied (its Operation) is what is used here.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;

public final class AttributeModifier {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;

        /** Serialized as add_value, add_multiplied_base, add_multiplied_total. */
        public static final Codec<Operation> CODEC = Codec.enumCodec(Operation.class);
    }
}
