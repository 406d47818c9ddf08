package com.hp.gatewaysjs.kubejs.wrapper;

import dev.shadowsoffire.gateways.gate.BossEventSettings;

/**
 * KubeJS wrapper for BossEventSettings.
 * Provides read access to how a gateway shows its progress.
 */
public class BossSettingsWrapper {

    private final BossEventSettings settings;

    /**
     * Holds the settings as given. Every getter reads them again on each call.
     */
    public BossSettingsWrapper(BossEventSettings settings) {
        this.settings = settings;
    }

    /**
     * Get the underlying settings object.
     */
    public BossEventSettings getNative() {
        return settings;
    }

    /**
     * Get the display mode name, e.g. "BOSS_BAR" or "NAME_PLATE".
     */
    public String getMode() {
        // The enum constant's name, so renaming a constant changes the string scripts compare
        // against.
        return settings.mode().name();
    }

    /**
     * Whether the boss event darkens the sky with fog.
     */
    public boolean isFog() {
        return settings.fog();
    }

    @Override
    public String toString() {
        return "BossSettingsWrapper{mode=" + getMode() + ", fog=" + isFog() + "}";
    }
}
