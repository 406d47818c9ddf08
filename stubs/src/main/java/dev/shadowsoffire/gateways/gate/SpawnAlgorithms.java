// Stand-in for Gateways' SpawnAlgorithms: named ways of placing wave entities around a gate; JSON: the algorithm's id.
package dev.shadowsoffire.gateways.gate;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mojang.serialization.Codec;

import dev.shadowsoffire.gateways.entity.GatewayEntity;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class SpawnAlgorithms {
    public static final BiMap<ResourceLocation, SpawnAlgorithm> NAMED_ALGORITHMS = HashBiMap.create();

    /** Random spots anywhere within the spawn range, at the gate's height. */
    public static final SpawnAlgorithm OPEN_FIELD = register("open_field", (level, gate, entity) -> {
        double range = gate.getGateway().rules().spawnRange();
        for (int i = 0; i < 16; i++) {
            double angle = ThreadLocalRandom.current().nextDouble(2 * Math.PI);
            if (tryAt(level, gate, entity, angle, ThreadLocalRandom.current().nextDouble(range))) {
                return true;
            }
        }
        return false;
    });

    /** Spots on a spiral from the edge of the spawn range in to the gate; the first free one is taken. */
    public static final SpawnAlgorithm INWARD_SPIRAL = register("inward_spiral", (level, gate, entity) -> {
        double range = gate.getGateway().rules().spawnRange();
        for (int i = 0; i < 32; i++) {
            if (tryAt(level, gate, entity, i * 2.4, range * (32 - i) / 32)) {
                return true;
            }
        }
        return false;
    });

    /** Written as the full id; read with or without the "gateways" namespace. */
    public static final Codec<SpawnAlgorithm> CODEC = Codec.STRING.xmap(name -> {
        SpawnAlgorithm algo = NAMED_ALGORITHMS.get(name.contains(":") ? ResourceLocation.parse(name) : GateCodecs.loc(name));
        if (algo == null) {
            throw new IllegalArgumentException("Unknown spawn algorithm: " + name);
        }
        return algo;
    }, algo -> NAMED_ALGORITHMS.inverse().get(algo).toString());

    private static SpawnAlgorithm register(String path, SpawnAlgorithm algo) {
        NAMED_ALGORITHMS.put(GateCodecs.loc(path), algo);
        return algo;
    }

    private static boolean tryAt(ServerLevel level, GatewayEntity gate, Entity entity, double angle, double distance) {
        entity.setPos(gate.getX() + Math.cos(angle) * distance, gate.getY(), gate.getZ() + Math.sin(angle) * distance);
        return level.noCollision(entity);
    }

    @FunctionalInterface
    public interface SpawnAlgorithm {
        /** Moves the entity to a free spot near the gate; false when none was found. */
        boolean place(ServerLevel level, GatewayEntity gate, Entity entity);
    }
}
