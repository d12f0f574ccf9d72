// Host stand-in (stubs/): a kind of container menu.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
