// Host stand-in (stubs/): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    BLACK(0x000000), DARK_GRAY(0x555555), GRAY(0xAAAAAA), WHITE(0xFFFFFF), RED(0xFF5555),
    YELLOW(0xFFFF55), GREEN(0x55FF55), AQUA(0x55FFFF), BLUE(0x5555FF), GOLD(0xFFAA00);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
