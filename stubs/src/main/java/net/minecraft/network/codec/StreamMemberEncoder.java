// Stand-in for Minecraft's StreamMemberEncoder: an encoder written as (value, buffer), e.g. a payload's own write method.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
