/*
 * Holds the inputs of one scan of a single mod namespace (the target mod id, the running server
 * and the command source) and builds each runtime index lazily. An index is captured on its first
 * request and cached, so later calls return the same object. The recipe, generated-resource and
 * asset-graph captures receive this whole context, which lets them reach the server and the other
 * accessors. The tag and fluid captures receive only the mod id.
 */
package com.galbemex.moddoctor.scan;

import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public final class ScanContext {
    private final String targetModId;
    private final MinecraftServer server;
    private final CommandSourceStack source;
    private AssetReferenceGraph assetReferenceGraph;
    private RecipeRuntimeIndex recipeRuntimeIndex;
    private TagRuntimeIndex tagRuntimeIndex;
    private FluidRuntimeIndex fluidRuntimeIndex;
    private GeneratedResourceIndex generatedResourceIndex;

    public ScanContext(String targetModId, MinecraftServer server, CommandSourceStack source) {
        // The null checks run before the blank check, so a null id fails with a
        // NullPointerException naming the parameter, while an id such as "  " fails with an
        // IllegalArgumentException.
        this.targetModId = Objects.requireNonNull(targetModId, "targetModId");
        this.server = Objects.requireNonNull(server, "server");
        this.source = Objects.requireNonNull(source, "source");
        if (targetModId.isBlank()) {
            throw new IllegalArgumentException("targetModId must not be blank");
        }
    }

    public String targetModId() {
        return targetModId;
    }

    public MinecraftServer server() {
        return server;
    }

    public CommandSourceStack source() {
        return source;
    }

    public RecipeRuntimeIndex recipeRuntimeIndex() {
        // The index is captured on the first call only. It reflects recipe state at that moment,
        // and later changes on the server are not picked up by this context.
        if (recipeRuntimeIndex == null) recipeRuntimeIndex = RecipeRuntimeIndex.capture(this);
        return recipeRuntimeIndex;
    }

    public TagRuntimeIndex tagRuntimeIndex() {
        if (tagRuntimeIndex == null) tagRuntimeIndex = TagRuntimeIndex.capture(targetModId);
        return tagRuntimeIndex;
    }

    public FluidRuntimeIndex fluidRuntimeIndex() {
        if (fluidRuntimeIndex == null) fluidRuntimeIndex = FluidRuntimeIndex.capture(targetModId);
        return fluidRuntimeIndex;
    }

    public GeneratedResourceIndex generatedResourceIndex() {
        if (generatedResourceIndex == null) generatedResourceIndex = GeneratedResourceIndex.capture(this);
        return generatedResourceIndex;
    }

    public AssetReferenceGraph assetReferenceGraph() {
        if (assetReferenceGraph == null) assetReferenceGraph = AssetReferenceGraph.capture(this);
        return assetReferenceGraph;
    }
}
