/*
 * Reaches private state of the Placebo DynamicRegistry through reflection: its registry BiMap and
 * its codecs CodecMap, plus DynamicHolder's bind and unbind methods. register swaps in a new
 * unmodifiable map that holds the entry and then rebinds the holder. isRegistered reads the map,
 * and encodeToJson and decodeFromJson go through the codec map to produce JSON strings and read
 * them back. The reflective handles are looked up once and cached in static fields.
 */
package com.hp.gatewaysjs.util;

import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.JsonOps;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;
import dev.shadowsoffire.placebo.reload.DynRegBiMap;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

public class RegistryHelper {
    /**
     * Null until initReflection first runs, then reused on every later call.
     */
    private static Field registryField;
    private static Field codecsField;
    private static Method bindMethod;
    private static Method unbindMethod;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CodecProvider<? super T>> boolean register(DynamicRegistry<T> registry, ResourceLocation key, T value) {
        try {
            initReflection();

            // The registry map is immutable, so copy it, add the entry and swap the field
            BiMap<ResourceLocation, T> currentRegistry = (BiMap<ResourceLocation, T>) registryField.get(registry);
            BiMap<ResourceLocation, T> mutableRegistry = new DynRegBiMap<>();
            mutableRegistry.putAll(currentRegistry);
            mutableRegistry.remove(key);
            mutableRegistry.put(key, value);
            // The raw cast lets the typed map pass to Maps.unmodifiableBiMap.
            registryField.set(registry, Maps.unmodifiableBiMap((BiMap) mutableRegistry));

            // Rebind the holder so it resolves to the new value
            DynamicHolder<T> holder = registry.holder(key);
            // Unbinding first drops the old value, so that bind resolves against the map just
            // swapped in.
            unbindMethod.invoke(holder);
            bindMethod.invoke(holder);
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Failed to register " + key + " to registry", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static boolean isRegistered(DynamicRegistry<?> registry, ResourceLocation key) {
        try {
            initReflection();
            BiMap<ResourceLocation, ?> currentRegistry = (BiMap<ResourceLocation, ?>) registryField.get(registry);
            return currentRegistry.containsKey(key);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CodecProvider<? super T>> String encodeToJson(DynamicRegistry<T> registry, T value) {
        try {
            initReflection();
            CodecMap<T> codecMap = (CodecMap<T>) codecsField.get(registry);
            // getOrThrow turns a codec error into an IllegalStateException, which is then wrapped
            // in a RuntimeException.
            JsonElement element = codecMap.encodeStart(JsonOps.INSTANCE, value).getOrThrow(IllegalStateException::new);
            return element.toString();
        } catch (Exception e) {
            throw new RuntimeException("Failed to encode registry value " + value, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CodecProvider<? super T>> T decodeFromJson(DynamicRegistry<T> registry, String json) {
        try {
            initReflection();
            CodecMap<T> codecMap = (CodecMap<T>) codecsField.get(registry);
            // The decoder returns the value paired with the leftover input, and only the value is
            // kept. Malformed JSON makes JsonParser throw, and that error is wrapped as well.
            Pair<T, JsonElement> decoded = codecMap.decode(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow(IllegalStateException::new);
            return decoded.getFirst();
        } catch (Exception e) {
            throw new RuntimeException("Failed to decode registry value from json", e);
        }
    }

    /**
     * Each handle is looked up the first time it is needed. A missing field or method throws here;
     * that surfaces as a RuntimeException from the other methods, or as false from isRegistered.
     */
    private static void initReflection() throws NoSuchFieldException, NoSuchMethodException {
        if (registryField == null) {
            registryField = DynamicRegistry.class.getDeclaredField("registry");
            registryField.setAccessible(true);
        }
        if (codecsField == null) {
            codecsField = DynamicRegistry.class.getDeclaredField("codecs");
            codecsField.setAccessible(true);
        }
        if (bindMethod == null) {
            bindMethod = DynamicHolder.class.getDeclaredMethod("bind");
            bindMethod.setAccessible(true);
        }
        if (unbindMethod == null) {
            unbindMethod = DynamicHolder.class.getDeclaredMethod("unbind");
            unbindMethod.setAccessible(true);
        }
    }
}
