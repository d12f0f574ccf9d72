// Host stand-in (stubs/): a block, whose id, loot table and item come from the registries.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Builds its states from the names passed to the constructor rather than from state properties as
 * Minecraft's Block does, and the first name given is the default state.
 */
public class Block extends BlockBehaviour {
    private final StateDefinition stateDefinition;

    public Block(Properties properties) {
        this(properties, "default");
    }

    /** One state per name, e.g. "lit=false", "lit=true". */
    public Block(Properties properties, String... stateNames) {
        super(properties);
        List<BlockState> states = new ArrayList<>();
        for (String stateName : stateNames) {
            states.add(new BlockState(this, stateName));
        }
        this.stateDefinition = new StateDefinition(List.copyOf(states));
    }

    public Properties properties() {
        return properties;
    }

    public RenderShape renderShapeOf(BlockState state) {
        return getRenderShape(state);
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public BlockState defaultBlockState() {
        return stateDefinition.getPossibleStates().get(0);
    }

    public float defaultDestroyTime() {
        return properties.destroyTime();
    }

    /** blocks/<path> in the block's namespace, unless the block has none. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null || !properties.hasLootTable()) {
            return Optional.empty();
        }
        return Optional.of(ResourceKey.create(Identifier.parse("loot_table"),
                Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The BlockItem registered for this block, else air. */
    public Item asItem() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                return item;
            }
        }
        return Items.AIR;
    }
}
