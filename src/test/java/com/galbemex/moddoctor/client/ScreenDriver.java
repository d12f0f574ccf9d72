package com.galbemex.moddoctor.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Drives the open screen in-process as the launcher does: clicks on widget bounds, wheel, keys, frames. */
final class ScreenDriver {
    static final Minecraft MINECRAFT = Minecraft.getInstance();

    private ScreenDriver() {
    }

    static Screen screen() {
        return MINECRAFT.gui.screen();
    }

    /** Draws the open screen as a frame does and gives the text it drew, a line per call. */
    static String frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        screen().render(graphics, -1, -1, 0);
        return String.join("\n", graphics.texts());
    }

    /** The buttons whose label starts so, in the order the screen added them. */
    static List<Button> buttons(String label) {
        return screen().children().stream().filter(b -> b.getMessage().getString().startsWith(label)).toList();
    }

    static void click(Button button) {
        assertTrue(screen().mouseClicked(button.getX() + 1, button.getY() + 1, 0), button.getMessage().getString());
    }

    static void click(String label) {
        click(buttons(label).get(0));
    }

    static void key(int key) {
        screen().keyPressed(new KeyEvent(key, 0, 0));
    }
}
