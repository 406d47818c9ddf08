package com.hp.gatewaysjs.kubejs.wrapper;

import dev.shadowsoffire.gateways.gate.Wave;

/**
 * KubeJS wrapper for Wave object.
 * Provides access to wave data.
 */
public class WaveWrapper {

    private final Wave wave;

    public WaveWrapper(Wave wave) {
        this.wave = wave;
    }

    /**
     * Get the underlying wave object.
     */
    public Wave getNative() {
        return wave;
    }

    /**
     * Get maximum wave time in ticks.
     */
    public int getMaxWaveTime() {
        return wave.maxWaveTime();
    }

    /**
     * Get setup time in ticks.
     */
    public int getSetupTime() {
        return wave.setupTime();
    }

    /**
     * Get the number of entity types in this wave.
     */
    public int getEntityCount() {
        // Counts wave entity entries, not individual mobs; see getEntityCounts for per-entry
        // counts.
        return wave.entities().size();
    }

    /**
     * Get the number of rewards.
     */
    public int getRewardCount() {
        return wave.rewards().size();
    }

    /**
     * Get the number of modifiers.
     */
    public int getModifierCount() {
        return wave.modifiers().size();
    }

    /**
     * Get entity types as list of strings.
     */
    public java.util.List<String> getEntityTypes() {
        java.util.List<String> types = new java.util.ArrayList<>();
        for (var entity : wave.entities()) {
            // Only standard wave entities have a readable description; any other kind is listed as
            // "unknown", keeping one entry per wave entity.
            if (entity instanceof dev.shadowsoffire.gateways.gate.StandardWaveEntity) {
                var standard = (dev.shadowsoffire.gateways.gate.StandardWaveEntity) entity;
                // Uses the description's display string, which may be localized text rather than a
                // registry ID.
                types.add(standard.getDescription().getString());
            } else {
                types.add("unknown");
            }
        }
        return types;
    }

    /**
     * Get entity counts as list.
     */
    public java.util.List<Integer> getEntityCounts() {
        java.util.List<Integer> counts = new java.util.ArrayList<>();
        // Indexes line up with getEntityTypes, since both iterate wave.entities in the same order.
        for (var entity : wave.entities()) {
            counts.add(entity.getCount());
        }
        return counts;
    }

    @Override
    public String toString() {
        return "WaveWrapper{maxWaveTime=" + getMaxWaveTime() + 
               ", setupTime=" + getSetupTime() + 
               ", entities=" + getEntityCount() + 
               ", rewards=" + getRewardCount() + "}";
    }
}
