/*
 * Registers testmod's fixture entries: blocks, items, entities, menus and fluids, each either
 * sound or carrying one fault a rule test expects. The constructor does all the registration. The
 * static fields exist before it runs, so items, buckets and fluid family members can refer to one
 * another. The nested Family class links source, flowing form, type and bucket by comparing its
 * type with OIL_TYPE. Every id registered here is a subject that the rule tests assert, so
 * renaming one breaks those assertions.
 */
package com.galbemex.testmod;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Test data, not part of the product: a mod whose registrations, assets and data carry the faults
 * each rule looks for, beside entries that are sound.
 */
@Mod("testmod")
public final class TestMod {
    /**
     * good_block is placed by two items: its own and the one registered under odd_block.
     */
    public static final Block GOOD_BLOCK = new Block(BlockBehaviour.Properties.of().strength(1));
    /**
     * Public so the client mod can give RENDERED_MOB a renderer and GOOD_MENU a screen;
     * INVISIBLE_MOB and ORPHAN_MENU get none.
     */
    public static final EntityType<?> RENDERED_MOB = new EntityType<>();
    public static final EntityType<?> INVISIBLE_MOB = new EntityType<>();
    public static final MenuType<?> GOOD_MENU = new MenuType<>();
    public static final MenuType<?> ORPHAN_MENU = new MenuType<>();
    /**
     * OIL_TYPE is registered in the constructor; ACID_TYPE never is.
     */
    static final FluidType OIL_TYPE = new FluidType();
    static final FluidType ACID_TYPE = new FluidType();
    /**
     * Only OIL is built with source set to true. ACID's false is the fault the family rule
     * reports.
     */
    static final Family OIL = new Family(true, OIL_TYPE);
    static final Family FLOWING_OIL = new Family(false, OIL_TYPE);
    static final Family ACID = new Family(false, ACID_TYPE);
    static final Family FLOWING_ACID = new Family(false, ACID_TYPE);
    static final Item OIL_BUCKET = new BucketItem(OIL, new Item.Properties());
    /**
     * ACID_BUCKET holds Fluids.EMPTY instead of acid, which yields the
     * bucketContent=minecraft:empty evidence.
     */
    static final Item ACID_BUCKET = new BucketItem(Fluids.EMPTY, new Item.Properties());

    public TestMod() {
        block("good_block", GOOD_BLOCK);
        // odd_block gets no BlockItem of its own; the item under its id, registered next, is built
        // on GOOD_BLOCK.
        Registry.register(BuiltInRegistries.BLOCK, "testmod:odd_block", new Block(BlockBehaviour.Properties.of()));
        item("odd_block", new BlockItem(GOOD_BLOCK, new Item.Properties()));
        // These three blocks have strength 1, so they can be broken. The loot tests report their
        // tables as absent, malformed or naming ghost_item.
        for (String name : List.of("no_loot_block", "bad_loot_block", "ghost_loot_block")) {
            block(name, new Block(BlockBehaviour.Properties.of().strength(1)));
        }
        // A strength of -1 makes the block unbreakable, so the missing-table rule passes over it.
        block("unbreakable_block", new Block(BlockBehaviour.Properties.of().strength(-1)));
        // nameless is the item with no translation key; gadget is the item whose model the datagen
        // test compares.
        for (String name : List.of("gadget", "widget", "painted", "broken", "nameless")) {
            item(name, new Item(new Item.Properties()));
        }
        Registry.register(BuiltInRegistries.ENTITY_TYPE, "testmod:rendered_mob", RENDERED_MOB);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, "testmod:invisible_mob", INVISIBLE_MOB);
        // The spawn egg ties an item to INVISIBLE_MOB, which is why its missing entity key is
        // reported.
        item("invisible_mob_spawn_egg", new SpawnEggItem(INVISIBLE_MOB, new Item.Properties()));
        Registry.register(BuiltInRegistries.MENU, "testmod:good_menu", GOOD_MENU);
        // orphan_menu gets no screen from the client mod, unlike good_menu.
        Registry.register(BuiltInRegistries.MENU, "testmod:orphan_menu", ORPHAN_MENU);

        // Only oil's FluidType is registered; acid's is left out for the type-registration rule.
        Registry.register(NeoForgeRegistries.FLUID_TYPES, "testmod:oil", OIL_TYPE);
        Registry.register(BuiltInRegistries.FLUID, "testmod:oil", OIL);
        Registry.register(BuiltInRegistries.FLUID, "testmod:flowing_oil", FLOWING_OIL);
        item("oil_bucket", OIL_BUCKET);
        Registry.register(BuiltInRegistries.FLUID, "testmod:acid", ACID);
        Registry.register(BuiltInRegistries.FLUID, "testmod:flowing_acid", FLOWING_ACID);
        item("acid_bucket", ACID_BUCKET);
        // This anonymous fluid returns null from getFluidType, the fault the contract rule reports
        // as testmod:typeless.
        Registry.register(BuiltInRegistries.FLUID, "testmod:typeless", new Fluid() {
            @Override
            public FluidType getFluidType() {
                return null;
            }

            @Override
            public boolean isSource(FluidState state) {
                return true;
            }
        });
    }

    private static void block(String name, Block block) {
        // Registers the block and a BlockItem for it under the same testmod id.
        Registry.register(BuiltInRegistries.BLOCK, "testmod:" + name, block);
        item(name, new BlockItem(block, new Item.Properties()));
    }

    private static void item(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, "testmod:" + name, item);
    }

    /** Oil is a sound family; acid's source says it is not one, its type is unregistered and its bucket is empty. */
    static final class Family extends FlowingFluid {
        /**
         * isSource returns this value for every state of the fluid.
         */
        private final boolean source;
        private final FluidType type;

        Family(boolean source, FluidType type) {
            this.source = source;
            this.type = type;
        }

        @Override
        public Fluid getSource() {
            // Chooses by type identity: OIL_TYPE maps to the oil fluids, and any other type to
            // acid's.
            return type == OIL_TYPE ? OIL : ACID;
        }

        @Override
        public Fluid getFlowing() {
            return type == OIL_TYPE ? FLOWING_OIL : FLOWING_ACID;
        }

        @Override
        public FluidType getFluidType() {
            return type;
        }

        @Override
        public boolean isSource(FluidState state) {
            // The state is ignored. ACID's false contradicts getSource returning ACID itself,
            // which is the fault the family rule reports.
            return source;
        }

        @Override
        public Item getBucket() {
            // Oil's bucket holds OIL, while acid's holds EMPTY, so only acid's bucket disagrees
            // with its source.
            return type == OIL_TYPE ? OIL_BUCKET : ACID_BUCKET;
        }
    }
}
