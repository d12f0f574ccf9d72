// Host stand-in (stubs/): the behaviour and properties a block is built from.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** MODEL unless a block says otherwise; air is invisible. */
    protected RenderShape getRenderShape(BlockState state) {
        return properties.air ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    public static final class Properties {
        boolean air;
        boolean noLootTable;
        float destroyTime;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        /** A negative destroy time makes the block unbreakable. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public boolean hasLootTable() {
            return !noLootTable;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public boolean isAir() {
            return air;
        }
    }
}
