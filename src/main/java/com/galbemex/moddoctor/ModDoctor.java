/*
 * Common entry point of the mod, constructed by the mod loader. It registers the COMMON config
 * spec and adds the listeners for command registration, the CI runner and the background scan
 * manager.
 */
package com.galbemex.moddoctor;

import com.galbemex.moddoctor.ci.ModDoctorCiRunner;
import com.galbemex.moddoctor.command.ModDoctorCommands;
import com.galbemex.moddoctor.scan.ModpackScanManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ModDoctor.MODID)
public final class ModDoctor {
    public static final String MODID = "moddoctor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ModDoctor(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // These listeners go on NeoForge.EVENT_BUS, the game bus, rather than the mod bus, because
        // server lifecycle, tick and command events are posted there.
        NeoForge.EVENT_BUS.addListener(ModDoctorCommands::registerCommands);
        NeoForge.EVENT_BUS.addListener(ModDoctorCiRunner::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ModDoctorCiRunner::onServerStopped);
        NeoForge.EVENT_BUS.addListener(ModpackScanManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(ModpackScanManager::onServerStopped);
    }
}
