// Stand-in for Minecraft's Registry: ids to values in registration order, with holders and by-name codecs.
package net.minecraft.core;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A class here, while Minecraft's Registry is an interface; in Minecraft only defaulted registries
 * fall back to a default key for unknown ids.
 */
public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final BiMap<ResourceLocation, T> entries = HashBiMap.create();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

    /** {@code defaultKey} (may be null): the entry that {@link #get} gives for unknown ids. */
    public Registry(ResourceLocation name, ResourceLocation defaultKey) {
        this.key = ResourceKey.createRegistryKey(name);
        this.defaultKey = defaultKey;
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    public T get(ResourceLocation id) {
        T value = entries.get(id);
        return value == null && defaultKey != null ? entries.get(defaultKey) : value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = entries.inverse().get(value);
        return id == null ? defaultKey : id;
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(holders.get(id));
    }

    /** The registered entry's reference, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = entries.inverse().get(value);
        return id == null ? Holder.direct(value) : holders.get(id);
    }

    public Codec<T> byNameCodec() {
        return Codec.of(value -> {
            ResourceLocation id = entries.inverse().get(value);
            if (id == null) {
                throw new IllegalArgumentException("Unregistered value in " + key.location() + ": " + value);
            }
            return new JsonPrimitive(id.toString());
        }, json -> holder(Codec.STRING.read(json)).value());
    }

    public Codec<Holder<T>> holderByNameCodec() {
        return byNameCodec().xmap(this::wrapAsHolder, Holder::value);
    }

    private Holder.Reference<T> holder(String id) {
        Holder.Reference<T> holder = holders.get(ResourceLocation.parse(id));
        if (holder == null) {
            throw new IllegalArgumentException("Unknown registry key in " + key.location() + ": " + id);
        }
        return holder;
    }

    public static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registerForHolder(registry, id, value);
        return value;
    }

    /**
     * Nothing here stops a late registration: Minecraft throws once its registries are frozen, but
     * this stub accepts entries at any time.
     */
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        if (registry.entries.containsKey(id) || registry.entries.containsValue(value)) {
            throw new IllegalStateException("Duplicate registration in " + registry.key.location() + ": " + id);
        }
        registry.entries.put(id, value);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(registry.key, id), value);
        registry.holders.put(id, holder);
        return holder;
    }
}
