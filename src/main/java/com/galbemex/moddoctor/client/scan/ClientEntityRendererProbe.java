/*
 * Records which entity types received a renderer when the client's add-layers renderer event
 * fires, then audits one mod's entity types against that record. captureSnapshot must run before
 * capture; until it does, capture reports the audit as unavailable. The two volatile fields are
 * the only state shared between the event handler and whichever thread runs the audit.
 */
package com.galbemex.moddoctor.client.scan;

import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class ClientEntityRendererProbe {
    /**
     * captureSnapshot writes renderedEntityIds before setting this flag. Because both fields are
     * volatile, a reader that sees true here also sees the finished set.
     */
    private static volatile boolean ready;
    private static volatile Set<String> renderedEntityIds = Set.of();

    private ClientEntityRendererProbe() {
    }

    /**
     * The set is built locally and published in one assignment, so readers never see a half-filled
     * set. A later event replaces the previous snapshot as a whole.
     */
    public static void captureSnapshot(EntityRenderersEvent.AddLayers event) {
        Set<String> ids = new HashSet<>();

        // Capture the entity types that have a generic renderer.
        for (EntityType<?> entityType : event.getEntityTypes()) {
            // Entity types with no registry key are skipped rather than recorded under a
            // placeholder.
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
            if (id != null) {
                ids.add(id.toString());
            }
        }

        // Player and mannequin renderers are stored separately, keyed by PlayerModelType.
        boolean hasPlayerRenderer = false;
        boolean hasMannequinRenderer = false;
        // One skin model with a renderer is enough. For example, if only one of several models has
        // a player renderer, minecraft:player is still recorded.
        for (PlayerModelType skinModel : event.getSkins()) {
            if (event.getPlayerRenderer(skinModel) != null) {
                hasPlayerRenderer = true;
            }
            if (event.getMannequinRenderer(skinModel) != null) {
                hasMannequinRenderer = true;
            }
        }
        if (hasPlayerRenderer) {
            ids.add("minecraft:player");
        }
        if (hasMannequinRenderer) {
            ids.add("minecraft:mannequin");
        }

        renderedEntityIds = Set.copyOf(ids);
        ready = true;
    }

    public static ClientDiagnosticsBridge.EntityRendererAudit capture(String targetModId) {
        if (!ready) {
            return ClientDiagnosticsBridge.EntityRendererAudit.unavailable(
                    "Entity renderer snapshot has not been captured yet."
            );
        }

        // Read once into a local, so every entry in this audit is checked against the same set
        // even if a new snapshot is published meanwhile.
        Set<String> snapshot = renderedEntityIds;
        List<ClientDiagnosticsBridge.EntityRendererEntry> entries = new ArrayList<>();
        // Only ids whose namespace equals targetModId are checked. They are sorted by their string
        // form so the entry order stays the same between runs.
        BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> targetModId.equals(id.getNamespace()))
                .sorted(Comparator.comparing(Identifier::toString))
                .forEach(id -> inspectEntity(id, snapshot, entries));

        return new ClientDiagnosticsBridge.EntityRendererAudit(
                true,
                entries,
                "Final client renderer snapshot captured from EntityRenderersEvent.AddLayers, including "
                        + "the dedicated player and mannequin renderer families."
        );
    }

    private static void inspectEntity(Identifier id, Set<String> snapshot,
                                      List<ClientDiagnosticsBridge.EntityRendererEntry> entries) {
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (entityType == null) {
            entries.add(new ClientDiagnosticsBridge.EntityRendererEntry(
                    id.toString(), ClientDiagnosticsBridge.EntityRendererState.LOOKUP_FAILED,
                    "EntityType registry lookup returned null."
            ));
            return;
        }

        boolean registered = snapshot.contains(id.toString());
        entries.add(new ClientDiagnosticsBridge.EntityRendererEntry(
                id.toString(),
                registered ? ClientDiagnosticsBridge.EntityRendererState.REGISTERED
                        : ClientDiagnosticsBridge.EntityRendererState.MISSING,
                registered
                        ? "Entity type has a renderer in the final client renderer snapshot."
                        : "Entity type is absent from the final client renderer snapshot, including special player/mannequin renderer families."
        ));
    }
}
