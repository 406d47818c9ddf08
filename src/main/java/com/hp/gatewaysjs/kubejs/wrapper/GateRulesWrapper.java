package com.hp.gatewaysjs.kubejs.wrapper;

import dev.shadowsoffire.gateways.gate.GateRules;

/**
 * KubeJS wrapper for GateRules.
 * Provides read access to a gateway's rules.
 */
public class GateRulesWrapper {

    private final GateRules rules;

    /**
     * Holds the rules as given. Each getter returns the record's value unchanged, with no defaults
     * or range checks applied here.
     */
    public GateRulesWrapper(GateRules rules) {
        this.rules = rules;
    }

    /**
     * Get the underlying rules object.
     */
    public GateRules getNative() {
        return rules;
    }

    /**
     * Get the distance from the gate within which wave entities spawn.
     */
    public double getSpawnRange() {
        return rules.spawnRange();
    }

    /**
     * Get the distance wave entities may move from the gate.
     */
    public double getLeashRange() {
        return rules.leashRange();
    }

    /**
     * Whether wave entities may be discarded.
     */
    public boolean isAllowDiscarding() {
        return rules.allowDiscarding();
    }

    /**
     * Whether wave entities may change dimension.
     */
    public boolean isAllowDimChange() {
        return rules.allowDimChange();
    }

    /**
     * Whether wave entities take damage only from players.
     */
    public boolean isPlayerDamageOnly() {
        return rules.playerDamageOnly();
    }

    /**
     * Whether wave entities are removed when the gate fails.
     */
    public boolean isRemoveOnFailure() {
        return rules.removeOnFailure();
    }

    /**
     * Whether the gate fails when an entity leaves the leash range.
     */
    public boolean isFailOnOutOfBounds() {
        return rules.failOnOutOfBounds();
    }

    /**
     * Get the spacing between spawned entities.
     */
    public double getSpacing() {
        return rules.spacing();
    }

    /**
     * Get the follow range boost given to wave entities.
     */
    public double getFollowRangeBoost() {
        return rules.followRangeBoost();
    }

    /**
     * Get the default equipment drop chance of wave entities.
     */
    public float getDefaultDropChance() {
        return rules.defaultDropChance();
    }

    /**
     * Whether a player must be near the gate for it to run.
     */
    public boolean isRequiresNearbyPlayer() {
        return rules.requiresNearbyPlayer();
    }

    /**
     * Get the number of lives of the gate.
     */
    public int getLives() {
        return rules.lives();
    }

    @Override
    public String toString() {
        // Shows only spawn range, leash range and lives. The other rules are read through their
        // getters.
        return "GateRulesWrapper{spawnRange=" + getSpawnRange() +
               ", leashRange=" + getLeashRange() +
               ", lives=" + getLives() + "}";
    }
}
