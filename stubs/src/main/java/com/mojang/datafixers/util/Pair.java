// Stand-in for Mojang DFU's Pair: a decoded value and what is left of the input (not kept: nothing reads it).
package com.mojang.datafixers.util;

public final class Pair<F, S> {
    private final F first;

    private Pair(F first) {
        this.first = first;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        // Unlike DFU's Pair, the second value is dropped.
        return new Pair<>(first);
    }

    public F getFirst() {
        return first;
    }
}
