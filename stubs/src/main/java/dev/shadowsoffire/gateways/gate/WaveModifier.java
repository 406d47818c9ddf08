// Stand-in for Gateways' WaveModifier: a change applied to wave entities (attribute, effect, gear set); CODEC dispatches on "type".
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;
import dev.shadowsoffire.placebo.json.ChancedEffectInstance;
import dev.shadowsoffire.placebo.json.RandomAttributeModifier;

import net.minecraft.resources.ResourceLocation;

public interface WaveModifier extends CodecProvider<WaveModifier> {
    CodecMap<WaveModifier> CODEC = GateCodecs.map("wave_modifier", "attribute", AttributeModifier.CODEC,
            "effect", EffectModifier.CODEC, "gear_set", GearSetModifier.CODEC);

    /** JSON: the attribute modifier's own fields (attribute, operation, value). */
    record AttributeModifier(RandomAttributeModifier modifier) implements WaveModifier {
        public static final Codec<AttributeModifier> CODEC = RandomAttributeModifier.CODEC.xmap(AttributeModifier::new, AttributeModifier::modifier);

        @Override
        public Codec<? extends WaveModifier> getCodec() {
            return CODEC;
        }
    }

    /** JSON: the effect's own fields (chance, effect, amplifier, ambient, visible). */
    record EffectModifier(ChancedEffectInstance effect) implements WaveModifier {
        public static final Codec<EffectModifier> CODEC = ChancedEffectInstance.CODEC.xmap(EffectModifier::new, EffectModifier::effect);

        @Override
        public Codec<? extends WaveModifier> getCodec() {
            return CODEC;
        }
    }

    /** Equips wave entities from the named gear set. */
    record GearSetModifier(ResourceLocation gearSet) implements WaveModifier {
        public static final Codec<GearSetModifier> CODEC = RecordCodecs.of(a -> new GearSetModifier(a.get(0)),
                RecordCodecs.field("gear_set", ResourceLocation.CODEC, GearSetModifier::gearSet));

        public static GearSetModifier create(ResourceLocation gearSet) {
            return new GearSetModifier(gearSet);
        }

        @Override
        public Codec<? extends WaveModifier> getCodec() {
            return CODEC;
        }
    }
}
