/*
 * Mod entry point. The constructor receives the mod event bus and registers the network packets on
 * it. It then hooks four server and player lifecycle handlers of DynamicGatewayManager onto the
 * game-wide NeoForge bus. The shared logger is exposed so that other classes, such as the
 * Apotheosis compat helpers, write to this one logger.
 */
package com.hp.gatewaysjs;

import com.hp.gatewaysjs.network.GatewaysJSNetwork;
import com.hp.gatewaysjs.util.DynamicGatewayManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * GatewaysJS 主类
 * Gateway 的 KubeJS 联动附属模组
 */
@Mod(Gatewaysjs.MODID)
public class Gatewaysjs {
    public static final String MODID = "gatewaysjs";

    private static final Logger LOGGER = LogUtils.getLogger();

    public Gatewaysjs(IEventBus modEventBus) {
        // 注册网络数据包
        GatewaysJSNetwork.register(modEventBus);

        // 注册事件监听器
        NeoForge.EVENT_BUS.addListener(DynamicGatewayManager::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(DynamicGatewayManager::onServerStarted);
        NeoForge.EVENT_BUS.addListener(DynamicGatewayManager::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(DynamicGatewayManager::onServerStopped);
        
        LOGGER.info("GatewaysJS 加载完成 - Gateway与KubeJS联动附属");
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
