// Stand-in for Placebo's RegistryCallback: a hook run at the end of a registry reload.
package dev.shadowsoffire.placebo.reload;

import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.function.Consumer;

public interface RegistryCallback<R extends CodecProvider<? super R>> {
    /** After the new entries are installed and the holders rebound. */
    void onReload(DynamicRegistry<R> registry);

    static <R extends CodecProvider<? super R>> RegistryCallback<R> reloadOnly(Consumer<DynamicRegistry<R>> onReload) {
        return onReload::accept;
    }
}
