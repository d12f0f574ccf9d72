package com.galbemex.testmod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.fml.common.Mod;

/** Test data: othermod ships an invalid en_us.json, and plainmod (registered here too) none. */
@Mod("othermod")
public final class OtherMod {
    public OtherMod() {
        Registry.register(BuiltInRegistries.ITEM, "othermod:trinket", new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, "plainmod:bauble", new Item(new Item.Properties()));
    }
}
