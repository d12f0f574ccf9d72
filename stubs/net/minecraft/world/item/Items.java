// Host stand-in (stubs/): the vanilla items the stand-in holds.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties().noModel());

    private Items() {
    }
}
