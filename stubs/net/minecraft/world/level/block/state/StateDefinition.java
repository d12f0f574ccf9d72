// Host stand-in (stubs/): the states a block can take.
package net.minecraft.world.level.block.state;

import java.util.List;

public record StateDefinition(List<BlockState> possibleStates) {
    public List<BlockState> getPossibleStates() {
        return possibleStates;
    }
}
