package dev.zentera;

import com.mojang.logging.LogUtils;

import dev.zentera.config.ZenteRaConfig;
import dev.zentera.server.ServerNet;

import org.slf4j.Logger;

/**
 * Common entry point: loads the config and registers the server-side networking.
 */
public final class ZenteRa {
    public static final String MOD_ID = "zentera";
    public static final Logger LOGGER = LogUtils.getLogger();

    private ZenteRa() {}

    /**
     * Loads the config before registering networking; keep this order if registration reads config
     * values.
     */
    public static void init() {
        ZenteRaConfig.load();
        ServerNet.register();
    }
}
