// Stand-in for Gateways' GateRules: the rules a gate and its wave entities follow; every JSON key is optional.
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

public record GateRules(double spawnRange, double leashRange, boolean allowDiscarding, boolean allowDimChange,
        boolean playerDamageOnly, boolean removeOnFailure, boolean failOnOutOfBounds, double spacing,
        double followRangeBoost, float defaultDropChance, boolean requiresNearbyPlayer, int lives) {

    public static final GateRules DEFAULT = new GateRules(8, 32, false, false, false, true, true, 0, 100, 0, true, 1);

    public static final Codec<GateRules> CODEC = RecordCodecs.of(
            a -> new GateRules(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5), a.get(6), a.get(7), a.get(8),
                    a.get(9), a.get(10), a.get(11)),
            RecordCodecs.field("spawn_range", Codec.DOUBLE, GateRules::spawnRange, DEFAULT.spawnRange),
            RecordCodecs.field("leash_range", Codec.DOUBLE, GateRules::leashRange, DEFAULT.leashRange),
            RecordCodecs.field("allow_discarding", Codec.BOOL, GateRules::allowDiscarding, DEFAULT.allowDiscarding),
            RecordCodecs.field("allow_dim_change", Codec.BOOL, GateRules::allowDimChange, DEFAULT.allowDimChange),
            RecordCodecs.field("player_damage_only", Codec.BOOL, GateRules::playerDamageOnly, DEFAULT.playerDamageOnly),
            RecordCodecs.field("remove_on_failure", Codec.BOOL, GateRules::removeOnFailure, DEFAULT.removeOnFailure),
            RecordCodecs.field("fail_on_out_of_bounds", Codec.BOOL, GateRules::failOnOutOfBounds, DEFAULT.failOnOutOfBounds),
            RecordCodecs.field("spacing", Codec.DOUBLE, GateRules::spacing, DEFAULT.spacing),
            RecordCodecs.field("follow_range_boost", Codec.DOUBLE, GateRules::followRangeBoost, DEFAULT.followRangeBoost),
            RecordCodecs.field("default_drop_chance", Codec.FLOAT, GateRules::defaultDropChance, DEFAULT.defaultDropChance),
            RecordCodecs.field("requires_nearby_player", Codec.BOOL, GateRules::requiresNearbyPlayer, DEFAULT.requiresNearbyPlayer),
            RecordCodecs.field("lives", Codec.INT, GateRules::lives, DEFAULT.lives));
}
