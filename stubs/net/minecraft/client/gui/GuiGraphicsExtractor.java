// Host stand-in (stubs/) for the renderer: paints fills, outlines and text into an image, so a
// screen can be saved as a PNG and looked at; the text drawn is kept, in order, to be read back.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        fill(0, 0, width, height, 0xFF000000);
    }

    public BufferedImage image() {
        return image;
    }

    /** The text drawn so far, one entry per call, in drawing order. */
    public List<String> texts() {
        return List.copyOf(texts);
    }

    /** Fills the box between two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws a one-pixel frame around the box at x, y of the given size. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y, x + 1, y + height, color);
        fill(x + width - 1, y, x + width, y + height, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        if (shadow) {
            graphics.setColor(new Color(0x3F3F3F));
            graphics.drawString(text, x + 1, y + 9);
        }
        graphics.setColor(new Color(color | 0xFF000000, true));
        graphics.drawString(text, x, y + 8);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }
}
