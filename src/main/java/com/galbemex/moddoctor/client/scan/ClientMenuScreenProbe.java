/*
 * Audits whether each menu type in a given mod namespace has a client screen factory, producing
 * one entry per menu. Menu ids are filtered by namespace and sorted by string form, then each is
 * looked up and marked REGISTERED, MISSING or LOOKUP_FAILED. The audit is always marked available,
 * because it needs no earlier snapshot.
 */
package com.galbemex.moddoctor.client.scan;

import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;

public final class ClientMenuScreenProbe {
    private ClientMenuScreenProbe() {
    }

    public static ClientDiagnosticsBridge.MenuScreenAudit capture(String targetModId) {
        List<ClientDiagnosticsBridge.MenuScreenEntry> entries = new ArrayList<>();

        BuiltInRegistries.MENU.keySet().stream()
                .filter(id -> targetModId.equals(id.getNamespace()))
                .sorted(Comparator.comparing(Identifier::toString))
                .forEach(id -> inspectMenu(id, entries));

        return new ClientDiagnosticsBridge.MenuScreenAudit(
                true,
                entries,
                "Standard client MenuScreens registry inspected."
        );
    }

    private static void inspectMenu(Identifier id, List<ClientDiagnosticsBridge.MenuScreenEntry> entries) {
        MenuType<?> menuType = BuiltInRegistries.MENU.getValue(id);
        if (menuType == null) {
            entries.add(new ClientDiagnosticsBridge.MenuScreenEntry(
                    id.toString(),
                    ClientDiagnosticsBridge.MenuScreenState.LOOKUP_FAILED,
                    "MenuType registry lookup returned null."
            ));
            return;
        }

        // Exceptions are caught per menu, so one failing lookup yields a LOOKUP_FAILED entry while
        // the remaining menus are still inspected.
        try {
            boolean registered = hasScreenFactory(menuType);
            entries.add(new ClientDiagnosticsBridge.MenuScreenEntry(
                    id.toString(),
                    registered
                            ? ClientDiagnosticsBridge.MenuScreenState.REGISTERED
                            : ClientDiagnosticsBridge.MenuScreenState.MISSING,
                    registered
                            ? "MenuScreens.getScreenFactory(menuType) returned a registered factory."
                            : "MenuScreens.getScreenFactory(menuType) returned empty."
            ));
        } catch (RuntimeException exception) {
            // The detail is the exception's simple class name followed by its message. For
            // example, an IllegalStateException with no message gives "IllegalStateException: <no
            // message>".
            entries.add(new ClientDiagnosticsBridge.MenuScreenEntry(
                    id.toString(),
                    ClientDiagnosticsBridge.MenuScreenState.LOOKUP_FAILED,
                    exception.getClass().getSimpleName() + ": " + safeMessage(exception)
            ));
        }
    }

    private static boolean hasScreenFactory(MenuType<?> menuType) {
        // A menu counts as registered when the Optional returned by MenuScreens holds a factory;
        // the factory itself is never invoked.
        return MenuScreens.getScreenFactory(menuType).isPresent();
    }

    private static String safeMessage(RuntimeException exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? "<no message>" : message;
    }
}
