/*
 * Scans the item and block atlas definitions of the minecraft namespace and the target mod's
 * namespace, then answers whether a sprite ID can exist without a PNG at its own path. All atlas
 * JSON is read through the target mod's resource view. Single, unstitch and paletted-permutation
 * sources are resolved during construction into a fixed set of sprite IDs. Directory sources are
 * only stored, because any path under their prefix may match, and they are checked against the
 * texture tree when queried. Texture lookups go through a per-namespace cache of resource views
 * that is seeded with the target mod's view and grows lazily, including during queries.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Collects the sprite IDs that the item and block atlas definitions can produce.
 *
 * <p>The constructor reads {@code assets/<namespace>/atlases/items.json} and
 * {@code assets/<namespace>/atlases/blocks.json} for the {@code minecraft} namespace
 * and the target mod's namespace, and records which sprite IDs their sources produce.</p>
 */
public final class AtlasSpriteResolver {

    /**
     * Only these two atlases are inspected; sprites declared by any other atlas file are never
     * recorded.
     */
    private static final List<String> STANDARD_MODEL_ATLASES = List.of("items", "blocks");

    private final PackagedAssetResources resources;
    /**
     * Seeded with the target namespace so its textures are checked through the supplied view;
     * other namespaces get a new view on first lookup.
     */
    private final Map<String, PackagedAssetResources> namespaceResources = new HashMap<>();
    /**
     * Sprite IDs proven at construction; the set drops duplicates when several sources declare the
     * same sprite.
     */
    private final Set<Identifier> virtualSprites = new LinkedHashSet<>();
    /**
     * Kept for query time because a directory source covers an open-ended set of sprite paths.
     */
    private final List<DirectorySource> directorySources = new ArrayList<>();

    private AtlasSpriteResolver(String targetModId, PackagedAssetResources resources) {
        this.resources = resources;
        this.namespaceResources.put(targetModId, resources);

        // A set, so a target mod ID of "minecraft" is scanned once and does not register every
        // directory source twice.
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        namespaces.add(targetModId);
        for (String namespace : namespaces) {
            for (String atlasName : STANDARD_MODEL_ATLASES) {
                inspectAtlas(namespace, atlasName);
            }
        }
    }

    /**
     * All atlas reading happens here, so a caller can query the returned instance without any
     * further setup.
     */
    public static AtlasSpriteResolver capture(String targetModId, PackagedAssetResources resources) {
        return new AtlasSpriteResolver(targetModId, resources);
    }

    /**
     * Returns whether the sprite ID has an atlas source that needs no same-path PNG.
     *
     * <p>The {@code minecraft:missingno} sprite always qualifies. Single and unstitch
     * entries qualify only when their backing texture exists; paletted permutations
     * qualify as declared. Directory sources qualify only when the predicted backing
     * texture exists.</p>
     */
    public boolean resolvesWithoutSamePathPng(Identifier spriteId) {
        // The sentinel check needs no atlas data, so minecraft:missingno resolves even when no
        // atlas file was found.
        if (isEngineSentinel(spriteId) || virtualSprites.contains(spriteId)) {
            return true;
        }

        // Example: a source in namespace mymod with directory "custom/items" and prefix "item/"
        // maps mymod:item/gem to remainder "gem" and checks
        // assets/mymod/textures/custom/items/gem.png. The first source whose backing texture
        // exists wins.
        for (DirectorySource source : directorySources) {
            if (!source.atlasNamespace().equals(spriteId.getNamespace())
                    || !spriteId.getPath().startsWith(source.prefix())) {
                continue;
            }
            String remainder = spriteId.getPath().substring(source.prefix().length());
            // A sprite path equal to the prefix names no file under the directory, so that source
            // cannot supply it.
            if (remainder.isBlank()) {
                continue;
            }
            String sourcePath = joinPath(source.sourceDirectory(), remainder);
            Identifier sourceTexture = Identifier.fromNamespaceAndPath(source.atlasNamespace(), sourcePath);
            if (textureExists(sourceTexture)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any status other than PRESENT is skipped quietly, so a missing atlas file simply contributes
     * nothing.
     */
    private void inspectAtlas(String namespace, String atlasName) {
        String path = "assets/" + namespace + "/atlases/" + atlasName + ".json";
        PackagedAssetResources.JsonDocument document = resources.readJsonObject(path);
        if (document.status() != PackagedAssetResources.JsonDocument.Status.PRESENT) {
            return;
        }

        // A missing or non-array "sources" field leaves this atlas with no contribution, and
        // entries that are not objects are skipped one by one.
        JsonElement sourcesElement = document.object().get("sources");
        if (sourcesElement == null || !sourcesElement.isJsonArray()) {
            return;
        }
        for (JsonElement sourceElement : sourcesElement.getAsJsonArray()) {
            if (!sourceElement.isJsonObject()) {
                continue;
            }
            inspectAtlasSource(namespace, sourceElement.getAsJsonObject());
        }
    }

    /**
     * The type may be written bare or with the minecraft: prefix; a missing or non-string type
     * skips the entry.
     */
    private void inspectAtlasSource(String atlasNamespace, JsonObject source) {
        String type = string(source.get("type"));
        if (type == null) {
            return;
        }

        switch (stripMinecraftNamespace(type)) {
            case "single" -> inspectSingleSource(source);
            case "unstitch" -> inspectUnstitchSource(source);
            case "paletted_permutations" -> inspectPalettedPermutations(source);
            case "directory" -> inspectDirectorySource(atlasNamespace, source);
            default -> {
                // Other source types contribute no sprites here.
            }
        }
    }

    /**
     * Only the keys of "permutations" are used, and base textures are not checked for existence.
     * Example: texture "mymod:item/trim" with keys "gold" and "iron" records mymod:item/trim_gold
     * and mymod:item/trim_iron.
     */
    private void inspectPalettedPermutations(JsonObject source) {
        JsonElement texturesElement = source.get("textures");
        JsonElement permutationsElement = source.get("permutations");
        if (texturesElement == null || !texturesElement.isJsonArray()
                || permutationsElement == null || !permutationsElement.isJsonObject()) {
            return;
        }

        Set<String> suffixes = permutationsElement.getAsJsonObject().keySet();
        for (JsonElement textureElement : texturesElement.getAsJsonArray()) {
            String rawTexture = string(textureElement);
            Identifier baseTexture = tryParse(rawTexture);
            if (baseTexture == null) {
                continue;
            }
            for (String suffix : suffixes) {
                if (suffix == null || suffix.isBlank()) {
                    continue;
                }
                try {
                    virtualSprites.add(Identifier.fromNamespaceAndPath(
                            baseTexture.getNamespace(),
                            baseTexture.getPath() + "_" + suffix
                    ));
                } catch (RuntimeException ignored) {
                    // Skip permutation names that do not form a valid identifier.
                }
            }
        }
    }

    /**
     * Both "resource" and "sprite" must parse as identifiers, or the entry adds nothing.
     */
    private void inspectSingleSource(JsonObject source) {
        Identifier resource = tryParse(string(source.get("resource")));
        Identifier sprite = tryParse(string(source.get("sprite")));
        if (resource == null || sprite == null) {
            return;
        }

        // The sprite counts only when its backing texture exists.
        if (textureExists(resource)) {
            virtualSprites.add(sprite);
        }
    }

    /**
     * A single existence check covers every region, so a missing source texture discards all of
     * its regions at once.
     */
    private void inspectUnstitchSource(JsonObject source) {
        Identifier resource = tryParse(string(source.get("resource")));
        JsonElement regionsElement = source.get("regions");
        if (resource == null || regionsElement == null || !regionsElement.isJsonArray()) {
            return;
        }

        // Region bounds are not checked; every named region counts once its source texture exists.
        if (!textureExists(resource)) {
            return;
        }
        JsonArray regions = regionsElement.getAsJsonArray();
        for (JsonElement regionElement : regions) {
            if (!regionElement.isJsonObject()) {
                continue;
            }
            // Regions without a valid string "sprite" are skipped without affecting the others.
            Identifier sprite = tryParse(string(regionElement.getAsJsonObject().get("sprite")));
            if (sprite != null) {
                virtualSprites.add(sprite);
            }
        }
    }

    /**
     * A blank source is rejected, but an empty prefix is kept and then matches every sprite path
     * in the atlas namespace. The directory is trimmed at both ends and the prefix only at the
     * start, so a trailing slash in the prefix still takes part in the startsWith match.
     */
    private void inspectDirectorySource(String atlasNamespace, JsonObject source) {
        String sourceDirectory = string(source.get("source"));
        String prefix = string(source.get("prefix"));
        if (sourceDirectory == null || sourceDirectory.isBlank() || prefix == null) {
            return;
        }
        directorySources.add(new DirectorySource(
                atlasNamespace,
                trimSlashes(sourceDirectory),
                trimLeadingSlashes(prefix)
        ));
    }

    /**
     * Maps an ID to assets/<namespace>/textures/<path>.png, the layout used for both atlas
     * resources and directory predictions.
     */
    private boolean textureExists(Identifier textureId) {
        PackagedAssetResources ownerResources = namespaceResources.computeIfAbsent(
                textureId.getNamespace(),
                PackagedAssetResources::new
        );
        return ownerResources.exists("assets/" + textureId.getNamespace()
                + "/textures/" + textureId.getPath() + ".png");
    }

    private static boolean isEngineSentinel(Identifier spriteId) {
        return "minecraft".equals(spriteId.getNamespace()) && "missingno".equals(spriteId.getPath());
    }

    /**
     * Only the minecraft: prefix is removed; a type in any other namespace matches no case and is
     * ignored.
     */
    private static String stripMinecraftNamespace(String type) {
        return type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
    }

    /**
     * Null, blank and unparsable input all become null, so callers need a single null check.
     */
    private static Identifier tryParse(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return Identifier.parse(raw);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Numbers, booleans, objects and arrays yield null, which makes a non-string field look the
     * same as a missing one.
     */
    private static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString()
                : null;
    }

    private static String trimSlashes(String value) {
        String result = value;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static String trimLeadingSlashes(String value) {
        String result = value;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * A directory given as "/" trims to empty, and then the remainder alone becomes the texture
     * path.
     */
    private static String joinPath(String left, String right) {
        return left.isBlank() ? right : left + "/" + right;
    }

    private record DirectorySource(String atlasNamespace, String sourceDirectory, String prefix) {
    }
}
