/*
 * Changes a gate pearl's displayed name. If the stack has no custom name, it looks up the stack's
 * gateway id and asks DynamicGatewayManager for a display name. When that name is present and
 * non-empty, it is returned as literal text and the original getName is skipped.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.item.GatePearlItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GatePearlItem.class)
public class GatePearlItemNameMixin {
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true, remap = false)
    private void gatewaysjs$useDynamicDisplayName(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        // A name stored in the stack's custom-name component takes precedence, so the original
        // method runs unchanged.
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return;
        }

        DynamicHolder<Gateway> gateHolder = GatePearlItem.getGate(stack);

        ResourceLocation id = gateHolder.getId();
        String displayName = DynamicGatewayManager.getDisplayName(id);
        // A null or empty display name falls through to the original naming logic.
        if (displayName != null && !displayName.isEmpty()) {
            cir.setReturnValue(Component.literal(displayName));
        }
    }
}
