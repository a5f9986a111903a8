/*
 * Replaces two AbstractClientPlayer lookups before they run: the skin texture and the arm model
 * name. It does so whenever ClientSkins.resolve finds a skin for the player; with no match the
 * callbacks are left untouched and the game's own values are used.
 */
package dev.zentera.mixin;

import dev.zentera.client.ClientSkins;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws players with their ZenteRa skin (and its open-mouth frame while they talk). */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    @Inject(method = "getSkinTextureLocation", at = @At("HEAD"), cancellable = true)
    private void zentera$skin(CallbackInfoReturnable<ResourceLocation> cir) {
        AbstractClientPlayer self = (AbstractClientPlayer) (Object) this;
        ClientSkins.Skin s = ClientSkins.resolve(self);
        // The player's id is passed to current so the Skin can pick between its frames for that
        // player.
        if (s != null) cir.setReturnValue(s.current(self.m_20148_()));
    }

    @Inject(method = "getModelName", at = @At("HEAD"), cancellable = true)
    private void zentera$model(CallbackInfoReturnable<String> cir) {
        ClientSkins.Skin s = ClientSkins.resolve((AbstractClientPlayer) (Object) this);
        // The stored slim flag becomes one of the two model names the game uses, "slim" or
        // "default".
        if (s != null) cir.setReturnValue(s.slim() ? "slim" : "default");
    }
}
