// Host stand-in (stubs/): draws one entity type.
package net.minecraft.client.renderer.entity;

public class EntityRenderer {
}
