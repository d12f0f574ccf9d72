/*
 * Holds three replaceable probes in static fields so that client-only code can supply menu/screen,
 * entity-renderer and runtime-model lookups, and common code can call them by target mod ID
 * without referencing client classes. Each probe starts as a lambda that returns an unavailable
 * audit carrying an explanatory note. An install method swaps in a new probe, and the matching
 * capture method delegates to whichever probe is current. The nested records replace null text
 * fields with empty strings and copy their collections, so audits stay fixed after creation.
 */
package com.galbemex.moddoctor.scan;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Seam that lets a physical-client integration layer install real lookups without the common
 * scanner depending on any client-only class.
 *
 * <p>Common code depends only on these probe objects and the state enums; it never imports a
 * client class. Until real probes are installed, the default probes report {@code unavailable}.</p>
 */
public final class ClientDiagnosticsBridge {

    /**
     * Volatile so that a probe installed on one thread is seen by captures running on another
     * thread.
     */
    private static volatile MenuScreenProbe menuScreenProbe =
            targetModId -> MenuScreenAudit.unavailable(
                    "No physical-client menu/screen probe is installed.");

    private static volatile EntityRendererProbe entityRendererProbe =
            targetModId -> EntityRendererAudit.unavailable(
                    "No physical-client entity-renderer probe is installed.");

    private static volatile ModelProbe modelProbe =
            targetModId -> ModelAudit.unavailable(
                    "No physical-client runtime-model probe is installed.");

    private ClientDiagnosticsBridge() {
    }

    /**
     * Null is rejected so captures never dereference a missing probe; a later install replaces the
     * earlier one.
     */
    public static void installMenuScreenProbe(MenuScreenProbe probe) {
        menuScreenProbe = Objects.requireNonNull(probe, "probe");
    }

    /**
     * The result reflects whichever probe was installed last, or the unavailable default if none
     * was installed.
     */
    public static MenuScreenAudit captureMenuScreens(String targetModId) {
        return menuScreenProbe.capture(targetModId);
    }

    public static void installEntityRendererProbe(EntityRendererProbe probe) {
        entityRendererProbe = Objects.requireNonNull(probe, "probe");
    }

    public static EntityRendererAudit captureEntityRenderers(String targetModId) {
        return entityRendererProbe.capture(targetModId);
    }

    public static void installModelProbe(ModelProbe probe) {
        modelProbe = Objects.requireNonNull(probe, "probe");
    }

    public static ModelAudit captureModels(String targetModId) {
        return modelProbe.capture(targetModId);
    }

    @FunctionalInterface
    public interface MenuScreenProbe {
        MenuScreenAudit capture(String targetModId);
    }

    @FunctionalInterface
    public interface EntityRendererProbe {
        EntityRendererAudit capture(String targetModId);
    }

    @FunctionalInterface
    public interface ModelProbe {
        ModelAudit capture(String targetModId);
    }

    public enum MenuScreenState {
        /** The menu type and its screen factory are both registered at runtime. */
        REGISTERED,
        /** Registration is absent, incomplete, or unproven for this holder. */
        MISSING,
        /** Client-visible registries could not be inspected soundly. */
        LOOKUP_FAILED
    }

    /**
     * menuId and state are required; a null detail becomes "" so reports can print it directly.
     */
    public record MenuScreenEntry(String menuId, MenuScreenState state, String detail) {
        public MenuScreenEntry {
            Objects.requireNonNull(menuId, "menuId");
            Objects.requireNonNull(state, "state");
            detail = detail == null ? "" : detail;
        }
    }

    /**
     * List.copyOf rejects a null list or null elements, and it isolates the audit from later
     * changes to the caller's list.
     */
    public record MenuScreenAudit(boolean available, List<MenuScreenEntry> entries, String note) {
        public MenuScreenAudit {
            entries = List.copyOf(entries);
            note = note == null ? "" : note;
        }

        /**
         * Unavailable audits carry no entries, so consumers must check available before treating
         * an empty list as meaning nothing is registered.
         */
        public static MenuScreenAudit unavailable(String note) {
            return new MenuScreenAudit(false, List.of(), note);
        }
    }

    public enum EntityRendererState {
        REGISTERED,
        MISSING,
        LOOKUP_FAILED
    }

    public record EntityRendererEntry(String entityId, EntityRendererState state, String detail) {
        public EntityRendererEntry {
            Objects.requireNonNull(entityId, "entityId");
            Objects.requireNonNull(state, "state");
            detail = detail == null ? "" : detail;
        }
    }

    public record EntityRendererAudit(boolean available, List<EntityRendererEntry> entries, String note) {
        public EntityRendererAudit {
            entries = List.copyOf(entries);
            note = note == null ? "" : note;
        }

        public static EntityRendererAudit unavailable(String note) {
            return new EntityRendererAudit(false, List.of(), note);
        }
    }

    public enum RuntimeModelState {
        PRESENT,
        MISSING,
        LOOKUP_FAILED
    }

    /**
     * Map.copyOf rejects null keys and values, so every recorded subject has a definite state.
     */
    public record ModelAudit(
            boolean available,
            Map<String, RuntimeModelState> itemModels,
            Map<String, RuntimeModelState> blockModels,
            String note
    ) {
        public ModelAudit {
            itemModels = Map.copyOf(itemModels);
            blockModels = Map.copyOf(blockModels);
            note = note == null ? "" : note;
        }

        public static ModelAudit unavailable(String note) {
            return new ModelAudit(false, Map.of(), Map.of(), note);
        }

        /**
         * Returns null for a subject that is absent from the map, which is different from a
         * recorded MISSING state.
         */
        public RuntimeModelState itemState(String subjectId) {
            return itemModels.get(subjectId);
        }

        public RuntimeModelState blockState(String subjectId) {
            return blockModels.get(subjectId);
        }
    }
}
