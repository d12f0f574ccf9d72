// Host stand-in (stubs/): the entity renderers known per EntityType; the player's come with the game.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRenderer> RENDERERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static void register(EntityType<?> type, EntityRenderer renderer) {
        RENDERERS.put(type, renderer);
    }

    public static Map<EntityType<?>, EntityRenderer> all() {
        return Map.copyOf(RENDERERS);
    }
}
