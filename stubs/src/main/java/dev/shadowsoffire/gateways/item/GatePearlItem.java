// Stand-in for Gateways' GatePearlItem: the item that holds a gate (GatewayObjects.GATEWAY component), named after
// it, listed once per registered gate in the creative tab.
package dev.shadowsoffire.gateways.item;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class GatePearlItem extends Item {
    /** The holder a pearl without a gate reports: never bound. */
    private static final ResourceLocation NO_GATE = ResourceLocation.fromNamespaceAndPath("gateways", "empty");

    public GatePearlItem(Properties properties) {
        super(properties);
    }

    public static DynamicHolder<Gateway> getGate(ItemStack stack) {
        DynamicHolder<Gateway> gate = stack.get(GatewayObjects.GATEWAY);
        return gate != null ? gate : GatewayRegistry.INSTANCE.holder(NO_GATE);
    }

    public static void setGate(ItemStack stack, DynamicHolder<Gateway> gate) {
        stack.set(GatewayObjects.GATEWAY, gate);
    }

    public static void setGate(ItemStack stack, Gateway gate) {
        ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gate);
        if (id == null) {
            throw new IllegalArgumentException("Gateway is not registered: " + gate);
        }
        setGate(stack, GatewayRegistry.INSTANCE.holder(id));
    }

    /** The gate's translated name (key gateways.gate.<ns>.<path>); a pearl without a gate keeps the item name. */
    @Override
    public Component getName(ItemStack stack) {
        DynamicHolder<Gateway> gate = getGate(stack);
        if (!gate.isBound()) {
            return super.getName(stack);
        }
        return Component.translatable("gateways.gate." + gate.getId().getNamespace() + "." + gate.getId().getPath());
    }

    /** One pearl per registered gateway, in registry order. */
    public void fillItemCategory(CreativeModeTab tab, BuildCreativeModeTabContentsEvent event) {
        for (ResourceLocation id : GatewayRegistry.INSTANCE.getKeys()) {
            ItemStack stack = new ItemStack(this);
            setGate(stack, GatewayRegistry.INSTANCE.holder(id));
            event.accept(stack);
        }
    }

    /** Shows the gate's size, or that the pearl holds no known gate. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        DynamicHolder<Gateway> gate = getGate(stack);
        if (gate.isBound()) {
            tooltip.add(Component.translatable("gateways.size." + gate.get().size().name().toLowerCase(Locale.ROOT)));
        } else {
            tooltip.add(Component.translatable("gateways.errored"));
        }
    }
}
