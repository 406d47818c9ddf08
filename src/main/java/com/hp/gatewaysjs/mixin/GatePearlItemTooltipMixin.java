/*
 * Adds a gateway's script-set tooltip key and text to every gate pearl's tooltip.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.item.GatePearlItem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GatePearlItem.class)
public class GatePearlItemTooltipMixin {
    /**
     * Adds the dynamic tooltip below the pearl's own lines: the key translated, then the text as
     * written.
     */
    @Inject(method = "appendHoverText", at = @At("TAIL"), remap = false)
    private void gatewaysjs$addDynamicTooltip(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag, CallbackInfo ci) {
        // The id comes from the pearl's own gate, so both lookups are keyed by the gateway the
        // pearl opens.
        ResourceLocation id = GatePearlItem.getGate(stack).getId();
        String key = DynamicGatewayManager.getTooltipKey(id);
        String text = DynamicGatewayManager.getTooltipText(id);
        // Key and text are added independently, so either, both or neither may show, and the key
        // line always comes before the text line.
        if (key != null) {
            tooltip.add(Component.translatable(key));
        }
        if (text != null) {
            tooltip.add(Component.literal(text));
        }
    }
}
