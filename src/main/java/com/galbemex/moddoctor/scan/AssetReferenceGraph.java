/*
 * Walks the target mod's packaged client assets, from registry entries down to textures, and
 * collects problems. capture builds the graph, then reads the blockstate file of each registered
 * block and the client item file of each item whose item-model component lies in the target
 * namespace. Model ids found there go to inspectModel, which follows parent chains within the
 * namespace and checks each texture slot against packaged PNGs and atlas-generated sprites. A
 * missing blockstate or item file is excused when the runtime model probe is available and reports
 * the model present. Every issue passes through addIssue, which keeps only the first for each
 * kind, subject, source path and referenced value.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

/**
 * Resolves packaged inventory/blockstate/model/texture references for the target
 * namespace.
 */
public final class AssetReferenceGraph {
    private final String targetModId;
    private final PackagedAssetResources resources;
    private final AtlasSpriteResolver atlasSprites;
    private final ClientDiagnosticsBridge.ModelAudit runtimeModels;

    private final List<AssetIssue> issues = new ArrayList<>();
    /**
     * Keys built by addIssue; a later issue with the same key is dropped, so the first detail text
     * is the one kept.
     */
    private final Set<String> issueKeys = new HashSet<>();
    /**
     * Holds subject and root-model pairs already walked. Block and item subjects share the same
     * string form, so a root model reached from block mod:x is not walked again from item mod:x.
     */
    private final Set<String> inspectedRootModels = new HashSet<>();

    private AssetReferenceGraph(String targetModId) {
        this.targetModId = targetModId;
        this.resources = new PackagedAssetResources(targetModId);
        // The atlas resolver is captured from the resource reader, so the reader has to be created
        // first.
        this.atlasSprites = AtlasSpriteResolver.capture(targetModId, resources);
        this.runtimeModels = ClientDiagnosticsBridge.captureModels(targetModId);
    }

    public static AssetReferenceGraph capture(ScanContext context) {
        AssetReferenceGraph graph = new AssetReferenceGraph(context.targetModId());
        // Scanning runs inside capture, so issues() already holds the full result when the graph
        // is returned.
        graph.scan(TargetRegistryIndex.capture(context.targetModId()));
        return graph;
    }

    public List<AssetIssue> issues() {
        // Returns a copy, so callers cannot change the collected list.
        return List.copyOf(issues);
    }

    private void scan(TargetRegistryIndex registryIndex) {
        // Blockstates are scanned before items; because addIssue keeps the first duplicate, this
        // order decides which detail survives when both reach the same issue key.
        scanBlockstates(registryIndex);
        scanClientItems(registryIndex);
    }

    private void scanBlockstates(TargetRegistryIndex registryIndex) {
        for (Identifier blockId : registryIndex.blocks()) {
            // For example, block mod:lamp maps to assets/mod/blockstates/lamp.json.
            String blockstatePath = assetJsonPath(blockId, "blockstates");
            PackagedAssetResources.JsonDocument document = resources.readJsonObject(blockstatePath);
            if (document.status() == PackagedAssetResources.JsonDocument.Status.MISSING) {
                // A missing file is an issue only when some state of the block renders as a model;
                // a block whose states all use another render shape needs no blockstate.
                if (expectsPackagedBlockstate(blockId)) {
                    ClientDiagnosticsBridge.RuntimeModelState runtimeState =
                            runtimeModels.blockState(blockId.toString());
                    // Skipped only when the probe ran and reports PRESENT; if the probe is
                    // unavailable or reports anything else, the issue is recorded with the probe
                    // label.
                    if (runtimeModels.available()
                            && runtimeState == ClientDiagnosticsBridge.RuntimeModelState.PRESENT) {
                        continue;
                    }
                    addIssue(
                            AssetIssue.Kind.MISSING_BLOCKSTATE_DEFINITION,
                            blockId.toString(),
                            blockstatePath,
                            blockId.toString(),
                            "No packaged blockstate JSON was found, but at least one registered state "
                                    + "uses RenderShape.MODEL. Runtime model probe=" + runtimeModelLabel(runtimeState) + ".");
                }
                continue;
            }

            // Unparseable JSON is reported even for a block that would need no blockstate, because
            // this check runs before the render-shape test.
            if (document.status() == PackagedAssetResources.JsonDocument.Status.INVALID) {
                addIssue(
                        AssetIssue.Kind.INVALID_JSON,
                        blockId.toString(),
                        blockstatePath,
                        "",
                        document.detail());
                continue;
            }

            // A valid file for a block without model-shaped states is not inspected further.
            if (!expectsPackagedBlockstate(blockId)) {
                continue;
            }

            // Each string "model" value anywhere in the file becomes a root model inspection under
            // this block and blockstate path.
            collectBlockstateModelReferences(
                    document.object(),
                    rawModel -> inspectModelReference(blockId.toString(), blockstatePath, rawModel));
        }
    }

    private void scanClientItems(TargetRegistryIndex registryIndex) {
        for (Identifier itemId : registryIndex.items()) {
            Item item = BuiltInRegistries.ITEM.getValue(itemId);
            if (item == null) {
                continue;
            }

            // An item without an item-model component, or with one outside the target namespace,
            // is skipped.
            Identifier clientItemId = item.components().get(DataComponents.ITEM_MODEL);
            if (clientItemId == null || !targetModId.equals(clientItemId.getNamespace())) {
                continue;
            }

            // The file is named by the component's id, not the item's id; for example, item
            // mod:gem with component mod:gem_blue reads assets/mod/items/gem_blue.json.
            String clientItemPath = assetJsonPath(clientItemId, "items");
            PackagedAssetResources.JsonDocument document = resources.readJsonObject(clientItemPath);
            if (document.status() == PackagedAssetResources.JsonDocument.Status.MISSING) {
                // The runtime probe is queried by the item id, not by the component id.
                ClientDiagnosticsBridge.RuntimeModelState runtimeState =
                        runtimeModels.itemState(itemId.toString());
                if (runtimeModels.available()
                        && runtimeState == ClientDiagnosticsBridge.RuntimeModelState.PRESENT) {
                    continue;
                }
                // The reader's detail for the missing file leads the text, and the probe label is
                // appended after it.
                addIssue(
                        AssetIssue.Kind.MISSING_CLIENT_ITEM_DEFINITION,
                        itemId.toString(),
                        clientItemPath,
                        clientItemId.toString(),
                        document.detail()
                                + " Runtime model probe=" + runtimeModelLabel(runtimeState) + ".");
                continue;
            }

            if (document.status() == PackagedAssetResources.JsonDocument.Status.INVALID) {
                addIssue(
                        AssetIssue.Kind.INVALID_JSON,
                        itemId.toString(),
                        clientItemPath,
                        "",
                        document.detail());
                continue;
            }

            // Only models named by objects whose type is model are collected from client item
            // files.
            collectClientItemModelReferences(
                    document.object(),
                    rawModel -> inspectModelReference(itemId.toString(), clientItemPath, rawModel));
        }
    }

    private void inspectModelReference(String subjectId, String sourcePath, String rawModel) {
        Identifier modelId = parseIdentifier(rawModel, subjectId, sourcePath, "model");
        // Unparseable text has already been recorded by parseIdentifier; references outside the
        // target namespace are not followed.
        if (modelId == null || !targetModId.equals(modelId.getNamespace())) {
            return;
        }

        // For example, the key "mod:lamp|mod:block/lamp_on".
        String rootKey = subjectId + "|" + modelId;
        if (!inspectedRootModels.add(rootKey)) {
            return;
        }

        // Each root walk starts with an empty ancestor set and no overridden texture slots.
        inspectModel(subjectId, sourcePath, modelId, new HashSet<>(), Set.of());
    }

    private void inspectModel(
            String subjectId,
            String sourcePath,
            Identifier modelId,
            Set<Identifier> modelStack,
            Set<String> overriddenTextureSlots) {
        if (isVirtualBuiltinModel(modelId)) {
            return;
        }

        // modelStack holds the models on the current parent chain, so meeting one again, as in a
        // to b to a, is reported as a cycle and not followed.
        if (!modelStack.add(modelId)) {
            addIssue(
                    AssetIssue.Kind.INVALID_REFERENCE,
                    subjectId,
                    sourcePath,
                    modelId.toString(),
                    "Model parent cycle detected while resolving " + modelId + ".");
            return;
        }

        try {
            String modelPath = assetJsonPath(modelId, "models");
            PackagedAssetResources.JsonDocument document = resources.readJsonObject(modelPath);
            if (document.status() == PackagedAssetResources.JsonDocument.Status.MISSING) {
                // A missing model is attributed to the file that referenced it, while invalid JSON
                // below is attributed to the model file itself.
                addIssue(
                        AssetIssue.Kind.MISSING_MODEL,
                        subjectId,
                        sourcePath,
                        modelId.toString(),
                        "Referenced model is not packaged at " + modelPath + ".");
                return;
            }

            if (document.status() == PackagedAssetResources.JsonDocument.Status.INVALID) {
                addIssue(
                        AssetIssue.Kind.INVALID_JSON,
                        subjectId,
                        modelPath,
                        modelId.toString(),
                        document.detail());
                return;
            }

            JsonObject model = document.object();
            JsonObject textures = null;
            JsonElement texturesElement = model.get("textures");
            if (texturesElement != null && texturesElement.isJsonObject()) {
                textures = texturesElement.getAsJsonObject();
            }

            // Slots defined here shadow the same slots in parent models.
            Set<String> parentOverrides = new HashSet<>(overriddenTextureSlots);
            if (textures != null) {
                parentOverrides.addAll(textures.keySet());
            }

            JsonElement parent = model.get("parent");
            // The parent is walked before this model's own textures, and only when it is a string
            // id in the target namespace that is not builtin.
            if (parent != null && parent.isJsonPrimitive() && parent.getAsJsonPrimitive().isString()) {
                Identifier parentId = parseIdentifier(
                        parent.getAsString(),
                        subjectId,
                        modelPath,
                        "parent model");
                if (parentId != null
                        && targetModId.equals(parentId.getNamespace())
                        && !isVirtualBuiltinModel(parentId)) {
                    // Passing modelPath as the source attributes a missing parent to this model,
                    // and the parent receives the union of inherited and local slot names.
                    inspectModel(subjectId, modelPath, parentId, modelStack, parentOverrides);
                }
            }

            if (textures == null) {
                return;
            }

            for (Map.Entry<String, JsonElement> textureEntry : textures.entrySet()) {
                // Slots already defined by a child model are skipped because the child's value
                // replaces them. For example, if the child sets "all" and the parent sets "all"
                // and "side", only the parent's "side" is checked.
                if (overriddenTextureSlots.contains(textureEntry.getKey())) {
                    continue;
                }

                String rawTexture = extractMaterialSprite(textureEntry.getValue());
                // A value starting with "#" points to another slot rather than to a texture, so it
                // is not resolved.
                if (rawTexture == null || rawTexture.startsWith("#")) {
                    continue;
                }

                Identifier textureId = parseIdentifier(
                        rawTexture,
                        subjectId,
                        modelPath,
                        "texture");
                if (textureId == null || !targetModId.equals(textureId.getNamespace())) {
                    continue;
                }

                // For example, mod:block/lamp maps to assets/mod/textures/block/lamp.png.
                String texturePath = assetTexturePath(textureId);
                // A texture counts as missing only when neither the PNG exists nor the atlas
                // resolver knows it as a generated sprite.
                if (!resources.exists(texturePath) && !atlasSprites.resolvesWithoutSamePathPng(textureId)) {
                    addIssue(
                            AssetIssue.Kind.MISSING_TEXTURE,
                            subjectId,
                            modelPath,
                            textureId.toString(),
                            "Texture slot '" + textureEntry.getKey()
                                    + "' does not resolve to a packaged PNG or a known packaged atlas-generated sprite.");
                }
            }
        } finally {
            // Runs on every exit from the try block, so modelStack again holds only the current
            // chain after each model returns.
            modelStack.remove(modelId);
        }
    }

    /**
     * Returns false for a block the registry does not return, otherwise true when any possible
     * state uses RenderShape.MODEL.
     */
    private static boolean expectsPackagedBlockstate(Identifier blockId) {
        Block block = BuiltInRegistries.BLOCK.getValue(blockId);
        if (block == null) {
            return false;
        }
        return block.getStateDefinition().getPossibleStates().stream()
                .anyMatch(state -> state.getRenderShape() == RenderShape.MODEL);
    }

    /**
     * An unavailable probe gives "unavailable" whatever the state; a null state then gives
     * "not-applicable", and PRESENT gives "present".
     */
    private String runtimeModelLabel(ClientDiagnosticsBridge.RuntimeModelState state) {
        if (!runtimeModels.available()) {
            return "unavailable";
        }
        if (state == null) {
            return "not-applicable";
        }
        return state.name().toLowerCase(Locale.ROOT);
    }

    private Identifier parseIdentifier(
            String rawValue,
            String subjectId,
            String sourcePath,
            String referenceKind) {
        // A null raw value reaches AssetIssue, whose constructor stores it as an empty string.
        if (rawValue == null || rawValue.isBlank()) {
            addIssue(
                    AssetIssue.Kind.INVALID_REFERENCE,
                    subjectId,
                    sourcePath,
                    rawValue,
                    "Blank " + referenceKind + " reference.");
            return null;
        }

        try {
            // Any runtime exception from parsing is recorded as an invalid reference and yields
            // null, so callers only test for null.
            return Identifier.parse(rawValue);
        } catch (RuntimeException exception) {
            addIssue(
                    AssetIssue.Kind.INVALID_REFERENCE,
                    subjectId,
                    sourcePath,
                    rawValue,
                    "Invalid " + referenceKind + " identifier '" + rawValue + "': " + safeMessage(exception));
            return null;
        }
    }

    private void addIssue(
            AssetIssue.Kind kind,
            String subjectId,
            String sourcePath,
            String referencedValue,
            String detail) {
        // The key leaves out the detail, so two issues that differ only in wording count as one.
        String key = kind + "|" + subjectId + "|" + sourcePath + "|" + referencedValue;
        if (issueKeys.add(key)) {
            issues.add(new AssetIssue(kind, subjectId, sourcePath, referencedValue, detail));
        }
    }

    private static void collectBlockstateModelReferences(
            JsonElement element,
            Consumer<String> consumer) {
        if (element == null || element.isJsonNull()) {
            return;
        }

        // Arrays and objects are searched recursively; other primitives are ignored.
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectBlockstateModelReferences(child, consumer);
            }
            return;
        }

        if (!element.isJsonObject()) {
            return;
        }

        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            // A "model" key with a string value is reported and not descended into, while every
            // other value, including a non-string "model", is searched further.
            if ("model".equals(entry.getKey())
                    && value.isJsonPrimitive()
                    && value.getAsJsonPrimitive().isString()) {
                consumer.accept(value.getAsString());
            } else {
                collectBlockstateModelReferences(value, consumer);
            }
        }
    }

    /**
     * Unlike the blockstate walker, this one takes a model only from an object whose string type
     * is "minecraft:model" or "model", so a "model" key elsewhere is ignored.
     */
    private static void collectClientItemModelReferences(
            JsonElement element,
            Consumer<String> consumer) {
        if (element == null || element.isJsonNull()) {
            return;
        }

        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectClientItemModelReferences(child, consumer);
            }
            return;
        }

        if (!element.isJsonObject()) {
            return;
        }

        JsonObject object = element.getAsJsonObject();
        JsonElement typeElement = object.get("type");
        String type = typeElement != null
                && typeElement.isJsonPrimitive()
                && typeElement.getAsJsonPrimitive().isString()
                ? typeElement.getAsString()
                : null;

        if ("minecraft:model".equals(type) || "model".equals(type)) {
            JsonElement modelElement = object.get("model");
            if (modelElement != null
                    && modelElement.isJsonPrimitive()
                    && modelElement.getAsJsonPrimitive().isString()) {
                consumer.accept(modelElement.getAsString());
            }
        }

        // Nested objects and arrays are searched even inside a matched model object, so nested
        // model entries are also found.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject() || value.isJsonArray()) {
                collectClientItemModelReferences(value, consumer);
            }
        }
    }

    /**
     * A texture slot may be a plain string or an object with a string "sprite"; anything else
     * yields null and the slot is skipped.
     */
    private static String extractMaterialSprite(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }

        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return value.getAsString();
        }

        if (!value.isJsonObject()) {
            return null;
        }

        JsonElement sprite = value.getAsJsonObject().get("sprite");
        if (sprite != null
                && sprite.isJsonPrimitive()
                && sprite.getAsJsonPrimitive().isString()) {
            return sprite.getAsString();
        }

        return null;
    }

    /**
     * Only minecraft-namespace ids under builtin/ count as virtual, for example
     * minecraft:builtin/generated, and they are neither read nor checked.
     */
    private static boolean isVirtualBuiltinModel(Identifier modelId) {
        return "minecraft".equals(modelId.getNamespace())
                && modelId.getPath().startsWith("builtin/");
    }

    private static String assetJsonPath(Identifier id, String directory) {
        // Builds the packaged path, for example mod:block/lamp under "models" gives
        // assets/mod/models/block/lamp.json.
        return "assets/" + id.getNamespace() + "/" + directory + "/" + id.getPath() + ".json";
    }

    private static String assetTexturePath(Identifier id) {
        return "assets/" + id.getNamespace() + "/textures/" + id.getPath() + ".png";
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        // Falls back to the exception's simple class name when its message is null or blank.
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }
}
