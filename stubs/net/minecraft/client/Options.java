// Stand-in for Minecraft's Options: the default movement key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static KeyMapping key(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, "key.categories.movement");
    }

    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint */
    public final KeyMapping f_92085_ = key("key.forward", 'W'), f_92086_ = key("key.left", 'A'),
        f_92087_ = key("key.back", 'S'), f_92088_ = key("key.right", 'D'), f_92089_ = key("key.jump", 32),
        f_92090_ = key("key.sneak", 340), f_92091_ = key("key.sprint", 341);
}
