/*
 * Client-only entry point, constructed alongside ModDoctor on the physical client. It exposes the
 * config screen, plugs three client-side probes into the shared diagnostics bridge and registers
 * client commands.
 */
package com.galbemex.moddoctor;

import com.galbemex.moddoctor.client.command.ModDoctorClientCommands;
import com.galbemex.moddoctor.client.gui.ModDoctorConfigScreen;
import com.galbemex.moddoctor.client.scan.ClientEntityRendererProbe;
import com.galbemex.moddoctor.client.scan.ClientMenuScreenProbe;
import com.galbemex.moddoctor.client.scan.ClientModelProbe;
import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = ModDoctor.MODID, dist = Dist.CLIENT)
public final class ModDoctorClient {
    public ModDoctorClient(IEventBus modEventBus, ModContainer container) {
        container.registerExtensionPoint(
            IConfigScreenFactory.class,
            (minecraft, parent) -> new ModDoctorConfigScreen(parent)
        );

        // The probes are installed here because this class is only constructed on the client. The
        // bridge receives them as method-reference callbacks.
        ClientDiagnosticsBridge.installMenuScreenProbe(ClientMenuScreenProbe::capture);
        ClientDiagnosticsBridge.installEntityRendererProbe(ClientEntityRendererProbe::capture);
        ClientDiagnosticsBridge.installModelProbe(ClientModelProbe::capture);
        // captureSnapshot listens on the mod event bus, unlike the client command listener below,
        // which uses the game bus.
        modEventBus.addListener(ClientEntityRendererProbe::captureSnapshot);

        NeoForge.EVENT_BUS.addListener(ModDoctorClientCommands::registerCommands);
    }
}
