// Stand-in for Architectury's Platform: the mod list and game folder the host gives it.
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Platform {
    private Platform() {}

    /** Set by the host. */
    public static final Set<String> MODS = new LinkedHashSet<>();
    public static Path gameFolder;

    public static boolean isModLoaded(String id) {
        return MODS.contains(id);
    }

    public static Collection<String> getModIds() {
        return MODS;
    }

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }

    /** The example host is a game client. */
    public static Env getEnvironment() {
        return Env.CLIENT;
    }
}
