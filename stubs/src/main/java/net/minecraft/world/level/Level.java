// Stand-in for Minecraft's Level: one dimension holding its entities, the solid blocks a host places (for collision)
// and a record of the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> solidBlocks = new HashSet<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Adds an entity of this level; false when it is removed or already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this) {
            throw new IllegalArgumentException("Entity " + entity + " belongs to another level");
        }
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    public void setBlock(BlockPos pos, boolean solid) {
        if (solid) {
            solidBlocks.add(pos);
        } else {
            solidBlocks.remove(pos);
        }
    }

    /** True when the entity's box, at its position, overlaps no solid block. */
    public boolean noCollision(Entity entity) {
        double halfWidth = entity.getBbWidth() / 2.0;
        double minX = entity.getX() - halfWidth, maxX = entity.getX() + halfWidth;
        double minY = entity.getY(), maxY = entity.getY() + entity.getBbHeight();
        double minZ = entity.getZ() - halfWidth, maxZ = entity.getZ() + halfWidth;
        // Every solid block counts as a full cube here, whereas Minecraft tests each block's
        // collision shape and the world border.
        for (BlockPos pos : solidBlocks) {
            if (pos.getX() < maxX && pos.getX() + 1 > minX && pos.getY() < maxY && pos.getY() + 1 > minY
                    && pos.getZ() < maxZ && pos.getZ() + 1 > minZ) {
                return false;
            }
        }
        return true;
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Objects.requireNonNull(sound, "sound");
        // Position, source, volume, pitch and the excluded player are ignored, and the sound is
        // only recorded, whereas Minecraft plays it to nearby players.
        playedSounds.add(new PlayedSound(sound));
    }

    public List<PlayedSound> getPlayedSounds() {
        return Collections.unmodifiableList(playedSounds);
    }

    public abstract List<? extends Player> players();

    public record PlayedSound(SoundEvent sound) {
    }
}
