package dev.zentera.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.math.Axis;

import dev.zentera.ZenteRa;
import dev.zentera.client.SkinLibrary.Item;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Wheel operation: 8 slots spaced 45° apart. The cursor position relative to screen
 * center picks the slot (nearest direction); a left click applies the hovered skin.
 * The arrow eases through a low-pass filter toward its target, so snapping to a
 * discrete slot still reads as a smooth motion. When no slot is hovered, the arrow
 * moves freely toward the cursor, clamped to a radius. Movement key state is synced
 * so the game doesn't "lose" inputs from WASD etc. while the screen is open.
 */
public class QuickSkinScreen extends Screen {

    private static final int SLOTS = 8;
    private static final int TILE = 28;
    private static final int RADIUS = 56;
    private static final int HUB_DEAD = 16;
    private static final double STEP = Math.PI / 4;
    private static final int CARD = 0xF2FFF8DC;
    private static final int CARD_HOVER = 0xFAFFFDF0;
    private static final int EDGE = 0xFFEBD27A;
    private static final int EDGE_HOVER = 0xFFFFA500;
    private static final int GOLD = 0xFFFFC83D;
    private static final int INK = 0xFF5C4300;

    private final List<Item> items = new ArrayList<>();
    private final Map<String, ResourceLocation> thumbs = new HashMap<>();
    private final Map<String, Integer> thumbSizes = new HashMap<>();
    private final float[] anim = new float[SLOTS];
    private final int[] sx = new int[SLOTS];
    private final int[] sy = new int[SLOTS];

    private int page;
    private long stamp = Long.MIN_VALUE;

    private InputConstants.Key[] moveKeys = new InputConstants.Key[0];
    private long lastNanos;
    /** Position of the free arrow tip, smoothed toward the cursor. */
    private float tipX, tipY;
    private boolean tipInit;

    public QuickSkinScreen() {
        super(Component.m_237115_("zentera.quick.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        for (int i = 0; i < SLOTS; i++) {
            // Slot 0 points straight up at -90°, and the slots run clockwise because screen y
            // grows downward; slot 2 lands at (center + 56, center).
            double a = -Math.PI / 2 + i * STEP;
            sx[i] = f_96543_ / 2 + (int) Math.round(Math.cos(a) * RADIUS);
            sy[i] = f_96544_ / 2 + (int) Math.round(Math.sin(a) * RADIUS);
        }

        // Collect the movement bindings that have a key or mouse button assigned.
        Options o = f_96541_.f_91066_;
        KeyMapping[] ks = {o.f_92085_, o.f_92087_, o.f_92086_, o.f_92088_, o.f_92089_, o.f_92090_, o.f_92091_};
        List<InputConstants.Key> keys = new ArrayList<>();
        for (KeyMapping k : ks) {
            InputConstants.Key key = InputConstants.m_84851_(k.m_90865_());
            // A negative key code means the binding is unassigned, so it is skipped.
            if (key.m_84873_() >= 0) {
                keys.add(key);
            }
        }
        this.moveKeys = keys.toArray(new InputConstants.Key[0]);

        // Long.MIN_VALUE differs from any result of stamp(), so refresh() always reloads on init.
        this.stamp = Long.MIN_VALUE;
        refresh();
    }

    private void refresh() {
        long st = SkinLibrary.stamp();
        if (st == stamp) {
            return;
        }
        stamp = st;
        items.clear();
        items.addAll(SkinLibrary.list());
        // This clamps the page when the library shrinks; pages() is at least 1, so page stays at 0
        // or above.
        page = Math.min(page, pages() - 1);
        for (Item it : items) {
            // Thumbnails are loaded once per id and kept until the screen closes, even if the
            // entry disappears from the list.
            if (thumbs.containsKey(it.id())) {
                continue;
            }
            try (InputStream in = Files.newInputStream(it.thumb())) {
                NativeImage img = NativeImage.m_85058_(in);
                int n = img.m_84982_();
                DynamicTexture dt = new DynamicTexture(img);
                // Smooth filtering only for larger thumbnails; small ones stay sharp.
                dt.m_117960_(n >= 32, false);
                ResourceLocation rl = new ResourceLocation(ZenteRa.MOD_ID, "qthumb/" + it.id());
                f_96541_.m_91097_().m_118495_(rl, dt);
                thumbs.put(it.id(), rl);
                thumbSizes.put(it.id(), n);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void m_86600_() {
        // Poll the library for changes every 10 player ticks, and keep movement bindings in
        // sync with the physical keys so the player can keep moving while the screen is open.
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_19797_ % 10 == 0) {
            refresh();
        }
        long win = f_96541_.m_91268_().m_85439_();
        for (InputConstants.Key key : moveKeys) {
            // Mouse buttons are polled through GLFW directly; keyboard keys go through
            // InputConstants.
            boolean down = key.m_84868_() == InputConstants.Type.MOUSE
                ? GLFW.glfwGetMouseButton(win, key.m_84873_()) == GLFW.GLFW_PRESS
                : InputConstants.m_84830_(win, key.m_84873_());
            KeyMapping.m_90837_(key, down);
        }
    }

    @Override
    public void m_7861_() {
        for (ResourceLocation rl : thumbs.values()) {
            f_96541_.m_91097_().m_118513_(rl);
        }
        thumbs.clear();
        KeyMapping.m_90829_(); // release all bindings on close
    }

    private int pages() {
        // This is ceiling division with a minimum of one page: 0 items gives 1, 9 items gives 2.
        return Math.max(1, (items.size() + SLOTS - 1) / SLOTS);
    }

    private Item itemAt(int slot) {
        if (slot < 0) {
            return null;
        }
        // Returns null for -1 and for slots past the end of the last page.
        int idx = page * SLOTS + slot;
        return idx < items.size() ? items.get(idx) : null;
    }

    private int hoverAt(double mx, double my) {
        for (int i = 0; i < SLOTS; i++) {
            // A direct hit on a tile wins over the angle test; a hit on an empty slot returns -1
            // without falling through to the angle.
            if (Math.abs(mx - sx[i]) <= TILE / 2.0 && Math.abs(my - sy[i]) <= TILE / 2.0) {
                return itemAt(i) != null ? i : -1;
            }
        }
        double dx = mx - f_96543_ / 2.0, dy = my - f_96544_ / 2.0;
        double d = Math.sqrt(dx * dx + dy * dy);
        // A cursor within 16 px of the center, or farther than 56 + 14 + 14 = 84 px, hovers
        // nothing.
        if (d < HUB_DEAD || d > RADIUS + TILE / 2.0 + 14) {
            return -1;
        }
        // The angle is rotated by 90° so straight up maps to 0, then rounded to the nearest 45°
        // slot; floorMod wraps negatives, e.g. atan2 = -3π/4 (upper left) gives -1, which becomes
        // slot 7.
        int i = Math.floorMod(
            (int) Math.round((Math.atan2(dy, dx) + Math.PI / 2) / STEP), SLOTS);
        return itemAt(i) != null ? i : -1;
    }

    @Override
    public void m_280273_(GuiGraphics g) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        int cx = f_96543_ / 2, cy = f_96544_ / 2;

        long now = System.nanoTime();
        // The first frame assumes 16 ms. The cap of 100 ms keeps a stall from making the arrow and
        // tiles jump almost all the way in one frame.
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        // Exponential "low-pass": ease = 1 - 0.0005^dt -> frame independent.
        final float ease = 1f - (float) Math.pow(0.0005, dt);

        int hover = hoverAt(mx, my);

        // Faint ring — a reference circle for the slots.
        for (int k = 0; k < 40; k++) {
            double a = k * Math.PI / 20;
            int x = cx + (int) Math.round(Math.cos(a) * RADIUS);
            int y = cy + (int) Math.round(Math.sin(a) * RADIUS);
            g.m_280509_(x, y, x + 1, y + 1, 0x66FFE08A);
        }

        // Target point for the arrow: the active slot when hovering one, otherwise free
        // movement toward the cursor, clamped to a radius.
        float tx, ty;
        if (hover >= 0) {
            tx = sx[hover];
            ty = sy[hover];
        } else {
            float dx = mx - cx, dy = my - cy;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            // The free tip stops at 56 - 14 = 42 px, inside the ring of tiles.
            float m = Math.min(d, RADIUS - TILE / 2f);
            // Under 1 px the tip stays at the center instead of dividing by a near-zero length.
            tx = d < 1 ? cx : cx + dx / d * m;
            ty = d < 1 ? cy : cy + dy / d * m;
        }
        if (!tipInit) {
            tipX = cx;
            tipY = cy;
            tipInit = true;
        }
        tipX += (tx - tipX) * ease;
        tipY += (ty - tipY) * ease;

        drawPointer(g, cx, cy, tipX, tipY, hover >= 0);

        for (int i = 0; i < SLOTS; i++) {
            Item it = itemAt(i);
            boolean hov = i == hover;
            anim[i] += ((hov ? 1f : 0f) - anim[i]) * ease;
            if (it == null) {
                int x = sx[i] - 3, y = sy[i] - 3;
                g.m_280509_(x, y, x + 6, y + 6, 0x33FFE08A);
            } else {
                drawTile(g, i, it, anim[i]);
            }
        }

        // Hub — small rounded square in the accent color.
        roundRect(g, cx - 6, cy - 6, 12, 12, 0xFFB8860B);
        roundRect(g, cx - 5, cy - 5, 10, 10, GOLD);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF);

        int p = pages();
        if (p > 1) {
            // The dots are 3 px wide on a 5 px pitch, so 3 pages span 13 px.
            int w = p * 5 - 2;
            int x0 = cx - w / 2;
            for (int k = 0; k < p; k++) {
                g.m_280509_(x0 + k * 5, cy + 12, x0 + k * 5 + 3, cy + 15,
                    k == page ? EDGE_HOVER : 0x88E6B422);
            }
        }

        Item h = itemAt(hover);
        // The label sits 8 px below the bottom tile edge: cy + 56 + 14 + 8.
        int ly = cy + RADIUS + TILE / 2 + 8;
        if (h != null) {
            pill(g, h.name(), cx, ly);
        } else if (items.isEmpty()) {
            pill(g, Component.m_237115_("zentera.quick.empty").getString(), cx, ly);
        }
    }

    private void drawTile(GuiGraphics g, int i, Item it, float a) {
        // A hovered tile grows to 1.16× as anim reaches 1.
        float s = 1f + 0.16f * a;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(sx[i], sy[i], 0);
        g.m_280168_().m_85841_(s, s, 1f);

        int h = TILE / 2;
        roundRect(g, -h + 1, -h + 2, TILE, TILE, 0x30000000);              // shadow
        if (a > 0.02f) {
            // Glow alpha rises to 80 with anim and is skipped below 0.02.
            int gl = (int) (80 * a);                                       // glow on hover
            roundRect(g, -h - 3, -h - 3, TILE + 6, TILE + 6, (gl << 24) | 0x00FFC83D);
        }
        roundRect(g, -h - 1, -h - 1, TILE + 2, TILE + 2,
            a > 0.5f ? EDGE_HOVER : EDGE);                                 // border
        roundRect(g, -h, -h, TILE, TILE, a > 0.5f ? CARD_HOVER : CARD);    // fill

        g.m_280509_(-h + 2, -h, h - 2, -h + 1, 0xAAFFFFFF);                // top highlight

        ResourceLocation th = thumbs.get(it.id());
        if (th != null) {
            // n is the texture's own size, so the whole thumbnail is stretched into the 22×22
            // area.
            int n = thumbSizes.getOrDefault(it.id(), 8);
            int iz = TILE - 6;
            g.m_280411_(th, -h + 3, -h + 3, iz, iz, 0, 0, n, n, n, n);
        }
        g.m_280168_().m_85849_();
    }

    /**
     * Wheel pointer: a line from the hub toward the target that brightens along its
     * length and ends in a colored tip.
     */
    private void drawPointer(GuiGraphics g, int cx, int cy, float tx, float ty, boolean locked) {
        float dx = tx - cx, dy = ty - cy;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 8) {
            return;
        }
        int core = locked ? EDGE_HOVER : GOLD;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        // After this rotation +x points at the target, so every rectangle below is drawn along the
        // x axis.
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        // The line starts at 7 px, just past the 6 px hub half-width. With len between 8 and 19, b
        // - a is not positive, so third falls back to 1 and the last segment still runs to l.
        int l = (int) len, a = 7, b = l - 6;
        g.m_280509_(a, -2, l, 3, 0x33FFC83D); // soft backing
        // Gradient along the length, and a bright tip.
        int third = Math.max(1, (b - a) / 3);
        g.m_280509_(a, 0, a + third, 1, 0x88FFC83D);             // faded
        g.m_280509_(a + third, 0, a + 2 * third, 1, 0xCCFFC83D); // intermediate
        g.m_280509_(a + 2 * third, 0, l, 1, core);               // colored tip
        g.m_280509_(l - 2, -2, l + 1, 3, core);                  // arrowhead
        g.m_280168_().m_85849_();
    }

    /** "Rounded" rectangle from flat rectangles instead of 1px stairs. */
    private static void roundRect(GuiGraphics g, int x, int y, int w, int h, int c) {
        // Three overlapping rectangles trim the corners by 2 and 1 px. A translucent colour blends
        // up to three times in the middle, so the corners look lighter. w and h should be at least
        // 4.
        g.m_280509_(x + 2, y, x + w - 2, y + h, c);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, c);
        g.m_280509_(x, y + 2, x + w, y + h - 2, c);
    }

    private void pill(GuiGraphics g, String text, int cx, int y) {
        int w = f_96547_.m_92895_(text) + 14;
        int h = 9 + 7;
        int x = cx - w / 2;
        roundRect(g, x + 1, y + 2, w, h, 0x30000000);
        roundRect(g, x - 1, y - 1, w + 2, h + 2, EDGE);
        roundRect(g, x, y, w, h, 0xFAFFF6D0);
        g.m_280056_(f_96547_, text, x + 7, y + 4, INK, false);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        Item it = itemAt(hoverAt(mx, my));
        if (it != null && button == 0) {
            // Re-read the entry so recent changes (e.g. slim) are picked up.
            for (Item f : SkinLibrary.list()) {
                if (f.id().equals(it.id())) {
                    it = f;
                    break;
                }
            }
            // A null result means success; otherwise err is used as a translation key.
            String err = SkinUpload.apply(it);
            if (f_96541_.f_91074_ != null) {
                f_96541_.f_91074_.m_5661_(err == null
                    ? Component.m_237110_("zentera.quick.applying", it.name())
                    : Component.m_237115_(err), true);
            }
            m_7379_();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int p = pages();
        if (p > 1) {
            // Wheel down goes to the next page, and paging wraps both ways. The scroll is consumed
            // even with a single page.
            page = Math.floorMod(page + (delta < 0 ? 1 : -1), p);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (ZenteRaClient.QUICK_KEY.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }
}
