// Stand-in for Minecraft's ServerLevel: a server-side level with the server's players in it and, for the overworld,
// the world's saved data storage.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /**
     * The nearest player within distance (a negative distance means any), or null. There are no game modes here,
     * so the creative flag selects nothing.
     */
    public ServerPlayer getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : players()) {
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            double d2 = dx * dx + dy * dy + dz * dz;
            if ((distance < 0 || d2 < distance * distance) && d2 < best) {
                best = d2;
                nearest = player;
            }
        }
        return nearest;
    }
}
