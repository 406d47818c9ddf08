// Stand-in for Gateways' Reward: what a gate or wave gives on completion; CODEC dispatches on "type".
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Reward extends CodecProvider<Reward> {
    CodecMap<Reward> CODEC = GateCodecs.map("reward", "stack", StackReward.CODEC, "stack_list", StackListReward.CODEC,
            "loot_table", LootTableReward.CODEC, "entity_loot", EntityLootReward.CODEC, "experience", ExperienceReward.CODEC,
            "command", CommandReward.CODEC, "summon", SummonReward.CODEC, "chanced", ChancedReward.CODEC);

    /** Hands the reward's items to the list (or acts on the world) for the summoner. Not a default method: a record
     * initialized first would then initialize this interface mid-way and register its null CODEC. */
    void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list);

    record StackReward(ItemStack stack) implements Reward {
        public static final Codec<StackReward> CODEC = RecordCodecs.of(a -> new StackReward(a.get(0)),
                RecordCodecs.field("stack", ItemStack.CODEC, StackReward::stack));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            list.accept(stack.copy());
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    record StackListReward(List<ItemStack> stacks) implements Reward {
        public static final Codec<StackListReward> CODEC = RecordCodecs.of(a -> new StackListReward(a.get(0)),
                RecordCodecs.field("stacks", ItemStack.CODEC.listOf(), StackListReward::stacks));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            stacks.forEach(stack -> list.accept(stack.copy()));
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    /** desc may be null. */
    record LootTableReward(ResourceLocation table, int rolls, String desc) implements Reward {
        public static final Codec<LootTableReward> CODEC = RecordCodecs.of(a -> new LootTableReward(a.get(0), a.get(1), a.get(2)),
                RecordCodecs.field("loot_table", ResourceLocation.CODEC, LootTableReward::table),
                RecordCodecs.field("rolls", Codec.INT, LootTableReward::rolls, 1),
                RecordCodecs.field("desc", Codec.STRING, LootTableReward::desc, null));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            // Always throws in this stub, unlike Gateways, where this reward rolls the loot table
            // and hands the items to the list; a ChancedReward wrapping it throws too whenever its
            // roll passes.
            throw new UnsupportedOperationException("stand-in: the game's loot tables are not rebuilt");
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    /** The loot of an entity type killed rolls times; nbt may be null. */
    record EntityLootReward(EntityType<?> type, CompoundTag nbt, int rolls) implements Reward {
        public static final Codec<EntityLootReward> CODEC = RecordCodecs.of(a -> new EntityLootReward(a.get(0), a.get(1), a.get(2)),
                RecordCodecs.field("entity", BuiltInRegistries.ENTITY_TYPE.byNameCodec(), EntityLootReward::type),
                RecordCodecs.field("nbt", CompoundTag.CODEC, EntityLootReward::nbt, null),
                RecordCodecs.field("rolls", Codec.INT, EntityLootReward::rolls, 1));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            // Always throws in this stub, unlike Gateways, where this reward generates the entity
            // type's loot and hands it to the list.
            throw new UnsupportedOperationException("stand-in: the game's entity loot tables are not rebuilt");
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    record ExperienceReward(int experience, int orbSize) implements Reward {
        public static final Codec<ExperienceReward> CODEC = RecordCodecs.of(a -> new ExperienceReward(a.get(0), a.get(1)),
                RecordCodecs.field("experience", Codec.INT, ExperienceReward::experience),
                RecordCodecs.field("orb_size", Codec.INT, ExperienceReward::orbSize, 0));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            // Always throws in this stub, unlike Gateways, where this reward drops its experience
            // as orbs at the gate.
            throw new UnsupportedOperationException("stand-in: the game's experience orbs are not rebuilt");
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    /** desc (may be null) is the tooltip shown for the command. */
    record CommandReward(String command, String desc) implements Reward {
        public static final Codec<CommandReward> CODEC = RecordCodecs.of(a -> new CommandReward(a.get(0), a.get(1)),
                RecordCodecs.field("command", Codec.STRING, CommandReward::command),
                RecordCodecs.field("desc", Codec.STRING, CommandReward::desc, null));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            // Always throws in this stub, unlike Gateways, where this reward runs its command.
            throw new UnsupportedOperationException("stand-in: the game's commands are not rebuilt");
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    record SummonReward(WaveEntity entity) implements Reward {
        public static final Codec<SummonReward> CODEC = RecordCodecs.of(a -> new SummonReward(a.get(0)),
                RecordCodecs.field("entity", WaveEntity.CODEC, SummonReward::entity));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            for (int i = 0; i < entity.getCount(); i++) {
                LivingEntity mob = entity.createEntity(level, gate);
                mob.setPos(gate.getX(), gate.getY(), gate.getZ());
                level.addFreshEntity(mob);
            }
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }

    /** Gives the inner reward with the chance (0..1). */
    record ChancedReward(Reward reward, float chance) implements Reward {
        public static final Codec<ChancedReward> CODEC = RecordCodecs.of(a -> new ChancedReward(a.get(0), a.get(1)),
                RecordCodecs.field("reward", GateCodecs.lazy(() -> Reward.CODEC), ChancedReward::reward),
                RecordCodecs.field("chance", Codec.FLOAT, ChancedReward::chance));

        @Override
        public void generateLoot(ServerLevel level, GatewayEntity gate, Player summoner, Consumer<ItemStack> list) {
            if (ThreadLocalRandom.current().nextFloat() < chance) {
                reward.generateLoot(level, gate, summoner, list);
            }
        }

        @Override
        public Codec<? extends Reward> getCodec() {
            return CODEC;
        }
    }
}
