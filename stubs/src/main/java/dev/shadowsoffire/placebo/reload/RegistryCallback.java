// Stand-in for Placebo's RegistryCallback: hooks run at the start and end of a registry reload.
package dev.shadowsoffire.placebo.reload;

import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.function.Consumer;

public interface RegistryCallback<R extends CodecProvider<? super R>> {
    /** Before the old entries are dropped. */
    void beginReload(DynamicRegistry<R> registry);

    /** After the new entries are installed and the holders rebound. */
    void onReload(DynamicRegistry<R> registry);

    static <R extends CodecProvider<? super R>> RegistryCallback<R> reloadOnly(Consumer<DynamicRegistry<R>> onReload) {
        return new RegistryCallback<>() {
            @Override
            public void beginReload(DynamicRegistry<R> registry) {
                // only the end of a reload is of interest
            }

            @Override
            public void onReload(DynamicRegistry<R> registry) {
                onReload.accept(registry);
            }
        };
    }
}
