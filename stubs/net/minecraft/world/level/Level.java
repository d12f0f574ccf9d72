// Host stand-in (stubs/): a world; only named in method signatures here.
package net.minecraft.world.level;

public class Level {
}
