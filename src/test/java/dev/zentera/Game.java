/*
 * Test support shared by all test classes: a temporary game folder, and startup of the example
 * host in that folder. It also provides text commands, ticking until a condition holds, PNG
 * writing outside the folder, and uploads fed straight into the server's receivers. DIR is created
 * once per JVM in the static block, so each test class gets a fresh folder and can write config or
 * cache files there before calling start.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.fail;

import dev.architectury.networking.NetworkManager;
import dev.zentera.net.Net;

import host.ExampleHost;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** The example host with the mod loaded, one per test class (each runs in its own JVM). */
final class Game {
    private Game() {}

    static final Path DIR;

    static {
        try {
            DIR = Files.createTempDirectory("zentera-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void start() {
        ExampleHost.start(DIR);
    }

    static String run(String command) {
        try {
            return ExampleHost.run(command);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screen and deletes the skin library. */
    static void emptyLibrary() throws IOException {
        ExampleHost.mc.setScreen(null);
        Path lib = DIR.resolve("zentera/library");
        if (!Files.isDirectory(lib)) return;
        try (Stream<Path> s = Files.walk(lib)) {
            // Reverse order visits children before their directory, so each directory is already
            // empty when its delete runs.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Ticks the game until the condition holds, for up to five seconds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives about five seconds: 500 rounds of check, one tick and a 10 ms sleep. The condition
        // is tested before each tick, so one that already holds costs no tick.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            ExampleHost.tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Writes a PNG with the given ARGB pixels outside the game folder. */
    static Path png(String name, int w, int h, IntBinaryOperator argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, argb.applyAsInt(x, y));
        }
        try {
            // The sibling folder is DIR's name plus -in, which keeps test inputs outside the game
            // folder.
            Path p = DIR.resolveSibling(DIR.getFileName() + "-in").resolve(name);
            Files.createDirectories(p.getParent());
            ImageIO.write(img, "png", p.toFile());
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path skin(String name, int size, int argb) {
        return png(name, size, size, (x, y) -> argb);
    }

    /** A skin that barely compresses, so it travels in several chunks. */
    static Path noisySkin(String name, int size) {
        // The product scatters colours across x and y, and the or forces full alpha. Neighbouring
        // pixels therefore differ, and PNG compression gains little.
        return png(name, size, size, (x, y) -> (x * 73856093 ^ y * 19349663) * 0x9E3779B1 | 0xFF000000);
    }

    /** Sends a frame as another player's client would. */
    static void uploadAs(ServerPlayer p, byte[] data, int variant) {
        FriendlyByteBuf begin = Net.buf();
        // Slim is always false here; variant 0 sends the base skin and any other value the
        // open-mouth frame.
        begin.writeInt(data.length);
        begin.writeBoolean(false);
        begin.writeByte(variant);
        NetworkManager.receiveOnServer(p, Net.UPLOAD_BEGIN, begin);
        // Chunks of 30000 match the server's read limit; 70000 bytes, for example, go as 30000,
        // 30000 and 10000.
        for (int off = 0; off < data.length; off += 30000) {
            FriendlyByteBuf chunk = Net.buf();
            chunk.m_130087_(Arrays.copyOfRange(data, off, Math.min(data.length, off + 30000)));
            NetworkManager.receiveOnServer(p, Net.UPLOAD_CHUNK, chunk);
        }
    }
}
