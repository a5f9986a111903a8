/*
 * Does the same for tab-list entries, but looks skins up with resolveById. That needs only the id
 * carried by the entry's profile, not a player entity.
 */
package dev.zentera.mixin;

import dev.zentera.client.ClientSkins;

import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tab list faces use the ZenteRa skin too. */
@Mixin(PlayerInfo.class)
public abstract class PlayerInfoMixin {
    @Inject(method = "getSkinLocation", at = @At("HEAD"), cancellable = true)
    private void zentera$skin(CallbackInfoReturnable<ResourceLocation> cir) {
        // The one profile id serves both as the lookup key and as the argument to current, which
        // picks the frame.
        UUID id = ((PlayerInfo) (Object) this).getProfile().getId();
        ClientSkins.Skin s = ClientSkins.resolveById(id);
        if (s != null) cir.setReturnValue(s.current(id));
    }

    @Inject(method = "getModelName", at = @At("HEAD"), cancellable = true)
    private void zentera$model(CallbackInfoReturnable<String> cir) {
        ClientSkins.Skin s = ClientSkins.resolveById(((PlayerInfo) (Object) this).getProfile().getId());
        // The slim flag maps to "slim" or "default" exactly as in the player mixin.
        if (s != null) cir.setReturnValue(s.slim() ? "slim" : "default");
    }
}
