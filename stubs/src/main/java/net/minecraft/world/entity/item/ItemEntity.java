// Stand-in for Minecraft's ItemEntity: an item stack lying in a level.
package net.minecraft.world.entity.item;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("item")), level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.CODEC.read(JsonParser.parseString(tag.getString("Item")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The stack is saved as a JSON string here, whereas Minecraft stores it under "Item" as a
        // compound tag.
        tag.putString("Item", ItemStack.CODEC.write(item).toString());
    }
}
