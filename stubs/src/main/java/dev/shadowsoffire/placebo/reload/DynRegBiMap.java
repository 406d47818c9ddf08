// Stand-in for Placebo's DynRegBiMap: the mutable, insertion-ordered BiMap behind a dynamic registry.
package dev.shadowsoffire.placebo.reload;

import com.google.common.collect.BiMap;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.HashBiMap;

import java.util.Set;

public class DynRegBiMap<K, V> extends ForwardingMap<K, V> implements BiMap<K, V> {
    private final BiMap<K, V> delegate = HashBiMap.create();

    @Override
    protected BiMap<K, V> delegate() {
        return delegate;
    }

    @Override
    public V forcePut(K key, V value) {
        return delegate.forcePut(key, value);
    }

    @Override
    public BiMap<V, K> inverse() {
        return delegate.inverse();
    }

    @Override
    public Set<V> values() {
        return delegate.values();
    }
}
