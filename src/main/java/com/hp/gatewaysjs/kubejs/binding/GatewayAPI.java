package com.hp.gatewaysjs.kubejs.binding;

import com.hp.gatewaysjs.Gatewaysjs;
import com.hp.gatewaysjs.kubejs.builder.GatewayBuilder;
import com.hp.gatewaysjs.kubejs.wrapper.GatewayWrapper;
import com.hp.gatewaysjs.util.BossBarRenderConfig;
import com.hp.gatewaysjs.util.DynamicGatewayManager;
import com.hp.gatewaysjs.util.GatewayCustomTextureManager;
import com.hp.gatewaysjs.util.GatewayRenderData;
import com.hp.gatewaysjs.util.RegistryHelper;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.endless.EndlessGateway;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;
import dev.shadowsoffire.gateways.item.GatePearlItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface GatewayAPI {

    /**
     * 获取所有传送门 ID
     * @return 传送门 ID 列表
     */
    static List<String> getAllGatewayIds() {
        List<String> ids = new ArrayList<>();

        // 按大小和 ID 排序
        GatewayRegistry.INSTANCE.getValues().stream()
            .sorted(Comparator
                .comparing(Gateway::size)
                .thenComparing(g -> GatewayRegistry.INSTANCE.getKey(g).toString()))
            .forEach(gate -> {
                ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
                ids.add(id != null ? id.toString() : "unknown");
            });

        return ids;
    }

    /**
     * 获取所有传送门 ID（支持不同的排序方式）
     * @param sortBy 排序方式: "size" (按大小), "id" (按 ID), "none" (不排序)
     * @return 传送门 ID 列表
     */
    static List<String> getAllGatewayIds(String sortBy) {
        List<Gateway> gates = new ArrayList<>(GatewayRegistry.INSTANCE.getValues());

        // The match ignores case, but a null sortBy throws here. Any value that is not recognised
        // leaves the registry's own order unchanged.
        switch (sortBy.toLowerCase()) {
            case "size":
                gates.sort(Comparator.comparing(Gateway::size));
                break;
            case "id":
                // Ids are compared as plain strings, so "a:z" sorts before "b:a", because the
                // namespace is compared first.
                gates.sort(Comparator.comparing(g -> GatewayRegistry.INSTANCE.getKey(g).toString()));
                break;
            case "none":
            default:
                // 不排序
                break;
        }

        List<String> ids = new ArrayList<>();
        for (Gateway gate : gates) {
            ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
            ids.add(id != null ? id.toString() : "unknown");
        }

        return ids;
    }

    /**
     * 检查传送门是否存在
     * @param gatewayId 传送门 ID
     * @return 是否存在
     */
    static boolean exists(String gatewayId) {
        try {
            ResourceLocation loc = ResourceLocation.parse(gatewayId);
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(loc);
            // A holder can be obtained even for an id with nothing registered, so binding is what
            // decides whether the gateway exists.
            return holder.isBound();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取传送门
     * @param gatewayId 传送门 ID
     * @return 传送门包装器，如果不存在则返回 null
     */
    static GatewayWrapper getGateway(String gatewayId) {
        try {
            ResourceLocation loc = ResourceLocation.parse(gatewayId);
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(loc);

            if (!holder.isBound()) {
                return null;
            }

            return new GatewayWrapper(holder.get());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取传送门类型
     * @param gatewayId 传送门 ID
     * @return 传送门类型字符串
     */
    static String getGatewayType(String gatewayId) {
        try {
            ResourceLocation loc = ResourceLocation.parse(gatewayId);
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(loc);

            if (!holder.isBound()) {
                return "unknown";
            }

            Gateway gate = holder.get();
            if (gate instanceof NormalGateway) {
                return "normal";
            } else if (gate instanceof EndlessGateway) {
                return "endless";
            }

            return "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * 在指定位置创建传送门
     * @param level 世界
     * @param gatewayId 传送门 ID
     * @param x X 坐标
     * @param y Y 坐标
     * @param z Z 坐标
     * @param player 玩家（可为 null）
     * @return 是否创建成功
     */
    static boolean createGateway(Level level, String gatewayId, double x, double y, double z, Player player) {
        // Only a ServerLevel can spawn the entity and look up nearby players, so any other level,
        // such as a client level, returns false before the id is even parsed.
        if (!(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return false;
        }

        try {
            ResourceLocation loc = ResourceLocation.parse(gatewayId);
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(loc);

            if (!holder.isBound()) {
                return false;
            }

            Gateway gate = holder.get();

            // 确定传送门所属玩家（优先使用传入或附近 50 格内的真实玩家，仅在找不到玩家时才用 fake player）
            net.minecraft.world.entity.player.Player entityOwner = player;
            if (entityOwner == null) {
                entityOwner = serverLevel.getNearestPlayer(x, y, z, 50.0, false);
                if (entityOwner == null) {
                    entityOwner = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(serverLevel);
                }
            }

            // 创建传送门实体
            GatewayEntity entity = gate.createEntity(level, entityOwner);

            entity.setPos(x, y, z);

            // 尝试避开碰撞：最多向上移动 4 个单位
            for (int yAdjust = 0; yAdjust < 4 && !level.noCollision(entity); yAdjust++) {
                entity.setPos(entity.getX(), entity.getY() + 1.0, entity.getZ());
            }

            // 检查是否还有碰撞
            if (!level.noCollision(entity)) {
                return false;
            }

            // 添加到世界并触发创建事件
            level.addFreshEntity(entity);
            entity.onGateCreated();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 在指定位置创建传送门（使用 BlockPos）
     * @param level 世界
     * @param gatewayId 传送门 ID
     * @param pos 方块位置
     * @param player 玩家（可为 null）
     * @return 是否创建成功
     */
    static boolean createGatewayAtPos(Level level, String gatewayId, BlockPos pos, Player player) {
        // The x and z coordinates are moved to the block centre, while y stays on the block's
        // bottom face. Example: pos (10, 64, -3) becomes (10.5, 64.0, -2.5).
        return createGateway(level, gatewayId, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player);
    }

    /**
     * 创建传送门珍珠物品
     * @param gatewayId 传送门 ID
     * @return 珍珠物品栈
     */
    static ItemStack createPearlItem(String gatewayId) {
        try {
            ResourceLocation loc = ResourceLocation.parse(gatewayId);
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(loc);

            if (!holder.isBound()) {
                return ItemStack.EMPTY;
            }

            ItemStack stack = new ItemStack(GatewayObjects.GATE_PEARL);
            // The pearl stores the holder itself rather than the resolved gateway.
            GatePearlItem.setGate(stack, holder);
            return stack;
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * 获取传送门数量
     * @return 总数
     */
    static int getGatewayCount() {
        return GatewayRegistry.INSTANCE.getValues().size();
    }

    /**
     * 获取所有普通传送门 ID
     * @return 普通传送门 ID 列表
     */
    static List<String> getNormalGatewayIds() {
        List<String> ids = new ArrayList<>();

        for (Gateway gate : GatewayRegistry.INSTANCE.getValues()) {
            if (gate instanceof NormalGateway) {
                ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
                ids.add(id != null ? id.toString() : "unknown");
            }
        }

        return ids;
    }

    /**
     * 获取所有无尽传送门 ID
     * @return 无尽传送门 ID 列表
     */
    static List<String> getEndlessGatewayIds() {
        List<String> ids = new ArrayList<>();

        for (Gateway gate : GatewayRegistry.INSTANCE.getValues()) {
            if (gate instanceof EndlessGateway) {
                ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
                ids.add(id != null ? id.toString() : "unknown");
            }
        }

        return ids;
    }

    /**
     * 获取指定大小的传送门 ID
     * @param size 大小字符串（Gateway.Size 枚举名，不区分大小写）
     * @return 该大小的传送门 ID 列表
     */
    static List<String> getGatewaysBySize(String size) {
        List<String> ids = new ArrayList<>();

        Gateway.Size targetSize;
        // valueOf needs the exact enum constant name once it is upper-cased. A name that is null
        // or unknown returns an empty list instead of throwing.
        try {
            targetSize = Gateway.Size.valueOf(size.toUpperCase());
        } catch (Exception e) {
            return ids;
        }

        for (Gateway gate : GatewayRegistry.INSTANCE.getValues()) {
            if (gate.size() == targetSize) {
                ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
                ids.add(id != null ? id.toString() : "unknown");
            }
        }

        return ids;
    }

    /**
     * 获取 GatewayBuilder，用于动态创建传送门
     * @param id 传送门 ID
     * @return GatewayBuilder 实例
     */
    static GatewayBuilder builder(String id) {
        return GatewayBuilder.create(id);
    }

    /**
     * 获取自定义 GatewayBuilder
     * @param id 传送门 ID
     * @return GatewayBuilder 实例
     */
    static GatewayBuilder customBuilder(String id) {
        return GatewayBuilder.custom(id);
    }

    /**
     * 创建无尽传送门构建器
     * @param id 传送门 ID
     * @return GatewayBuilder 实例（已设置为无尽传送门）
     */
    static GatewayBuilder endlessBuilder(String id) {
        return GatewayBuilder.custom(id).asEndlessGateway();
    }

    /**
     * 创建 Apotheosis 层级传送门构建器
     * @param id 传送门 ID
     * @param tierId Apotheosis 层级 ID
     * @return GatewayBuilder 实例（已设置为 Apotheosis 层级传送门）
     */
    static GatewayBuilder apotheosisTieredBuilder(String id, String tierId) {
        return GatewayBuilder.custom(id).asApotheosisTieredGateway(tierId);
    }

    /**
     * 通过 JSON 字符串动态注册一个传送门
     * @param id 传送门 ID (例如, "starlight:my_portal")
     * @param gatewayJson 传送门的完整 JSON 定义
     * @return 是否注册成功
     */
    static boolean registerJson(String id, String gatewayJson) {
        ResourceLocation loc = ResourceLocation.parse(id);
        try {
            Gateway gateway = RegistryHelper.decodeFromJson(GatewayRegistry.INSTANCE, gatewayJson);
            return DynamicGatewayManager.register(loc, gateway);
        } catch (RuntimeException exception) {
            Gatewaysjs.getLogger().error("Skipping dynamic gateway {} because its JSON definition is invalid.", loc, exception);
            return false;
        }
    }

    /**
     * 通过 JSON 字符串动态注册一个带显示名称的传送门
     * @param id 传送门 ID (例如, "starlight:my_portal")
     * @param gatewayJson 传送门的完整 JSON 定义
     * @param displayName 传送门显示名称 (例如, "§b星辉传送门")
     * @return 是否注册成功
     */
    static boolean registerJson(String id, String gatewayJson, String displayName) {
        ResourceLocation loc = ResourceLocation.parse(id);
        try {
            Gateway gateway = RegistryHelper.decodeFromJson(GatewayRegistry.INSTANCE, gatewayJson);
            return DynamicGatewayManager.register(loc, gateway, displayName);
        } catch (RuntimeException exception) {
            Gatewaysjs.getLogger().error("Skipping dynamic gateway {} because its JSON definition is invalid.", loc, exception);
            return false;
        }
    }

    /**
     * 隐藏已注册传送门的创造模式物品栏中的珍珠物品
     * @param gatewayId 传送门 ID (例如, "starlight:my_portal")
     */
    static void hidePearlInCreativeTab(String gatewayId) {
        DynamicGatewayManager.setPearlHiddenInCreativeTab(ResourceLocation.parse(gatewayId), true);
    }

    /**
     * 显示已注册传送门的创造模式物品栏中的珍珠物品
     * @param gatewayId 传送门 ID (例如, "starlight:my_portal")
     */
    static void showPearlInCreativeTab(String gatewayId) {
        DynamicGatewayManager.setPearlHiddenInCreativeTab(ResourceLocation.parse(gatewayId), false);
    }

    /**
     * 为传送门实体设置自定义纹理
     * @param gatewayId 传送门 ID (例如, "kubejs:my_portal")
     * @param texturePath 纹理路径 (例如, "kubejs:textures/entity/my_portal.png")
     */
    static void setEntityTexture(String gatewayId, String texturePath) {
        ResourceLocation id = ResourceLocation.parse(gatewayId);
        ResourceLocation tex = ResourceLocation.parse(texturePath);

        // A gateway with no previous render data gets a null boss bar config, so only the entity
        // texture is customised.
        GatewayRenderData renderData = GatewayCustomTextureManager.INSTANCE.getTextureData(id);
        if (renderData != null) {
            // 更新现有数据的实体纹理
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(
                    tex,
                    renderData.getBossBarConfig()
                )
            );
        } else {
            // 创建新的渲染数据
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(tex, null)
            );
        }
    }

    /**
     * 为传送门的 Boss 条设置自定义纹理
     * @param gatewayId 传送门 ID (例如, "kubejs:my_portal")
     * @param texturePath 背景纹理路径 (例如, "kubejs:textures/gui/boss_bar.png")
     */
    static void setBossBarTexture(String gatewayId, String texturePath) {
        ResourceLocation id = ResourceLocation.parse(gatewayId);

        BossBarRenderConfig config = new BossBarRenderConfig(
            ResourceLocation.parse(texturePath)
        );

        GatewayRenderData renderData = GatewayCustomTextureManager.INSTANCE.getTextureData(id);
        if (renderData != null) {
            // 更新现有数据的进度条配置
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(
                    renderData.getEntityTexture(),
                    config
                )
            );
        } else {
            // 创建新的渲染数据
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(null, config)
            );
        }
    }

    /**
     * 为传送门的 Boss 条设置自定义纹理（完整参数）
     * @param gatewayId 传送门 ID (例如, "kubejs:my_portal")
     * @param texturePath 背景纹理路径 (例如, "kubejs:textures/gui/boss_bar.png")
     * @param bgU 背景纹理 U 坐标
     * @param bgV 背景纹理 V 坐标
     * @param fillU 进度条纹理 U 坐标
     * @param fillV 进度条纹理 V 坐标
     * @param barWidth 进度条宽度（像素）
     * @param barHeight 进度条高度（像素）
     * @param texWidth 纹理总宽度
     * @param texHeight 纹理总高度
     */
    static void setBossBarTexture(String gatewayId, String texturePath,
                                   double bgU, double bgV,
                                   double fillU, double fillV,
                                   double barWidth, double barHeight,
                                   double texWidth, double texHeight) {
        ResourceLocation id = ResourceLocation.parse(gatewayId);

        // The doubles that come from scripts are narrowed here. The UV values become floats, and
        // the sizes are cut to int toward zero, so a width of 182.9 becomes 182.
        BossBarRenderConfig config = new BossBarRenderConfig(
            ResourceLocation.parse(texturePath),
            (float) bgU, (float) bgV,
            (float) fillU, (float) fillV,
            (int) barWidth, (int) barHeight,
            (int) texWidth, (int) texHeight
        );

        GatewayRenderData renderData = GatewayCustomTextureManager.INSTANCE.getTextureData(id);
        if (renderData != null) {
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(renderData.getEntityTexture(), config)
            );
        } else {
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(null, config)
            );
        }
    }

    /**
     * 为 Boss 条设置自定义的背景纹理和进度纹理
     * @param gatewayId 传送门 ID
     * @param texturePath 背景纹理路径
     * @param progressTexturePath 进度纹理路径
     */
    static void setBossBarTexture(String gatewayId, String texturePath, String progressTexturePath) {
        ResourceLocation id = ResourceLocation.parse(gatewayId);

        BossBarRenderConfig config = new BossBarRenderConfig(
            ResourceLocation.parse(texturePath),
            ResourceLocation.parse(progressTexturePath)
        );

        GatewayRenderData renderData = GatewayCustomTextureManager.INSTANCE.getTextureData(id);
        if (renderData != null) {
            // 更新现有数据的进度条配置
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(
                    renderData.getEntityTexture(),
                    config
                )
            );
        } else {
            // 创建新的渲染数据
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(null, config)
            );
        }
    }

    /**
     * 为 Boss 条设置自定义的背景纹理和进度纹理（完整参数）
     * @param gatewayId 传送门 ID
     * @param texturePath 背景纹理路径
     * @param progressTexturePath 进度纹理路径
     * @param bgU 背景纹理 U 坐标
     * @param bgV 背景纹理 V 坐标
     * @param fillU 进度条纹理 U 坐标
     * @param fillV 进度条纹理 V 坐标
     * @param barWidth 进度条宽度（像素）
     * @param barHeight 进度条高度（像素）
     * @param texWidth 纹理总宽度
     * @param texHeight 纹理总高度
     */
    static void setBossBarTexture(String gatewayId, String texturePath, String progressTexturePath,
                                   double bgU, double bgV,
                                   double fillU, double fillV,
                                   double barWidth, double barHeight,
                                   double texWidth, double texHeight) {
        ResourceLocation id = ResourceLocation.parse(gatewayId);

        // This uses the same narrowing as the single-texture overload: UVs become floats and sizes
        // are truncated to int.
        BossBarRenderConfig config = new BossBarRenderConfig(
            ResourceLocation.parse(texturePath),
            ResourceLocation.parse(progressTexturePath),
            (float) bgU, (float) bgV,
            (float) fillU, (float) fillV,
            (int) barWidth, (int) barHeight,
            (int) texWidth, (int) texHeight
        );

        GatewayRenderData renderData = GatewayCustomTextureManager.INSTANCE.getTextureData(id);
        if (renderData != null) {
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(renderData.getEntityTexture(), config)
            );
        } else {
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                id,
                new GatewayRenderData(null, config)
            );
        }
    }
}
