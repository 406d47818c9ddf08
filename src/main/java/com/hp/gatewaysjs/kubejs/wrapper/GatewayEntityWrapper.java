package com.hp.gatewaysjs.kubejs.wrapper;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.Wave;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * KubeJS wrapper for GatewayEntity.
 * Provides JavaScript-friendly access to gateway portal entities.
 */
public class GatewayEntityWrapper {

    private final GatewayEntity entity;

    public GatewayEntityWrapper(GatewayEntity entity) {
        this.entity = entity;
    }

    /**
     * Get the underlying Java entity (for advanced use).
     */
    public GatewayEntity getNative() {
        return entity;
    }

    // ============ Core Gateway Info ============

    /**
     * Get the gateway ID this entity represents.
     */
    public String getGatewayId() {
        Gateway gateway = entity.getGateway();
        if (gateway != null) {
            var id = GatewayRegistry.INSTANCE.getKey(gateway);
            // Returns "unknown" when the entity has no gateway or the registry has no key for it.
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the gateway size.
     */
    public String getSize() {
        Gateway gateway = entity.getGateway();
        // Upper-case "UNKNOWN" for a missing gateway, matching the enum name style of size values.
        return gateway != null ? gateway.size().name() : "UNKNOWN";
    }

    /**
     * Get the entity UUID.
     */
    public String getUuid() {
        return entity.getUUID().toString();
    }

    /**
     * Get the entity ID.
     */
    public int getId() {
        // This is the numeric entity ID within the level; use getUuid for a stable identity.
        return entity.getId();
    }

    // ============ Position & Location ============

    /**
     * Get the entity X position.
     */
    public double getX() {
        return entity.getX();
    }

    /**
     * Get the entity Y position.
     */
    public double getY() {
        return entity.getY();
    }

    /**
     * Get the entity Z position.
     */
    public double getZ() {
        return entity.getZ();
    }

    /**
     * Get the entity block position as string (for script use).
     */
    public String getBlockPos() {
        BlockPos pos = entity.blockPosition();
        // Block coordinates joined by comma and space, for example "10, 64, -3".
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /**
     * Get the dimension/level this entity is in.
     */
    public String getDimension() {
        return entity.level().dimension().location().toString();
    }

    // ============ Wave System ============

    /**
     * Get the current wave number.
     */
    public int getWave() {
        return entity.getWave();
    }

    /**
     * Get the number of active enemies in the gate.
     */
    public int getActiveEnemies() {
        return entity.getActiveEnemies();
    }

    /**
     * Check if the gate wave is active.
     */
    public boolean isWaveActive() {
        return entity.isWaveActive();
    }

    /**
     * Get the ticks active counter.
     */
    public int getTicksActive() {
        return entity.getTicksActive();
    }

    /**
     * Get the max wave time in ticks.
     */
    public int getMaxWaveTime() {
        return entity.getMaxWaveTime();
    }

    /**
     * Get the setup time in ticks.
     */
    public int getSetupTime() {
        return entity.getSetupTime();
    }

    // ============ Completion Status ============

    /**
     * Check if the gate has been completed.
     */
    public boolean isCompleted() {
        return entity.isCompleted();
    }

    /**
     * Get the current wave definition if available.
     */
    public WaveWrapper getCurrentWave() {
        Wave wave = entity.getCurrentWave();
        // Returns null rather than an empty wrapper when no wave is current, so scripts must check
        // for null.
        return wave != null ? new WaveWrapper(wave) : null;
    }

    // ============ Summoner Info ============

    /**
     * Get the player who summoned this gate, or the closest player.
     */
    public Player getSummoner() {
        // May be the nearest player rather than the actual summoner, and may be null.
        return entity.summonerOrClosest();
    }

    /**
     * Get the summoner's name as string.
     */
    public String getSummonerName() {
        Player player = getSummoner();
        // Falls back to "Unknown" when no player is found, while getSummonerUuid returns null in
        // that case.
        return player != null ? player.getName().getString() : "Unknown";
    }

    /**
     * Get the summoner's UUID.
     */
    public String getSummonerUuid() {
        Player summoner = entity.summonerOrClosest();
        return summoner != null ? summoner.getUUID().toString() : null;
    }

    // ============ Actions ============

    /**
     * Spawn an item near the gate.
     * @param item The item ID (e.g., "minecraft:diamond")
     * @param amount How many to spawn
     */
    public void spawnItem(String item, int amount) {
        // Item spawning only happens on a server level; elsewhere the call does nothing.
        if (entity.level() instanceof net.minecraft.server.level.ServerLevel) {
            // The count is applied after creating the stack, so amount decides the final size; a
            // malformed ID makes parse throw.
            net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(item))
            );
            stack.setCount(amount);
            // Delegates placement to the entity's own spawnItem, unlike
            // WaveEndedEventJS.addReward, which drops at one block above.
            entity.spawnItem(stack);
        }
    }

    /**
     * Spawn a reward item as completion item.
     * @param item The item ID
     * @param amount How many to spawn
     */
    public void spawnCompletionItem(String item, int amount) {
        if (entity.level() instanceof net.minecraft.server.level.ServerLevel) {
            net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(item))
            );
            stack.setCount(amount);
            // Uses the entity's completion-item path instead of spawnItem; otherwise identical to
            // spawnItem.
            entity.spawnCompletionItem(stack);
        }
    }

    /**
     * Play a sound at the gate location.
     * @param soundId The sound ID (e.g., "minecraft:entity.player.levelup")
     */
    public void playSound(String soundId) {
        // Sound is played only from a server level, with a null player so every nearby listener
        // hears it.
        if (entity.level() instanceof net.minecraft.server.level.ServerLevel) {
            var sound = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(
                net.minecraft.resources.ResourceLocation.parse(soundId)
            );
            if (sound == null) {
                throw new IllegalArgumentException("Unknown sound event: " + soundId);
            }
            // Fixed at the hostile sound category with volume and pitch both 1.0.
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.0f);
        }
    }

    /**
     * Spawn particles around the gate.
     * Simplified version that just spawns a particle at the gate's vertical center.
     */
    public void spawnParticles() {
        // Places the particle halfway up the bounding box; a 2-block-tall gate at y 64 gives y 65.
        // No server-side check is made here.
        entity.spawnParticle(entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(), 
            dev.shadowsoffire.gateways.payloads.ParticlePayload.EffectType.SPAWNED);
    }

    // ============ Level Access ============

    /**
     * Get the level containing this entity.
     */
    public Level getLevel() {
        return entity.level();
    }

    /**
     * Get the server level if this is a server-side entity.
     */
    public ServerLevel getServerLevel() {
        // Returns null on the client side instead of throwing.
        return entity.level() instanceof ServerLevel ? (ServerLevel) entity.level() : null;
    }

    // ============ Teleport ============

    /**
     * Teleport the gate to new coordinates.
     */
    public void teleport(double x, double y, double z) {
        // Only sets the position; no level or server check is made.
        entity.setPos(x, y, z);
    }

    // ============ Entity Manipulation ============

    /**
     * Set the custom name of the gate entity.
     */
    public void setCustomName(String name) {
        // The name is a literal component, so it is shown as given and not translated.
        entity.setCustomName(net.minecraft.network.chat.Component.literal(name));
    }

    /**
     * Get the custom name if set.
     */
    public String getCustomName() {
        return entity.getCustomName() != null ? entity.getCustomName().getString() : null;
    }

    /**
     * Check if the entity is still valid/alive.
     */
    public boolean isValid() {
        return entity.isValid();
    }

    /**
     * Destroy the gate entity.
     */
    public void discard() {
        // Removes with reason DISCARDED, which does not go through a death.
        entity.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
    }

    /**
     * Convert to GatewayWrapper for advanced usage.
     */
    public GatewayWrapper getGateway() {
        Gateway gateway = entity.getGateway();
        // Null when the entity has no gateway, so scripts must check before use.
        return gateway != null ? new GatewayWrapper(gateway) : null;
    }

    @Override
    public String toString() {
        // Builds the string from the live getters, so it reflects current wave, enemy count and
        // position.
        return "GatewayEntityWrapper{id=" + getGatewayId() + ", wave=" + getWave() + 
               ", enemies=" + getActiveEnemies() + ", pos=" + getBlockPos() + "}";
    }
}
