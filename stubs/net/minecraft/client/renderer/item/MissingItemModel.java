// Host stand-in (stubs/): the fallback for an item with no model.
package net.minecraft.client.renderer.item;

public class MissingItemModel extends ItemModel {
    public MissingItemModel() {
        super(null);
    }
}
