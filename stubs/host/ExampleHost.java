// Example host: a stand-in for the game's launcher, Forge's mod loading and the integrated server.
// It constructs the @Mod class, creates the game with a game directory, starts the integrated server,
// joins one local player and runs the game's ticks, 20 a second. Each line on standard input is a
// command; after each, the open screen and the text it drew are printed.
package host;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.platform.Platform;
import dev.zentera.forge.ZenteRaForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ExampleHost {
    private ExampleHost() {}

    public static final UUID LOCAL_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));

    public static Minecraft mc;
    public static MinecraftServer server;
    private static int mouseX, mouseY;

    /** Loads the mod as Forge would, starts the integrated server and joins the local player; once. */
    public static synchronized void start(Path gameDir) {
        if (mc != null) return;
        Platform.gameFolder = gameDir;
        Platform.MODS.addAll(List.of("minecraft", "forge", "architectury", "plasmovoice", "zentera"));
        mc = new Minecraft(gameDir.toFile());
        new ZenteRaForge();
        server = new MinecraftServer();
        join();
    }

    /** The local player joins the integrated server. */
    public static synchronized void join() {
        mc.connection = new ClientPacketListener(server);
        mc.player = mc.f_91074_ = new LocalPlayer(LOCAL_ID);
        mc.level = mc.f_91073_ = new Object();
        joinServer(LOCAL_ID);
    }

    /** A player joins the server; only the local one has a client here. */
    public static synchronized ServerPlayer joinServer(UUID id) {
        ServerPlayer p = new ServerPlayer(server, id);
        server.m_6846_().m_11314_().add(p);
        for (PlayerEvent.PlayerJoin l : PlayerEvent.PLAYER_JOIN.listeners()) l.join(p);
        return p;
    }

    public static synchronized void leaveServer(UUID id) {
        // Only removes the player from the list; no quit event fires, unlike a real logout.
        server.m_6846_().m_11314_().remove(server.m_6846_().getPlayer(id));
    }

    /** The local player leaves the world. */
    public static synchronized void leave() {
        if (mc.player == null) return;
        mc.setScreen(null);
        for (ClientPlayerEvent.ClientPlayerQuit l : ClientPlayerEvent.CLIENT_PLAYER_QUIT.listeners()) l.quit(mc.player);
        leaveServer(LOCAL_ID);
        mc.player = mc.f_91074_ = null;
        mc.level = mc.f_91073_ = null;
        mc.connection = null;
    }

    /** One game tick: the server's tasks, then the client's tasks, screen and tick listeners. */
    public static synchronized void tick() {
        server.runAllTasks();
        mc.runAllTasks();
        if (mc.player != null) mc.player.f_19797_++;
        if (mc.screen != null) mc.screen.m_86600_();
        for (ClientTickEvent.Client l : ClientTickEvent.CLIENT_POST.listeners()) l.tick(mc);
    }

    /** Runs one command, then one tick (but for tick and quit), and returns what the screen shows. */
    public static synchronized String run(String line) throws InterruptedException {
        String[] a = line.trim().split("\\s+");
        Screen s = mc.screen;
        if (a.length > 2 && !a[0].equals("drop")) {
            mouseX = Integer.parseInt(a[1]);
            mouseY = Integer.parseInt(a[2]);
        }
        switch (a[0]) {
            case "key" -> key(InputConstants.m_84851_("key.keyboard." + a[1]));
            case "click" -> {
                if (s != null) {
                    s.m_6375_(mouseX, mouseY, 0);
                    s.mouseReleased(mouseX, mouseY, 0);
                }
            }
            case "drag" -> {
                mouseX = Integer.parseInt(a[3]);
                mouseY = Integer.parseInt(a[4]);
                if (s != null) {
                    int x1 = Integer.parseInt(a[1]), y1 = Integer.parseInt(a[2]);
                    s.m_6375_(x1, y1, 0);
                    s.mouseDragged(mouseX, mouseY, 0, mouseX - x1, mouseY - y1);
                    s.mouseReleased(mouseX, mouseY, 0);
                }
            }
            case "move" -> { }
            case "scroll" -> {
                if (s != null) s.m_6050_(mouseX, mouseY, Double.parseDouble(a[3]));
            }
            case "drop" -> {
                if (s != null) s.onFilesDrop(Arrays.stream(a, 1, a.length).map(p -> Path.of(p).toAbsolutePath()).toList());
            }
            case "tick" -> {
                for (int i = 0; i < Integer.parseInt(a[1]); i++) {
                    tick();
                    Thread.sleep(50);
                }
            }
            case "quit" -> leave();
            default -> {
                return "unknown command: " + a[0] + "\n";
            }
        }
        if (!a[0].equals("tick") && !a[0].equals("quit")) tick();
        return frame();
    }

    /** Press and release: to the open screen, else to the key mappings. */
    private static void key(InputConstants.Key k) {
        InputConstants.DOWN.add(k.value());
        if (mc.screen != null) {
            mc.screen.m_7933_(k.value(), 0, 0);
        } else {
            KeyMapping.m_90837_(k, true);
            KeyMapping.click(k);
        }
        InputConstants.DOWN.remove(k.value());
        KeyMapping.m_90837_(k, false);
    }

    /** The open screen's name and the text it draws, and any action-bar message. */
    public static synchronized String frame() {
        StringBuilder out = new StringBuilder();
        Screen s = mc.screen;
        out.append("screen: ").append(s == null ? "none" : s.getClass().getSimpleName()).append('\n');
        if (s != null) {
            GuiGraphics g = new GuiGraphics();
            s.m_88315_(g, mouseX, mouseY, 0);
            for (String t : g.text) out.append("  ").append(t).append('\n');
        }
        LocalPlayer p = mc.player;
        if (p != null && p.actionBar != null) {
            out.append("action bar: ").append(p.actionBar.getString()).append('\n');
            p.actionBar = null;
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.print(frame());
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                tick();
            } else if (!line.isBlank()) {
                System.out.println("> " + line);
                System.out.print(run(line));
                System.out.flush();
                if (line.trim().equals("quit")) break;
            }
        }
        System.exit(0);
    }
}
