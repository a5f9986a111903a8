/*
 * A Minecraft client screen for managing a local library of PNG skins held by SkinLibrary,
 * previewing one on the local player, and sending it to the server. init() reloads thumbnail
 * textures and builds the buttons. Choosing a tile reads the skin bytes, registers them under one
 * shared preview texture and hands it to ClientSkins.setPreview so the player model draws with it.
 * Upload and remove go out through NetworkManager, and tick() polls ClientSkins.resultSerial to
 * show the server's answer. removed() releases every texture, which is why init() re-registers the
 * preview from selectedBytes when the screen comes back from the controls screen.
 */
package dev.zentera.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.architectury.networking.NetworkManager;
import dev.zentera.ZenteRa;
import dev.zentera.net.Net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The ZenteRa screen: a library grid on the left, an info panel with the
 * actions on the right, and a rotatable player preview between them. PNGs
 * are imported via the add tile, the import button, or by dropping a file on
 * the window.
 */
public class ZenteRaScreen extends Screen {

    /**
     * One texture slot shared by every selection: each select() registers its decoded skin under
     * this same location, replacing the previous preview texture.
     */
    private static final ResourceLocation PREVIEW_RL = new ResourceLocation(ZenteRa.MOD_ID, "preview");

    /**
     * Panel widths, outer margin and panel top; the grid, the scroll range, the drag area and the
     * preview gap are all computed from these.
     */
    private static final int LEFT_W = 124; // library panel
    private static final int RIGHT_W = 160; // info panel
    private static final int MARGIN = 10;
    private static final int TOP = 34;

    /**
     * The grid is three columns wide, so three tiles and two gaps take 3*32 + 2*6 = 108 px, which
     * fits inside the 124 px library panel.
     */
    private static final int TILE = 32; // skin tile
    private static final int TILE_H = 32;
    private static final int GAP = 6;
    /**
     * Thumbnails are drawn 2 px inside the tile at this size, leaving a 2 px ring around the face
     * on a 32 px tile.
     */
    private static final int HEAD = 28; // face size on a tile

    // palette
    private static final int RED = 0xFFC0392B;
    private static final int AMBER = 0xFFB8860B;
    private static final int MUTED = 0xFF9A7B2E;
    private static final int INK = 0xFF5C4300;
    private static final int GOLD = 0xFFFFC83D;
    private static final int EDGE = 0xFFE6B422;

    // twinkling stars across the backdrop, from a fixed seed
    private static final int STARS = 90;
    /**
     * Positions are fractions of the screen size, so the stars spread over any window size; STAR_P
     * is a phase in radians, up to about 2π.
     */
    private static final float[] STAR_X = new float[STARS], STAR_Y = new float[STARS],
            STAR_P = new float[STARS];
    private static final int[] STAR_S = new int[STARS];
    static {
        // A fixed seed gives the same star layout every time the class loads.
        java.util.Random r = new java.util.Random(7);
        for (int i = 0; i < STARS; i++) {
            STAR_X[i] = r.nextFloat();
            STAR_Y[i] = r.nextFloat();
            STAR_P[i] = r.nextFloat() * 6.2831f;
            // k is 0..11: 0 gives size 3, 1..3 give size 2, 4..11 give size 1; drawBackdrop turns
            // size 3 into a sparkle with arm 4, size 2 into arm 2, and size 1 into a single pixel.
            int k = r.nextInt(12);
            STAR_S[i] = k == 0 ? 3 : k < 4 ? 2 : 1; // ~8% big, ~25% medium, rest dots
        }
    }

    private final Screen parent;
    /**
     * Empty until init() first calls reloadItems().
     */
    private List<SkinLibrary.Item> items = List.of();
    /**
     * Thumbnail textures keyed by item id; released and cleared in removed(), so every init()
     * loads them again.
     */
    private final Map<String, ResourceLocation> thumbs = new HashMap<>();
    /**
     * Source width of each thumbnail, used as the UV size when it is blitted; drawLibrary falls
     * back to 8 when an id is missing.
     */
    private final Map<String, Integer> thumbSizes = new HashMap<>();

    private SkinLibrary.Item selected;
    /**
     * Kept alongside the selection so init() can rebuild the preview texture after removed()
     * released it, and so upload() has the bytes to send.
     */
    private byte[] selectedBytes;
    /**
     * Mirrors the model button; it is saved per item and sent in every upload header.
     */
    private boolean slim;
    /**
     * Rotation in degrees, added to 180 in renderPlayer; it grows each tick unless the player is
     * dragging.
     */
    private float spin = 25f;
    /**
     * Pixel offset of the grid, kept within 0..maxScroll() by mouseScrolled.
     */
    private float scroll;
    private boolean dragging;
    /**
     * Last ClientSkins.resultSerial this screen handled; tick() reacts only when the serial moves
     * past it.
     */
    private int seenResult;
    /** Swoop-banner start time (0 = idle). */
    private long bannerStart;

    private Component status = Component.empty();
    private int statusColor = MUTED;

    /**
     * Kept as fields so tick() can switch them on and off with the selection and so their labels
     * can be rewritten.
     */
    private StarButton modelBtn, mouthBtn, uploadBtn, removeBtn, deleteBtn;
    private SkinLibrary.Item mouthItem; // the mouth skin paired with the selected skin

    public ZenteRaScreen(Screen parent) {
        super(Component.translatable("zentera.title"));
        this.parent = parent;
        // Only results that happen WHILE this screen is open should show in it
        this.seenResult = ClientSkins.resultSerial;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // removed() cleared thumbs, so this reloads every thumbnail texture, not just new ones.
        reloadItems();

        // Right-panel buttons are inset 8 px each side and stacked from y 98 in 24 px steps, or 26
        // after the taller upload button.
        int rx = width - MARGIN - RIGHT_W;
        int bx = rx + 8;
        int bw = RIGHT_W - 16;
        int y = 98;
        addRenderableWidget(new StarButton(bx, y, bw, 20, Component.translatable("zentera.button.import"), false,
                b -> openDialog()));
        y += 24;
        modelBtn = addRenderableWidget(new StarButton(bx, y, bw, 20, modelLabel(), false, b -> toggleModel()));
        y += 24;
        mouthBtn = addRenderableWidget(new StarButton(bx, y, bw, 20, mouthLabel(), false, b -> toggleMouth()));
        y += 24;
        uploadBtn = addRenderableWidget(new StarButton(bx, y, bw, 22,
                Component.translatable("zentera.button.upload"), true, b -> upload()));
        y += 26;
        removeBtn = addRenderableWidget(new StarButton(bx, y, bw, 20,
                Component.translatable("zentera.button.remove"), false, b -> removeMine()));

        // A 16 px square at the panel's top-right corner, 8 px in from its right edge.
        deleteBtn = addRenderableWidget(new StarButton(rx + RIGHT_W - 8 - 16, TOP + 8, 16, 16,
                Component.literal("✕"), false, b -> deleteSelected()));
        deleteBtn.setTooltip(Tooltip.create(Component.translatable("zentera.tooltip.delete")));

        // The bottom row sits 8 px above the panel's lower edge; with bw = 144, each half is (144
        // - 4) / 2 = 70 px, and a 4 px gap separates the two.
        int by = height - MARGIN - 8 - 20;
        int hw = (bw - 4) / 2;
        addRenderableWidget(new StarButton(bx, by, hw, 20, Component.translatable("zentera.button.keys"),
                false, b -> minecraft.setScreen(new ControlsScreen(this, minecraft.options))));
        addRenderableWidget(new StarButton(bx + hw + 4, by, hw, 20, CommonComponents.GUI_DONE, false,
                b -> onClose()));

        if (selectedBytes != null) { // back from the keys screen: removed() released the preview texture
            // A decode failure here is ignored: the selection stays, but no preview override is
            // set.
            try {
                minecraft.getTextureManager().register(PREVIEW_RL, ClientSkins.decode(selectedBytes));
                ClientSkins.setPreview(new ClientSkins.Skin(PREVIEW_RL, slim, ""));
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Re-reads the list on every call but registers textures only for ids not yet in thumbs; a
     * thumbnail that fails to read leaves no entry, so it is retried on the next call and its tile
     * is drawn without a face meanwhile.
     */
    private void reloadItems() {
        items = SkinLibrary.list();
        for (SkinLibrary.Item it : items) {
            if (thumbs.containsKey(it.id())) continue;
            try (InputStream in = Files.newInputStream(it.thumb())) {
                NativeImage img = NativeImage.read(in);
                int n = img.getWidth();
                DynamicTexture dt = new DynamicTexture(img);
                // For example, an 8 px face stays sharp when stretched to 28 px, while a 64 px one
                // is smoothed.
                dt.setFilter(n >= TILE, false); // linear filtering only for larger thumbnails
                // Each item gets its own texture path built from its id, so the id is also the key
                // for removal.
                ResourceLocation rl = new ResourceLocation(ZenteRa.MOD_ID, "thumb/" + it.id());
                minecraft.getTextureManager().register(rl, dt);
                thumbs.put(it.id(), rl);
                thumbSizes.put(it.id(), n);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void removed() {
        ClientSkins.setPreview(null); // keep the selection, drop the preview override
        minecraft.getTextureManager().release(PREVIEW_RL);
        // Thumbnails are released and the map cleared together, so no entry is left pointing at a
        // released texture.
        for (ResourceLocation rl : thumbs.values()) {
            minecraft.getTextureManager().release(rl);
        }
        thumbs.clear();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one rather than straight to the game.
        minecraft.setScreen(parent);
    }

    private Component modelLabel() {
        return Component.translatable("zentera.button.model",
                Component.translatable(slim ? "zentera.model.slim" : "zentera.model.classic"));
    }

    private Component mouthLabel() {
        return mouthItem == null ? Component.translatable("zentera.button.mouth.set")
                : Component.translatable("zentera.button.mouth.clear", mouthItem.name());
    }

    private void setStatus(Component c, int color) {
        status = c;
        statusColor = color;
    }

    /**
     * Opens a native file dialog filtered to *.png and returns the chosen path, or null on cancel;
     * the call blocks until the dialog closes. The stack frame holding the filter string is freed
     * when the try block ends, and any failure is logged and shown as an I/O error, so callers
     * only ever see a path or null.
     */
    private Path pickPng() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            // flip() resets the buffer to position 0 with limit 1, so the native call sees exactly
            // one filter.
            filters.put(stack.UTF8("*.png")).flip();
            String res = TinyFileDialogs.tinyfd_openFileDialog("ZenteRa", "", filters, "PNG skin", false);
            return res == null ? null : Path.of(res);
        } catch (Throwable t) {
            ZenteRa.LOGGER.warn("ZenteRa: file dialog failed", t);
            setStatus(Component.translatable("zentera.error.io"), RED);
            return null;
        }
    }

    private void openDialog() {
        Path p = pickPng();
        if (p != null) importPath(p);
    }

    /**
     * Imports the chosen PNG as a mouth skin and records it against the selected skin's id. An
     * ImportException shows its own translation key, any other I/O error shows the generic one,
     * and the button label is refreshed in every case.
     */
    private void openMouthDialog() {
        if (selected == null) return;
        Path p = pickPng();
        if (p == null) return;
        try {
            SkinLibrary.Item m = SkinLibrary.importMouth(p);
            mouthItem = m;
            SkinLibrary.setMouth(selected.id(), m.id());
            setStatus(Component.empty(), MUTED);
        } catch (SkinLibrary.ImportException e) {
            setStatus(Component.translatable(e.key), RED);
        } catch (IOException e) {
            setStatus(Component.translatable("zentera.error.io"), RED);
        }
        mouthBtn.setMessage(mouthLabel());
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Only the first path ending in .png, compared case-insensitively, is imported; the rest
        // of the dropped files are ignored, and the error shows only when none qualifies.
        for (Path p : paths) {
            if (p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")) {
                importPath(p);
                return;
            }
        }
        setStatus(Component.translatable("zentera.error.not_png"), RED);
    }

    /**
     * Imports the file, reloads so the new item's thumbnail is registered, then selects the
     * matching entry from the fresh list. If no entry has the new id, nothing is selected but the
     * status is still cleared.
     */
    private void importPath(Path p) {
        try {
            SkinLibrary.Item it = SkinLibrary.importFile(p);
            reloadItems();
            for (SkinLibrary.Item n : items) {
                if (n.id().equals(it.id())) {
                    select(n);
                    break;
                }
            }
            setStatus(Component.empty(), MUTED);
        } catch (SkinLibrary.ImportException e) {
            setStatus(Component.translatable(e.key), RED);
        } catch (IOException e) {
            setStatus(Component.translatable("zentera.error.io"), RED);
        }
    }

    /**
     * The bytes are read and decoded before any field changes, so a failed read or decode leaves
     * the previous selection and preview untouched. An exception message that starts with
     * "zentera." is shown as a translation key; anything else becomes the generic I/O error.
     */
    private void select(SkinLibrary.Item it) {
        try {
            byte[] d = SkinLibrary.read(it);
            DynamicTexture tex = ClientSkins.decode(d);
            minecraft.getTextureManager().register(PREVIEW_RL, tex);
            selected = it;
            selectedBytes = d;
            slim = it.slim();
            mouthItem = findMouth(it);
            ClientSkins.setPreview(new ClientSkins.Skin(PREVIEW_RL, slim, ""));
            modelBtn.setMessage(modelLabel());
            mouthBtn.setMessage(mouthLabel());
        } catch (IOException e) {
            String m = e.getMessage();
            setStatus(Component.translatable(m != null && m.startsWith("zentera.") ? m : "zentera.error.io"), RED);
        }
    }

    /**
     * Looks the stored mouth id up in SkinLibrary.listAll(), not in the grid's items, and yields
     * null when the item has no mouth id or no entry matches it.
     */
    private static SkinLibrary.Item findMouth(SkinLibrary.Item it) {
        if (it.mouth() == null) return null;
        for (SkinLibrary.Item m : SkinLibrary.listAll()) {
            if (m.id().equals(it.mouth())) return m;
        }
        return null;
    }

    /**
     * Persists the new flag and sets the preview again with the same texture, so only the model
     * shape changes.
     */
    private void toggleModel() {
        if (selected == null) return;
        slim = !slim;
        SkinLibrary.setSlim(selected.id(), slim);
        modelBtn.setMessage(modelLabel());
        ClientSkins.setPreview(new ClientSkins.Skin(PREVIEW_RL, slim, ""));
    }

    /**
     * With a mouth set, this clears the pairing and then releases the old mouth item for this
     * skin; without one, it opens the file dialog to pick one.
     */
    private void toggleMouth() {
        if (selected == null) return;
        if (mouthItem != null) {
            String old = mouthItem.id();
            mouthItem = null;
            SkinLibrary.setMouth(selected.id(), null);
            SkinLibrary.releaseMouth(old, selected.id());
            mouthBtn.setMessage(mouthLabel());
        } else {
            openMouthDialog();
        }
    }

    /**
     * selected must still be set while the skin is deleted, its mouth released and its thumbnail
     * dropped, because each of those steps uses selected.id(); it is cleared only afterwards. The
     * mouth id is captured first because mouthItem is cleared before the delete.
     */
    private void deleteSelected() {
        if (selected == null) return;
        String oldMouth = mouthItem == null ? null : mouthItem.id();
        mouthItem = null;
        mouthBtn.setMessage(mouthLabel());
        SkinLibrary.delete(selected.id());
        SkinLibrary.releaseMouth(oldMouth, selected.id());
        thumbSizes.remove(selected.id());
        ResourceLocation rl = thumbs.remove(selected.id());
        if (rl != null) minecraft.getTextureManager().release(rl);
        selected = null;
        selectedBytes = null;
        ClientSkins.setPreview(null);
        reloadItems();
    }

    /** Sends the selected skin, plus its mouth skin if one is set, to the server. */
    private void upload() {
        if (selectedBytes == null) return;
        // Fails early when the server has no handler for the upload channel, without sending
        // anything.
        if (!NetworkManager.canServerReceive(Net.UPLOAD_BEGIN)) {
            setStatus(Component.translatable("zentera.error.no_server"), RED);
            return;
        }
        // Saves the current pairing before sending, so the library matches what the server
        // receives.
        SkinLibrary.setMouth(selected.id(), mouthItem == null ? null : mouthItem.id());
        // Variant 0 is the main skin and 1 the mouth skin; if reading the mouth fails, the main
        // skin has already gone out.
        sendSkin(selectedBytes, 0);
        if (mouthItem != null) {
            try {
                sendSkin(SkinLibrary.read(mouthItem), 1);
            } catch (IOException e) {
                setStatus(Component.translatable("zentera.error.io"), RED);
                return;
            }
        }
        setStatus(Component.empty(), MUTED);
    }

    /**
     * Sends a header with the total length, the current slim flag and the variant, then the bytes
     * in order, in chunks of at most 30000. For example, 70000 bytes go out as chunks of 30000,
     * 30000 and 10000; empty data sends only the header.
     */
    private void sendSkin(byte[] d, int variant) {
        FriendlyByteBuf b = Net.buf();
        b.writeInt(d.length);
        b.writeBoolean(slim);
        b.writeByte(variant);
        NetworkManager.sendToServer(Net.UPLOAD_BEGIN, b);
        for (int off = 0; off < d.length; off += 30000) {
            int len = Math.min(30000, d.length - off);
            FriendlyByteBuf c = Net.buf();
            // Each chunk is copied out of the array and written with its own length prefix.
            c.writeByteArray(Arrays.copyOfRange(d, off, off + len));
            NetworkManager.sendToServer(Net.UPLOAD_CHUNK, c);
        }
    }

    /** Asks the server to remove this player's skin and clears the selection. */
    private void removeMine() {
        // The selection is cleared right away; when the server confirms, tick() clears it again
        // through the "removed" result.
        if (!NetworkManager.canServerReceive(Net.REMOVE)) {
            setStatus(Component.translatable("zentera.error.no_server"), RED);
            return;
        }
        NetworkManager.sendToServer(Net.REMOVE, Net.buf());
        clearSelection();
    }

    /**
     * Unlike a new selection, this also releases the preview texture; the next select() registers
     * it again.
     */
    private void clearSelection() {
        selected = null;
        selectedBytes = null;
        mouthItem = null;
        mouthBtn.setMessage(mouthLabel());
        ClientSkins.setPreview(null);
        minecraft.getTextureManager().release(PREVIEW_RL);
    }

    @Override
    public void tick() {
        // 1.2 degrees per tick; drawPreview adds partialTick * 1.2 so the turn stays smooth
        // between ticks.
        if (!dragging) spin += 1.2f;
        // Button state is derived from the selection on every tick rather than at each change.
        boolean has = selected != null;
        uploadBtn.active = has;
        modelBtn.active = has;
        mouthBtn.active = has;
        deleteBtn.active = has;
        deleteBtn.visible = has;

        // Each new server result is handled once: success clears the status and either starts the
        // banner or clears the selection, while failure shows the result key in red.
        if (ClientSkins.resultSerial != seenResult) {
            seenResult = ClientSkins.resultSerial;
            if (ClientSkins.resultOk) {
                setStatus(Component.empty(), MUTED);
                if ("zentera.status.uploaded".equals(ClientSkins.resultKey)) {
                    bannerStart = System.currentTimeMillis(); // play the swoop banner
                } else if ("zentera.status.removed".equals(ClientSkins.resultKey)) {
                    clearSelection();
                }
            } else {
                setStatus(Component.translatable(ClientSkins.resultKey), RED);
            }
        }
    }

    private int gridX() {
        // The grid starts 8 px inside the library panel and 24 px below its top, leaving room for
        // the heading drawn at TOP + 9.
        return MARGIN + 8;
    }

    private int gridY() {
        return TOP + 24;
    }

    private int gridBottom() {
        return height - MARGIN - 6;
    }

    /**
     * Counts the add tile, rounds rows up, and subtracts the visible height. For example, 10 skins
     * make 11 tiles and 4 rows, 4 * 38 = 152 px; with 120 px visible, the most it can scroll is
     * 32. It stays 0 while everything fits.
     */
    private float maxScroll() {
        int count = items.size() + 1; // + the add tile
        int rows = (count + 2) / 3;
        return Math.max(0, rows * (TILE_H + GAP) - (gridBottom() - gridY()));
    }

    /** Tile under the mouse: 0 = add tile, 1..n = skins, -1 = none. */
    private int tileAt(double mx, double my) {
        // Pointer positions outside the clipped grid area return -1, so tiles scrolled out of view
        // cannot be hovered or clicked.
        if (my < gridY() || my > gridBottom()) return -1;
        int count = items.size() + 1;
        for (int i = 0; i < count; i++) {
            int tx = gridX() + (i % 3) * (TILE + GAP);
            // Same placement formula as drawLibrary, so hit testing matches what is drawn.
            int ty = gridY() + (i / 3) * (TILE_H + GAP) - (int) scroll;
            if (mx >= tx && mx < tx + TILE && my >= ty && my < ty + TILE_H) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so a button over the grid area wins over a tile.
        if (super.mouseClicked(mx, my, button)) return true;
        if (button == 0) {
            int idx = tileAt(mx, my);
            if (idx == 0) {
                openDialog();
                return true;
            }
            if (idx > 0) {
                reloadItems(); // the model or mouth may have changed on disk since the list was read
                select(items.get(idx - 1));
                return true;
            }
            // Dragging starts only in the gap between the two panels, below the panel top.
            if (mx > MARGIN + LEFT_W && mx < width - MARGIN - RIGHT_W && my > TOP) {
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            // Each pixel of horizontal drag turns the model 1.1 degrees.
            spin += (float) dx * 1.1f;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releasing any button ends the drag.
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        // Only over the library side does the wheel scroll the grid: one notch moves it 18 px, and
        // the result is clamped to 0..maxScroll().
        if (mx < MARGIN + LEFT_W) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (float) delta * 18));
            return true;
        }
        return super.mouseScrolled(mx, my, delta);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order is backdrop, title, panels, panel contents, widgets, tooltips and then the
        // banner, with each layer painted over the one before.
        drawBackdrop(g);

        int rx = width - MARGIN - RIGHT_W;
        int panelH = height - TOP - MARGIN;

        // title at 1.5x with an offset light shadow
        g.pose().pushPose();
        g.pose().scale(1.5f, 1.5f, 1f);
        Component ttl = Component.translatable("zentera.title");
        // At scale 1.5 these positions land near (10, 10) and (9, 9) on screen; the light copy is
        // drawn first, one pixel lower right, so it shows as a shadow behind the dark text.
        g.drawString(font, ttl, 7, 7, 0xFFFFE08A, false);
        g.drawString(font, ttl, 6, 6, 0xFF9A6700, false);
        g.pose().popPose();

        panel(g, MARGIN, TOP, LEFT_W, panelH);
        panel(g, rx, TOP, RIGHT_W, panelH);

        drawLibrary(g, mouseX, mouseY);
        drawInfo(g, rx);
        drawPreview(g, rx, partialTick);

        super.render(g, mouseX, mouseY, partialTick);

        // Tooltips are drawn after the widgets so they sit above them.
        int idx = tileAt(mouseX, mouseY);
        if (idx == 0) {
            g.renderTooltip(font, Component.translatable("zentera.tooltip.add"), mouseX, mouseY);
        } else if (idx > 0) {
            g.renderTooltip(font, Component.literal(items.get(idx - 1).name()), mouseX, mouseY);
        }

        drawBanner(g); // on top of everything
    }

    /** The "Upload successful!" swoop banner: drops from the top, holds, fades. */
    private void drawBanner(GuiGraphics g) {
        if (bannerStart == 0) return;
        // The banner eases in over the first 250 ms, holds, fades from 2700 ms to 3200 ms, and
        // then resets bannerStart so it stops drawing.
        long age = System.currentTimeMillis() - bannerStart;
        if (age > 3200) {
            bannerStart = 0;
            return;
        }
        String text = "Upload successful!";
        int w = font.width(text) + 34;
        int h = 20;
        float in = Math.min(1f, age / 250f); // swoop in
        // Quadratic ease-out: at age 125, in = 0.5 and ease = 0.75, so y = (int)(-20 + 26 * 0.75)
        // = (int)(-0.5) = 0; it settles at y = 6.
        float ease = 1f - (1f - in) * (1f - in);
        // At age 2950, out = 0.5 and alpha is 127; below alpha 8, from roughly age 3185, nothing
        // is drawn.
        float out = age > 2700 ? 1f - (age - 2700) / 500f : 1f; // fade out
        int a = Math.max(0, Math.min(255, (int)(255 * out)));
        if (a < 8) return;
        int y = (int)(-h + (6 + h) * ease);
        int x = (width - w) / 2;

        g.pose().pushPose();
        g.pose().translate(0, 0, 400); // over the buttons it lands on
        // The clamped alpha is shifted into the top byte of each RGB colour, so every part of the
        // banner fades together.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, (a << 24) | 0xB8860B);
        g.fill(x, y, x + w, y + h, (a << 24) | 0xFFF3C4);
        g.fill(x, y, x + w, y + 2, (a << 24) | 0xFFC83D);
        sparkle(g, x + 11, y + h / 2 + 1, 2, (a << 24) | 0xFFA800);
        g.drawString(font, text, x + 22, y + (h - 8) / 2 + 1, (a << 24) | 0x1F7A4D, false);
        g.pose().popPose();
    }

    /** Warm vertical gradient with twinkling stars: dots for small ones, sparkles for the rest. */
    private void drawBackdrop(GuiGraphics g) {
        g.fillGradient(0, 0, width, height, 0xFFFFFCEB, 0xFFFFEDA6);
        // Time is in units of 600 ms. Each star's speed is 0.6 + 0.1 times its phase, about 0.6 to
        // 1.23, and its phase also offsets the wave, so alpha swings between 70 and 255 out of
        // step with the others.
        double t = System.currentTimeMillis() / 600.0;
        for (int i = 0; i < STARS; i++) {
            float tw = (float)(0.5 + 0.5 * Math.sin(t * (0.6 + STAR_P[i] * 0.1) + STAR_P[i]));
            int a = (int)(70 + 185 * tw);
            int x = (int)(STAR_X[i] * width);
            int y = (int)(STAR_Y[i] * height);
            int sz = STAR_S[i];
            if (sz == 1) {
                g.fill(x, y, x + 1, y + 1, (a << 24) | 0xE0A800); // tiny dot
            } else {
                sparkle(g, x, y, sz == 3 ? 4 : 2, (a << 24) | 0xF0A800);
            }
        }
    }

    /** A four-point star with a white centre pixel. */
    private static void sparkle(GuiGraphics g, int x, int y, int arm, int color) {
        // Horizontal and vertical bars reach arm pixels each side of (x, y), and a 3×3 core
        // thickens the middle; with arm 2 the cross is 5 px across.
        g.fill(x - arm, y, x + arm + 1, y + 1, color);
        g.fill(x, y - arm, x + 1, y + arm + 1, color);
        g.fill(x - 1, y - 1, x + 2, y + 2, color);
        g.fill(x, y, x + 1, y + 1, 0xFFFFFFFF);
    }

    /** Panel: 1px edge, light inset fill, gold strip along the top. */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The full rectangle is the border colour, and the inset fill then covers all but its
        // outer pixel.
        g.fill(x, y, x + w, y + h, EDGE); // 1px border
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xF5FFFDF2); // inset fill
        g.fill(x + 1, y + 1, x + w - 1, y + 3, GOLD); // title strip
        g.fill(x + 1, y + 3, x + w - 1, y + 4, 0x88FFFFFF); // highlight line
        sparkle(g, x + w - 9, y + 10, 2, 0xFFFFB300); // little gold sparkle
    }

    /** Text centered on cx. */
    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color) {
        // Halves the text width with integer division, so odd widths sit half a pixel left of
        // centre.
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    private void drawCentered(GuiGraphics g, Component text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    private void drawLibrary(GuiGraphics g, int mx, int my) {
        g.drawString(font, Component.translatable("zentera.library"), MARGIN + 8, TOP + 9, AMBER, false);

        int gx = gridX();
        int gy = gridY();
        int gb = gridBottom();
        // Clips tiles to the panel interior between the grid top and bottom, so tiles scrolled
        // part way out are cut off cleanly.
        g.enableScissor(MARGIN + 1, gy, MARGIN + LEFT_W - 1, gb);
        int hover = tileAt(mx, my);
        int count = items.size() + 1;
        for (int i = 0; i < count; i++) {
            int tx = gx + (i % 3) * (TILE + GAP);
            int ty = gy + (i / 3) * (TILE_H + GAP) - (int) scroll;
            // Tiles wholly above or below the visible band are skipped.
            if (ty + TILE_H < gy || ty > gb) continue;
            boolean hov = hover == i;
            if (i == 0) {
                g.fill(tx, ty, tx + TILE, ty + TILE_H, hov ? 0xFFFFA500 : 0xFFEBD27A);
                g.fill(tx + 1, ty + 1, tx + TILE - 1, ty + TILE_H - 1, hov ? 0xFFFFEFB0 : 0xFFFFF6D0);
                drawCentered(g, "+", tx + TILE / 2, ty + TILE_H / 2 - 4, hov ? AMBER : 0xFFC9A227);
            } else {
                SkinLibrary.Item it = items.get(i - 1);
                boolean sel = selected != null && selected.id().equals(it.id());
                int ring = sel ? 0xFFFF8C00 : hov ? 0xFFFFA500 : 0xFFEBD27A;
                g.fill(tx, ty, tx + TILE, ty + TILE_H, ring);
                g.fill(tx + 1, ty + 1, tx + TILE - 1, ty + TILE_H - 1, 0xFFFFF6D0);
                if (sel) g.fill(tx + 2, ty + 2, tx + TILE - 2, ty + TILE_H - 2, 0xFFFFE9A0);
                ResourceLocation th = thumbs.get(it.id());
                if (th != null) {
                    int n = thumbSizes.getOrDefault(it.id(), 8);
                    // Stretches the whole n×n thumbnail into a HEAD×HEAD square.
                    g.blit(th, tx + 2, ty + 2, HEAD, HEAD, 0, 0, n, n, n, n);
                }
                // tier label in the tile's bottom-right corner
                String lbl = tierLabel(it.size());
                g.pose().pushPose();
                // The label is anchored at the tile's bottom-right by translating there, scaling
                // by 0.6, and drawing at negative offsets from that corner.
                g.pose().translate(tx + TILE - 2, ty + TILE_H - 2, 0);
                g.pose().scale(0.6f, 0.6f, 1f);
                int lw = font.width(lbl);
                g.fill(-lw - 3, -10, 0, 0, 0xCC3B2A00); // dark backing lifts it off the art
                g.drawString(font, lbl, -lw - 1, -9, tierColor(it.size()), false);
                g.pose().popPose();
            }
        }
        g.disableScissor();
    }

    private void drawInfo(GuiGraphics g, int rx) {
        int x = rx + 8;
        if (selected == null) {
            int y = TOP + 10;
            for (var line : font.split(Component.translatable("zentera.hint.none"), RIGHT_W - 16)) {
                g.drawString(font, line, x, y, MUTED, false);
                y += 10;
            }
        } else {
            // The name is cut to fit 122 px.
            String name = font.plainSubstrByWidth(selected.name(), 122);
            g.drawString(font, name, x, TOP + 12, INK, false);
            g.drawString(font, selected.size() + "×" + selected.size(), x, TOP + 26, tierColorDark(selected.size()), false);
            g.drawString(font, tierLabel(selected.size()) + " · " + fmtBytes(selected.bytes()), x, TOP + 38, MUTED, false);
        }
        var lines = font.split(status, RIGHT_W - 16);
        // The status block grows upward from above the bottom buttons: with no lines it starts at
        // height - 68, and each line moves it up 10 px.
        int y = height - MARGIN - 8 - 20 - 24 - 6 - lines.size() * 10; // above the bottom buttons
        for (var line : lines) {
            g.drawString(font, line, x, y, statusColor, false);
            y += 10;
        }
    }

    /**
     * A golden halo, twinkling sparkles and a floor shadow behind the
     * rotatable player model. Skipped when the gap between the panels is too
     * narrow.
     */
    private void drawPreview(GuiGraphics g, int rx, float pt) {
        int cx1 = MARGIN + LEFT_W;
        int cx2 = rx;
        // The preview is skipped when the gap between the panels is narrower than 70 px.
        if (cx2 - cx1 < 70) return;

        int cx = (cx1 + cx2) / 2;
        int baseY = height - MARGIN - 34;
        // Model scale follows the available height, with a floor of 30. For example, a height of
        // 300 gives baseY 256, a scale of (int)(182 / 2.1) = 86 and hy 170.
        int scale = Math.max(30, (int)((baseY - TOP - 40) / 2.1f));
        int hy = baseY - scale;

        // glow first, the model is drawn on top of it
        int room = (cx2 - cx1) / 2 - 4;
        halo(g, cx, hy, Math.min(scale + 20, room), 0x22FFC83D); // outer glow
        halo(g, cx, hy, (int)(Math.min(scale + 20, room) * 0.7f), 0x30FFC83D); // middle glow
        halo(g, cx, hy, (int)(Math.min(scale + 20, room) * 0.4f), 0x40FFD866); // inner glow, stronger

        // a handful of stars popping around the body
        double tt = System.currentTimeMillis() / 500.0;
        // Each alpha runs from 120 to 255, and the phases are 2 radians apart, so the three
        // sparkles twinkle out of step.
        sparkle(g, cx - scale / 2 - 18, hy - scale / 2, 3, (int)(120 + 135 * (0.5 + 0.5 * Math.sin(tt))) << 24 | 0xFFA800);
        sparkle(g, cx + scale / 2 + 18, hy - scale / 3, 4, (int)(120 + 135 * (0.5 + 0.5 * Math.sin(tt + 2))) << 24 | 0xFFA800);
        sparkle(g, cx + scale / 3, hy + scale / 2, 2, (int)(120 + 135 * (0.5 + 0.5 * Math.sin(tt + 4))) << 24 | 0xFFA800);

        // a soft shadow under the feet, then the model on top
        g.fill(cx - 44, baseY + 4, cx + 44, baseY + 5, 0xAAE6B422);
        g.fill(cx - 30, baseY + 5, cx + 30, baseY + 6, 0x66E6B422);
        // While dragging, spin is not advancing, so no tick interpolation is added.
        renderPlayer(g, cx, baseY, scale, spin + (dragging ? 0 : pt * 1.2f));
    }

    /**
     * The local player drawn with the vanilla inventory entity renderer,
     * turned by the given angle. The player's real body/head rotation is
     * saved and restored afterwards.
     */
    private void renderPlayer(GuiGraphics g, int cx, int feetY, int scale, float angle) {
        LocalPlayer p = minecraft.player;
        if (p == null) return;
        // The real rotations are saved before being overwritten and restored after drawing; the
        // entity renderer reads these fields, and restoring them keeps the in-world player
        // unchanged.
        float oBody = p.yBodyRot, oY = p.getYRot(), oX = p.getXRot();
        float oHeadO = p.yHeadRotO, oHead = p.yHeadRot;
        float yaw = 180f + angle;
        p.yBodyRot = yaw;
        p.setYRot(yaw);
        p.setXRot(0);
        // Body, head and previous head yaw are set to the same value, so the head neither lags nor
        // turns against the body.
        p.yHeadRot = yaw;
        p.yHeadRotO = yaw;
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        // A rotation of 0 about X is the identity, so pose is just the half turn about Z.
        Quaternionf cam = new Quaternionf().rotateX(0);
        pose.mul(cam);
        // clip to the gap between the two panels
        g.enableScissor(MARGIN + LEFT_W + 2, TOP + 2, width - MARGIN - RIGHT_W - 2, height - MARGIN - 2);
        InventoryScreen.renderEntityInInventory(g, cx, feetY, scale, pose, cam, p);
        g.disableScissor();
        p.yBodyRot = oBody;
        p.setYRot(oY);
        p.setXRot(oX);
        p.yHeadRotO = oHeadO;
        p.yHeadRot = oHead;
    }

    /** A filled circle drawn as 2px horizontal bands, centered on (cx,cy). */
    private static void halo(GuiGraphics g, int cx, int cy, int r, int color) {
        // Draws 2 px bands from -r to r, each half-width taken from the circle equation. For
        // example, with r = 10 and dy = -6, sqrt(100 - 36) = 8, so the band is 16 px wide; r = 0
        // draws nothing.
        for (int dy = -r; dy < r; dy += 2) {
            int hw = (int) Math.sqrt((double) r * r - (double) dy * dy);
            g.fill(cx - hw, cy + dy, cx + hw, cy + dy + 2, color);
        }
    }

    // tier colours by skin resolution: darker ones for the info panel, lighter ones for tile labels
    private static int tierColorDark(int s) {
        // Tiers break at 512, 1024, 2048 and 4096, and anything smaller gets the last colour.
        return s >= 4096 ? 0xFFB8860B : s >= 2048 ? 0xFF8E44AD : s >= 1024 ? 0xFF2F6FD6 : s >= 512 ? 0xFF0E8F7E : 0xFF8C7A4A;
    }

    private static String tierLabel(int s) {
        // Sizes round down to their tier: 1500 becomes "1K", while 64 stays "64".
        return s >= 4096 ? "4K" : s >= 2048 ? "2K" : s >= 1024 ? "1K" : String.valueOf(s);
    }

    private static int tierColor(int s) {
        return s >= 4096 ? 0xFFFFD166 : s >= 2048 ? 0xFFC084FC : s >= 1024 ? 0xFF7DB8FF : s >= 512 ? 0xFF6EE7D8 : 0xFF9C97C4;
    }

    private static String fmtBytes(long b) {
        // Below 1 MiB it shows whole KB, truncated, so 1500 bytes is "1 KB" and anything under
        // 1024 is "0 KB"; above that, one decimal, so 1572864 is "1.5 MB". Locale.ROOT keeps the
        // decimal point a dot.
        return b < 1_048_576L ? b / 1024 + " KB" : String.format(Locale.ROOT, "%.1f MB", b / 1_048_576.0);
    }
}
