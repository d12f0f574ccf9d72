// Host stand-in (stubs/): a creative tab and the items it displays.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * The search list is the display list here, and both are rebuilt from the supplier on each call.
 */
public class CreativeModeTab {
    private final Supplier<List<Item>> displayItems;

    public CreativeModeTab(Supplier<List<Item>> displayItems) {
        this.displayItems = displayItems;
    }

    public Collection<ItemStack> getDisplayItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : displayItems.get()) {
            stacks.add(new ItemStack(item));
        }
        return stacks;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return getDisplayItems();
    }
}
