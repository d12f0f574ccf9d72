/*
 * Checks two recipe rules and the empty-tag rule over testmod. One recipe rule inspects loaded
 * recipes and reports an ingredient tag that resolves to no items. The other reads packaged recipe
 * files and reports one that names an unregistered item and so failed to load. The empty tag on
 * its own, with no recipe using it, draws no finding under the default config.
 */
package com.galbemex.moddoctor.rule;

import static com.galbemex.moddoctor.rule.Rules.brief;
import static com.galbemex.moddoctor.rule.Rules.evaluate;
import static com.galbemex.moddoctor.rule.Rules.findings;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galbemex.moddoctor.rule.recipe.PackagedRecipeIngredientResolutionRule;
import com.galbemex.moddoctor.rule.recipe.RecipeIngredientResolutionRule;
import com.galbemex.moddoctor.rule.tag.EmptyResolvedTagRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class RecipeAndTagRulesTest {
    @Test
    void loadedRecipeOnAnEmptyTagAndRecipeThatFailedToLoad() throws Exception {
        List<Finding> emptyTag = findings(new RecipeIngredientResolutionRule(), "testmod");
        List<Finding> notLoaded = findings(new PackagedRecipeIngredientResolutionRule(), "testmod");

        // good_recipe's tag holds good_block beside the empty tag, so it resolves.
        assertEquals(List.of("ERROR testmod:empty_tag_recipe"), brief(emptyTag));
        // The message names the tag with its leading #.
        assertEquals("Recipe ingredient tag resolves to zero runtime items: #testmod:empty_gems", emptyTag.get(0).message());
        assertEquals(List.of("ERROR testmod:broken_recipe"), brief(notLoaded));
        // testmod registers no missing_item, so only the rule reading the packaged file can see
        // broken_recipe.
        assertEquals("Packaged recipe references an item that is not registered: testmod:missing_item", notLoaded.get(0).message());
    }

    @Test
    void emptyTagAloneIsNotReportedWithTheDefaultConfig() throws Exception {
        // The full result is kept, not just findings, so the test can tell "checked and passed"
        // from "never ran".
        RuleCheckResult result = evaluate(new EmptyResolvedTagRule(), "testmod");

        // Both item tags were seen, testmod:empty_gems among them.
        assertEquals(2, result.checkedCount());
        assertEquals(List.of(), result.findings());
    }
}
