/*
 * Takes over how gate pearls are added to a creative tab. It cancels the original method at its
 * start and emits one pearl per registered gateway instead. Pearls are ordered by gateway size,
 * then by registry id text. Gateways with no registry id, or whose id DynamicGatewayManager marks
 * as hidden, are skipped.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.item.GatePearlItem;

import java.util.Comparator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GatePearlItem.class)
public class GatePearlItemCreativeTabMixin {
    @Inject(method = "fillItemCategory", at = @At("HEAD"), cancellable = true, remap = false)
    private void gatewaysjs$filterHiddenPearls(CreativeModeTab tab, BuildCreativeModeTabContentsEvent event, CallbackInfo ci) {
        GatewayRegistry.INSTANCE.getValues()
                .stream()
                .sorted(Comparator.comparing(Gateway::size).thenComparing(gateway -> {
                    ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gateway);
                    return id == null ? "" : id.toString();
                }))
                .forEach(gateway -> {
                    ResourceLocation id = GatewayRegistry.INSTANCE.getKey(gateway);

                    if (id == null || DynamicGatewayManager.isPearlHiddenInCreativeTab(id)) {
                        return;
                    }

                    // The cast through Object is needed because the mixin class is not statically
                    // a GatePearlItem; at runtime `this` is the pearl item the mixin is applied
                    // to.
                    ItemStack stack = new ItemStack((GatePearlItem) (Object) this);
                    GatePearlItem.setGate(stack, gateway);
                    event.accept(stack);
                });

        // Cancelling stops the original filling logic from running afterwards and adding pearls
        // that were filtered out above.
        ci.cancel();
    }
}
