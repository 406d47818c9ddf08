// Stand-in for Minecraft's BuiltInRegistries: the static registries, holding a few vanilla entries each.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Every mob here is a plain Mob sized 0.6 by 1.8 except spider, whereas the game sizes zombie 0.6
 * by 1.95, skeleton 0.6 by 1.99, creeper 0.6 by 1.7 and pig 0.9 by 0.9.
 */
public final class BuiltInRegistries {
    /** Unknown ids give minecraft:air. */
    public static final Registry<Item> ITEM = new Registry<>(id("item"), id("air"));
    /** Unknown ids give minecraft:pig, as the game's defaulted registry does. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(id("entity_type"), id("pig"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(id("sound_event"), null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(id("mob_effect"), null);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(id("attribute"), null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(id("data_component_type"), null);

    static {
        // Only these six items are registered, far from the game's full item list.
        for (String item : List.of("air", "diamond", "emerald", "iron_ingot", "gold_ingot", "stone")) {
            Registry.register(ITEM, item, new Item(new Item.Properties()));
        }
        for (String mob : List.of("zombie", "skeleton", "spider", "creeper", "pig")) {
            Registry.register(ENTITY_TYPE, mob, new EntityType<Mob>(Mob::new, mob.equals("spider") ? 1.4F : 0.6F, mob.equals("spider") ? 0.9F : 1.8F));
        }
        // players join through the server, never from their type
        Registry.register(ENTITY_TYPE, "player", new EntityType<>((type, level) -> null, 0.6F, 1.8F));
        Registry.register(ENTITY_TYPE, "item", new EntityType<>((type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.EMPTY), 0.25F, 0.25F));
        for (String sound : List.of("music.creative", "entity.player.levelup")) {
            Registry.register(SOUND_EVENT, sound, SoundEvent.createVariableRangeEvent(id(sound)));
        }
        for (String effect : List.of("speed", "strength")) {
            Registry.register(MOB_EFFECT, effect, new MobEffect());
        }
        for (String attribute : List.of("max_health", "armor")) {
            Registry.register(ATTRIBUTE, "generic." + attribute, new Attribute("attribute.name.generic." + attribute));
        }
        Registry.register(DATA_COMPONENT_TYPE, "custom_name", new DataComponentType<>(Component.CODEC));
        Registry.register(DATA_COMPONENT_TYPE, "custom_data", new DataComponentType<>(CustomData.CODEC));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
