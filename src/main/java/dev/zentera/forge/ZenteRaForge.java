package dev.zentera.forge;

import dev.architectury.platform.Platform;
import dev.architectury.platform.forge.EventBuses;
import dev.architectury.utils.Env;
import dev.zentera.ZenteRa;
import dev.zentera.client.ZenteRaClient;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Forge entry point: hands the mod event bus to Architectury and starts the common and client code. */
@Mod(ZenteRa.MOD_ID)
public final class ZenteRaForge {
    public ZenteRaForge() {
        // The bus is handed to Architectury before ZenteRa.init(), so registrations made during
        // init can find it.
        EventBuses.registerModEventBus(ZenteRa.MOD_ID, FMLJavaModLoadingContext.get().getModEventBus());
        ZenteRa.init();
        // Client code is started only in a client environment, so a dedicated server never loads
        // the client classes.
        if (Platform.getEnvironment() == Env.CLIENT) ZenteRaClient.init();
    }
}
