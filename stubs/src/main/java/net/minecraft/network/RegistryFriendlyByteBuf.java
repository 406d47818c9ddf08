// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are encoded into (no registry access needed here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
