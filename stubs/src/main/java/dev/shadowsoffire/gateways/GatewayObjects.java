// Stand-in for Gateways' GatewayObjects: the registered gate pearl item, gate entity type and gate data component.
package dev.shadowsoffire.gateways;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.item.GatePearlItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class GatewayObjects {
    /** The gate a pearl opens, stored on the pearl as its registry holder (saved as the gate id). */
    public static final DataComponentType<DynamicHolder<Gateway>> GATEWAY = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id("gateway"),
            new DataComponentType<>(ResourceLocation.CODEC.xmap(GatewayRegistry.INSTANCE::holder, DynamicHolder::getId)));

    /** A size-SMALL gate is 2 wide and 3 tall; bigger gates scale this box. */
    public static final EntityType<GatewayEntity> GATEWAY_ENTITY = Registry.register(BuiltInRegistries.ENTITY_TYPE, id("gateway"),
            new EntityType<>(GatewayEntity::new, 2.0F, 3.0F));

    public static final GatePearlItem GATE_PEARL = Registry.register(BuiltInRegistries.ITEM, id("gate_pearl"), new GatePearlItem(new Item.Properties()));

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("gateways", path);
    }
}
