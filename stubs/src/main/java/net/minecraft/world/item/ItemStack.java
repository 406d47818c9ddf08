// Stand-in for Minecraft's ItemStack: an item, a count and data components; CODEC is {"id","count","components"}.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || count <= 0 || item == BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getDefaultKey());
    }

    public Item getItem() {
        return isEmpty() ? BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getDefaultKey()) : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    /**
     * Only components set on this stack count here, whereas Minecraft's stacks also carry the
     * item's default components.
     */
    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    @Override
    public boolean equals(Object o) {
        // Compares item, count and components, whereas Minecraft's ItemStack keeps identity
        // equality and uses ItemStack.matches for this.
        return o instanceof ItemStack s && (isEmpty() ? s.isEmpty() : item == s.item && count == s.count && components.equals(s.components));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : (31 * item.hashCode() + count) * 31 + components.hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components.values());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonElement toJson(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty ItemStack not allowed");
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        json.addProperty("count", stack.count);
        if (!stack.components.isEmpty()) {
            JsonObject components = new JsonObject();
            stack.components.forEach((type, value) -> components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                    ((DataComponentType) type).codec().write(value)));
            json.add("components", components);
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack fromJson(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("Not an item stack: " + element);
        }
        JsonObject json = element.getAsJsonObject();
        if (!json.has("id")) {
            throw new IllegalArgumentException("No key id in " + json);
        }
        ResourceLocation id = ResourceLocation.CODEC.read(json.get("id"));
        if (!BuiltInRegistries.ITEM.containsKey(id) || id.equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            throw new IllegalArgumentException("Unknown or empty item: " + id);
        }
        // No range is checked on count here, whereas Minecraft's ItemStack.CODEC accepts only 1 to
        // 99.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), json.has("count") ? Codec.INT.read(json.get("count")) : 1);
        if (json.has("components")) {
            json.getAsJsonObject("components").entrySet().forEach(e -> {
                // A key starting with "!", which Minecraft reads as removing a default component,
                // fails here as an invalid id.
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(e.getKey()));
                if (type == null) {
                    throw new IllegalArgumentException("Unknown data component: " + e.getKey());
                }
                stack.components.put(type, type.codec().read(e.getValue()));
            });
        }
        return stack;
    }
}
