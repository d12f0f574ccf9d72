// Host stand-in (stubs/): the game window's GUI, 854x480, holding the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
    }

    public Screen screen() {
        return screen;
    }
}
