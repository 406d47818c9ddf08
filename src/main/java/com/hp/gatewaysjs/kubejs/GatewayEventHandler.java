/*
 * Bridges Gateways' gate events on the NeoForge bus to KubeJS. Each static handler wraps the
 * native event in its JS event object and posts it to the matching GatewaysEvents handler. The
 * wrapper is built only when scripts have registered listeners for that event. On gate open and on
 * every wave start, the handler first sets the gateway entity's custom name from
 * DynamicGatewayManager for that gate's id, before scripts see the event.
 */
package com.hp.gatewaysjs.kubejs;

import com.hp.gatewaysjs.kubejs.event.GateCompletedEventJS;
import com.hp.gatewaysjs.kubejs.event.GateFailedEventJS;
import com.hp.gatewaysjs.kubejs.event.GateOpenedEventJS;
import com.hp.gatewaysjs.kubejs.event.GatewaysEvents;
import com.hp.gatewaysjs.kubejs.event.WaveEndedEventJS;
import com.hp.gatewaysjs.kubejs.event.WaveEntitySpawnedEventJS;
import com.hp.gatewaysjs.kubejs.event.WaveStartedEventJS;
import com.hp.gatewaysjs.mixin.GatewayEntityAccessor;
import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Gateway事件处理器
 * 监听Gateways事件并触发KubeJS事件
 */
public class GatewayEventHandler {

    /**
     * 注册事件监听器
     */
    public static void register() {
        // Registering the Class object rather than an instance subscribes only static
        // @SubscribeEvent methods, which is why every handler here is static.
        NeoForge.EVENT_BUS.register(GatewayEventHandler.class);
    }

    @SubscribeEvent
    public static void onGateOpened(GateEvent.Opened event) {
        // 应用动态Gateway名称
        applyDynamicDisplayName(event.getEntity());
        
        if (GatewaysEvents.OPENED.hasListeners()) {
            GatewaysEvents.OPENED.post(new GateOpenedEventJS(event));
        }
    }

    @SubscribeEvent
    public static void onGateCompleted(GateEvent.Completed event) {
        if (GatewaysEvents.COMPLETED.hasListeners()) {
            GatewaysEvents.COMPLETED.post(new GateCompletedEventJS(event));
        }
    }

    @SubscribeEvent
    public static void onGateFailed(GateEvent.Failed event) {
        if (GatewaysEvents.FAILED.hasListeners()) {
            GatewaysEvents.FAILED.post(new GateFailedEventJS(event));
        }
    }

    @SubscribeEvent
    public static void onWaveStarted(GateEvent.WaveStarted event) {
        // 应用动态Gateway名称（Wave开始时也要检查）
        applyDynamicDisplayName(event.getEntity());
        
        if (GatewaysEvents.WAVE_STARTED.hasListeners()) {
            GatewaysEvents.WAVE_STARTED.post(new WaveStartedEventJS(event));
        }
    }

    @SubscribeEvent
    public static void onWaveEnded(GateEvent.WaveEnd event) {
        if (GatewaysEvents.WAVE_ENDED.hasListeners()) {
            GatewaysEvents.WAVE_ENDED.post(new WaveEndedEventJS(event));
        }
    }

    @SubscribeEvent
    public static void onWaveEntitySpawned(GateEvent.WaveEntitySpawned event) {
        if (GatewaysEvents.WAVE_ENTITY_SPAWNED.hasListeners()) {
            GatewaysEvents.WAVE_ENTITY_SPAWNED.post(new WaveEntitySpawnedEventJS(event));
        }
    }
    
    /**
     * 应用动态Gateway名称到实体
     */
    private static void applyDynamicDisplayName(GatewayEntity entity) {
        // 通过Accessor获取Gateway对象
        ResourceLocation gatewayId = ((GatewayEntityAccessor) entity).getGate().getId();
        String dynamicName = DynamicGatewayManager.getDisplayName(gatewayId);
        
        // A null or empty result means there is no dynamic name, and any existing custom name is
        // left as it is rather than cleared.
        if (dynamicName != null && !dynamicName.isEmpty()) {
            // 设置自定义名称
            Component customName = Component.literal(dynamicName);
            entity.setCustomName(customName);
        }
    }
}
