// Host stand-in (stubs/): chat colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    YELLOW,
    GREEN,
    AQUA
}
