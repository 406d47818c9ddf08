package com.hp.gatewaysjs.kubejs.event;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

/**
 * The GatewaysEvents group scripts listen on, for example GatewaysEvents.opened(event => ...).
 * GatewayEventHandler posts to these handlers from the matching Gateways events.
 */
public interface GatewaysEvents {
    /**
     * The group name is the global scripts use. Renaming it breaks every script listening on it.
     */
    EventGroup GROUP = EventGroup.of("GatewaysEvents");

    /**
     * Server handlers: only server scripts can listen. Each name string is the method scripts
     * call, for example GatewaysEvents.waveStarted.
     */
    EventHandler OPENED = GROUP.server("opened", () -> GateOpenedEventJS.class);
    EventHandler COMPLETED = GROUP.server("completed", () -> GateCompletedEventJS.class);
    EventHandler FAILED = GROUP.server("failed", () -> GateFailedEventJS.class);
    EventHandler WAVE_STARTED = GROUP.server("waveStarted", () -> WaveStartedEventJS.class);
    EventHandler WAVE_ENDED = GROUP.server("waveEnded", () -> WaveEndedEventJS.class);
    EventHandler WAVE_ENTITY_SPAWNED = GROUP.server("waveEntitySpawned", () -> WaveEntitySpawnedEventJS.class);
}
