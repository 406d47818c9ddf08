// Stand-in for Minecraft's ClientLevel: a client-side level (no server, no players of its own here).
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(Level.OVERWORLD);
    }

    @Override
    public List<? extends Player> players() {
        return List.of();
    }
}
