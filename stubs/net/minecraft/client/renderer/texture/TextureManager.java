// Stand-in for Minecraft's TextureManager: keeps what is registered and closes what is released or replaced.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void register(ResourceLocation id, DynamicTexture texture) {
        m_118495_(id, texture);
    }

    /** release */
    public void m_118513_(ResourceLocation id) {
        DynamicTexture t = byPath.remove(id);
        if (t != null) t.close();
    }

    public void release(ResourceLocation id) {
        m_118513_(id);
    }

    public DynamicTexture getTexture(ResourceLocation id) {
        // Null when nothing is registered under the id, while the game loads the texture from
        // resources instead.
        return byPath.get(id);
    }
}
