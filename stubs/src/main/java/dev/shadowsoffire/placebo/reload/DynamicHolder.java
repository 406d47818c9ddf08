// Stand-in for Placebo's DynamicHolder: a lazily bound reference to one id of a dynamic registry.
package dev.shadowsoffire.placebo.reload;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** One instance per registry and id; bound to the registry's value for the id whenever it is (re)bound. */
public final class DynamicHolder<T> implements Supplier<T> {
    private final DynamicRegistry<?> registry;
    private final ResourceLocation id;
    private T value;

    DynamicHolder(DynamicRegistry<?> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
        bind();
    }

    @SuppressWarnings("unchecked")
    private void bind() {
        this.value = (T) registry.getValue(id);
    }

    private void unbind() {
        this.value = null;
    }

    void rebind() {
        unbind();
        bind();
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isBound() {
        return value != null;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Unbound holder for " + id + " in registry " + registry.getPath());
        }
        return value;
    }

    @Override
    public String toString() {
        return "DynamicHolder[" + registry.getPath() + " / " + id + "]";
    }
}
