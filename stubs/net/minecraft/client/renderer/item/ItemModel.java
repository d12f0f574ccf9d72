// Host stand-in (stubs/): a baked item model, from assets/<ns>/items/<path>.json.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.Identifier;

public class ItemModel {
    private final Identifier id;

    public ItemModel(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }
}
