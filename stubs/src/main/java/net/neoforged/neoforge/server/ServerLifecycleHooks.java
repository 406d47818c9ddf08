// Stand-in for NeoForge's ServerLifecycleHooks: the server that is running now, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by the server as it starts (its own instance) and after it stops (null). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
