/*
 * Checks the two datagen rules against a generated-resources tree written into a temp game
 * directory. The test writes three files: a lang file that differs from the packaged one, an item
 * model equal to the packaged one in content but not in text, and a file with no packaged copy. It
 * then builds a MinecraftServer on that directory and runs both rules on a testmod context. Only
 * the extra file is reported as missing at runtime, and only the lang file as different.
 */
package com.galbemex.moddoctor.rule;

import static com.galbemex.moddoctor.rule.Rules.brief;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.TestHost;
import com.galbemex.moddoctor.rule.datagen.GeneratedResourceDifferenceRule;
import com.galbemex.moddoctor.rule.datagen.GeneratedResourceMissingAtRuntimeRule;
import com.galbemex.moddoctor.scan.ScanContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatagenRulesTest {
    @Test
    void generatedOutputIsComparedWithThePackagedCopy(@TempDir Path game) throws Exception {
        Path generated = game.resolve("src/generated/resources/assets/testmod");
        Files.createDirectories(generated.resolve("lang"));
        Files.createDirectories(generated.resolve("items"));
        // This lang content is the one expected to differ from the packaged en_us.json.
        Files.writeString(generated.resolve("lang/en_us.json"), "{\"item.testmod.gadget\": \"Gizmo\"}");
        // Same JSON as the packaged gadget.json, with other whitespace and key order.
        Files.writeString(generated.resolve("items/gadget.json"),
                "{\n  \"model\": {\n    \"model\": \"testmod:item/missing_model\",\n    \"type\": \"minecraft:model\"\n  }\n}\n");
        // extra.json has no packaged counterpart, so it is the one file the missing-at-runtime
        // rule reports.
        Files.writeString(generated.resolve("items/extra.json"), "{}");
        // The shared test host is started only for its side effects; the returned server is not
        // used.
        TestHost.server();
        // The temp directory given to the server is where the rules find src/generated/resources.
        MinecraftServer server = new MinecraftServer(game, false);
        ScanContext context = new ScanContext("testmod", server, server.createCommandSourceStack());

        List<Finding> missing = new GeneratedResourceMissingAtRuntimeRule().evaluate(context).findings();
        List<Finding> different = new GeneratedResourceDifferenceRule().evaluate(context).findings();

        assertEquals(List.of("WARNING assets/testmod/items/extra.json"), brief(missing));
        assertEquals(List.of("WARNING assets/testmod/lang/en_us.json"), brief(different));
        // gadget.json draws no finding despite its different whitespace and key order, because the
        // comparison is on parsed JSON. The evidence for the lang file opens with that sentence.
        assertTrue(different.get(0).evidence().startsWith("Generated JSON and runtime JSON differ semantically."));
    }
}
