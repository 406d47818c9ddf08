// Stand-in for Minecraft's DataComponents: the item data components the mod uses (registered in BuiltInRegistries).
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/**
 * Only two of Minecraft's many item components exist here.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = get("custom_name");
    public static final DataComponentType<CustomData> CUSTOM_DATA = get("custom_data");

    @SuppressWarnings("unchecked")
    private static <T> DataComponentType<T> get(String id) {
        return (DataComponentType<T>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.withDefaultNamespace(id));
    }
}
