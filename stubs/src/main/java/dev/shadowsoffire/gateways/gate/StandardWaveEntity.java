// Stand-in for Gateways' StandardWaveEntity: an entity type with optional description, NBT and modifiers, spawned count times.
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.placebo.codec.CodecMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public record StandardWaveEntity(EntityType<?> type, Optional<String> desc, Optional<CompoundTag> nbt,
        List<WaveModifier> modifiers, boolean finalizeSpawn, int count) implements WaveEntity {

    public static final Codec<StandardWaveEntity> CODEC = RecordCodecs.of(
            a -> new StandardWaveEntity(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5)),
            RecordCodecs.field("entity", BuiltInRegistries.ENTITY_TYPE.byNameCodec(), StandardWaveEntity::type),
            RecordCodecs.optional("desc", Codec.STRING, StandardWaveEntity::desc),
            RecordCodecs.optional("nbt", CompoundTag.CODEC, StandardWaveEntity::nbt),
            RecordCodecs.field("modifiers", WaveModifier.CODEC.listOf(), StandardWaveEntity::modifiers, List.of()),
            RecordCodecs.field("finalize_spawn", Codec.BOOL, StandardWaveEntity::finalizeSpawn, true),
            RecordCodecs.field("count", Codec.INT, StandardWaveEntity::count, 1));

    static CodecMap<WaveEntity> withDefault(CodecMap<WaveEntity> map) {
        map.setDefaultCodec(CODEC);
        return map;
    }

    /** The entity with this entry's NBT merged over its own data. */
    @Override
    public LivingEntity createEntity(ServerLevel level, GatewayEntity gate) {
        Entity entity = type.create(level);
        if (!(entity instanceof LivingEntity living)) {
            throw new IllegalStateException("Not a living entity type: " + type);
        }
        nbt.ifPresent(tag -> {
            CompoundTag data = living.saveWithoutId(new CompoundTag());
            data.merge(tag);
            living.load(data);
        });
        return living;
    }

    /** The description as a translation key, else the entity type's name. */
    @Override
    public Component getDescription() {
        return desc.<Component>map(Component::translatable).orElseGet(type::getDescription);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Codec<? extends WaveEntity> getCodec() {
        return CODEC;
    }
}
