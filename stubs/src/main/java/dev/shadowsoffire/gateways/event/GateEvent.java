// Stand-in for Gateways' GateEvent: the gate's events posted on NeoForge.EVENT_BUS (opened, waves, completion, failure).
package dev.shadowsoffire.gateways.event;

import dev.shadowsoffire.gateways.entity.GatewayEntity;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class GateEvent extends Event {
    private final GatewayEntity entity;

    protected GateEvent(GatewayEntity entity) {
        this.entity = entity;
    }

    public GatewayEntity getEntity() {
        return entity;
    }

    public static class Opened extends GateEvent {
        public Opened(GatewayEntity entity) {
            super(entity);
        }
    }

    public static class Completed extends GateEvent {
        public Completed(GatewayEntity entity) {
            super(entity);
        }
    }

    public static class Failed extends GateEvent {
        public Failed(GatewayEntity entity) {
            super(entity);
        }
    }

    public static class WaveStarted extends GateEvent {
        public WaveStarted(GatewayEntity entity) {
            super(entity);
        }
    }

    public static class WaveEnd extends GateEvent {
        public WaveEnd(GatewayEntity entity) {
            super(entity);
        }
    }

    public static class WaveEntitySpawned extends GateEvent {
        private final LivingEntity waveEntity;

        public WaveEntitySpawned(GatewayEntity entity, LivingEntity waveEntity) {
            super(entity);
            this.waveEntity = waveEntity;
        }

        public LivingEntity getWaveEntity() {
            return waveEntity;
        }
    }
}
