// Host stand-in (stubs/): the screen factory registered for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, Supplier<Screen>> FACTORIES = new HashMap<>();

    private MenuScreens() {
    }

    /**
     * Takes a plain supplier; the game's factory gets menu, inventory and title.
     */
    public static void register(MenuType<?> type, Supplier<Screen> factory) {
        FACTORIES.put(type, factory);
    }

    public static Optional<Supplier<Screen>> getScreenFactory(MenuType<?> type) {
        return Optional.ofNullable(FACTORIES.get(type));
    }
}
