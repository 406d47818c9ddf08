/*
 * KubeJS plugin that wires this mod into scripts. init subscribes the Gateways event bridge, and
 * registerEvents exposes the GatewaysEvents group. registerBindings puts GatewayAPI under the
 * global name Gateway. registerClasses allows script access to this mod's wrapper, binding and
 * builder packages plus a fixed list of Gateways classes.
 */
package com.hp.gatewaysjs.kubejs;

import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.kubejs.event.GatewaysEvents;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;

/**
 * GatewaysJS KubeJS插件
 */
public class GatewaysJSPlugin implements KubeJSPlugin {

    @Override
    public void init() {
        // 注册事件监听器
        GatewayEventHandler.register();
    }

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        // GROUP holds the handlers that GatewayEventHandler posts to. Registering it is what lets
        // scripts subscribe to them.
        registry.register(GatewaysEvents.GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // Scripts reach the static methods of GatewayAPI through the global Gateway name.
        bindings.add("Gateway", GatewayAPI.class);
    }

    @Override
    public void registerClasses(ClassFilter filter) {
        filter.allow("com.hp.gatewaysjs.kubejs.wrapper");
        filter.allow("com.hp.gatewaysjs.kubejs.binding");
        filter.allow("com.hp.gatewaysjs.kubejs.builder");

        // Gateways types are listed one class at a time rather than by package.
        filter.allow("dev.shadowsoffire.gateways.entity.GatewayEntity");
        filter.allow("dev.shadowsoffire.gateways.gate.Gateway");
        filter.allow("dev.shadowsoffire.gateways.gate.Wave");
        filter.allow("dev.shadowsoffire.gateways.gate.WaveEntity");
        filter.allow("dev.shadowsoffire.gateways.gate.Reward");
        filter.allow("dev.shadowsoffire.gateways.gate.GateRules");
        filter.allow("dev.shadowsoffire.gateways.gate.GatewayRegistry");
        filter.allow("dev.shadowsoffire.gateways.event.GateEvent");
    }
}
