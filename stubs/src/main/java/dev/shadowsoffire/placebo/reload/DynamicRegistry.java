// Stand-in for Placebo's DynamicRegistry: a datapack-loaded registry of codec-typed values, with holders and reload callbacks.
package dev.shadowsoffire.placebo.reload;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DynamicRegistry<R extends CodecProvider<? super R>> {
    protected final Logger logger;
    protected final String path;
    /** Immutable; swapped whole on reload (and by reflection in GatewaysJS's RegistryHelper). */
    private BiMap<ResourceLocation, R> registry = ImmutableBiMap.of();
    private final CodecMap<R> codecs;
    private final Map<ResourceLocation, DynamicHolder<R>> holders = new ConcurrentHashMap<>();
    private final List<RegistryCallback<R>> callbacks = new ArrayList<>();

    /** {@code path}: the datapack folder the values load from, also the sync payloads' path. */
    protected DynamicRegistry(String path) {
        this.path = path;
        this.logger = LoggerFactory.getLogger(getClass());
        this.codecs = new CodecMap<>(path);
    }

    public String getPath() {
        return path;
    }

    public void registerCodec(ResourceLocation key, Codec<? extends R> codec) {
        codecs.register(key, codec);
    }

    public DynamicHolder<R> holder(ResourceLocation id) {
        return holders.computeIfAbsent(id, key -> new DynamicHolder<>(this, key));
    }

    public R getValue(ResourceLocation id) {
        return registry.get(id);
    }

    public ResourceLocation getKey(R value) {
        return registry.inverse().get(value);
    }

    public Set<ResourceLocation> getKeys() {
        return registry.keySet();
    }

    public Collection<R> getValues() {
        return registry.values();
    }

    public void addCallback(RegistryCallback<R> callback) {
        callbacks.add(callback);
    }

    /**
     * Replaces every entry with the given files decoded through the codecs (a file that fails is logged and
     * skipped), rebinds all holders, then runs the callbacks' onReload.
     */
    public void reload(Map<ResourceLocation, JsonElement> files) {
        BiMap<ResourceLocation, R> loaded = new DynRegBiMap<>();
        files.forEach((id, json) -> codecs.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> logger.error("Failed to load {} file {}: {}", path, id, error))
                .ifPresent(value -> {
                    if (loaded.containsValue(value)) {
                        logger.error("Skipping {} file {}: same value as {}", path, id, loaded.inverse().get(value));
                    } else {
                        loaded.put(id, value);
                    }
                }));
        registry = ImmutableBiMap.copyOf(loaded);
        holders.values().forEach(DynamicHolder::rebind);
        List.copyOf(callbacks).forEach(c -> c.onReload(this));
    }
}
