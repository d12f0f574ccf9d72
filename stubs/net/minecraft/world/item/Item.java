// Host stand-in (stubs/): an item; its id, description id and default model come from the registry.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The model id is read from the registry on the first components call, not fixed at construction
 * as in the game, and Properties needs no id.
 */
public class Item {
    private final Properties properties;
    private DataComponentMap components;

    public Item(Properties properties) {
        this.properties = properties;
    }

    /** ITEM_MODEL is the item's own id unless its properties name another model or none. */
    public DataComponentMap components() {
        if (components == null) {
            components = new DataComponentMap();
            Identifier model = properties.noModel ? null : properties.model != null ? properties.model : BuiltInRegistries.ITEM.getKey(this);
            if (model != null) {
                components.set(DataComponents.ITEM_MODEL, model);
            }
        }
        return components;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static final class Properties {
        Identifier model;
        boolean noModel;

        public Properties modelId(Identifier model) {
            this.model = model;
            return this;
        }

        public Properties noModel() {
            this.noModel = true;
            return this;
        }
    }
}
