// Loader stand-in (stubs/): posted on each client mod's bus once renderers are known.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;

/**
 * Holds only the renderer maps; NeoForge's AddLayers also gives the entity model set and renderer
 * context, which this stub lacks.
 */
public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer> renderers;
        private final Map<PlayerModelType, EntityRenderer> playerRenderers;
        private final Map<PlayerModelType, EntityRenderer> mannequinRenderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer> renderers, Map<PlayerModelType, EntityRenderer> playerRenderers,
                Map<PlayerModelType, EntityRenderer> mannequinRenderers) {
            this.renderers = renderers;
            this.playerRenderers = playerRenderers;
            this.mannequinRenderers = mannequinRenderers;
        }

        public Set<EntityType<?>> getEntityTypes() {
            return renderers.keySet();
        }

        public Set<PlayerModelType> getSkins() {
            return playerRenderers.keySet();
        }

        public EntityRenderer getPlayerRenderer(PlayerModelType type) {
            return playerRenderers.get(type);
        }

        public EntityRenderer getMannequinRenderer(PlayerModelType type) {
            return mannequinRenderers.get(type);
        }
    }
}
