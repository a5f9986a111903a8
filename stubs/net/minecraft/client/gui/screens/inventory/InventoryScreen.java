// Stand-in for the game's entity renderer in screens: draws no model, but notes the drawn entity and
// its body rotation in the frame's text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventory(GuiGraphics g, int x, int y, int scale, Quaternionf pose,
                                               Quaternionf cameraOrientation, LivingEntity entity) {
        g.drawString(Minecraft.m_91087_().font, "[player model, body yaw " + entity.yBodyRot + "]", x, y, 0, false);
    }
}
