// Stand-in for NeoForge's PacketDistributor: "sends" payloads server to client within one JVM. A registered payload is
// encoded with its stream codec, decoded again and the copy handed to its handler; every payload a player gets is
// kept, in order, in ServerPlayer.received.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to all players without a running server");
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.find(payload.type().id());
        if (registration == null) {
            player.received.add(payload);
            return;
        }
        deliver(player, registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T copy = registration.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        player.received.add(copy);
        // enqueueWork runs the task at once on the calling thread and returns an already completed
        // future, where NeoForge queues it for the receiving side's main thread.
        IPayloadContext context = task -> CompletableFuture.runAsync(task, Runnable::run);
        // The handler runs inside the send call, before sendToPlayer returns, rather than later on
        // a client after the packet crosses a connection.
        registration.handler().handle(copy, context);
    }
}
