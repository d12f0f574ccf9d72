/*
 * Checks the block-item relationship rule and the two localization rules against the test mods.
 * testmod's odd_block item places good_block, which the relationship rule flags. othermod ships an
 * invalid English file and plainmod none, drawing an error and a warning from the English-file
 * rule, while testmod draws nothing. The missing-key rule reports only entries that lack a key.
 */
package com.galbemex.moddoctor.rule;

import static com.galbemex.moddoctor.rule.Rules.brief;
import static com.galbemex.moddoctor.rule.Rules.findings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.rule.localization.EnglishLanguageFileRule;
import com.galbemex.moddoctor.rule.localization.MissingTranslationKeyRule;
import com.galbemex.moddoctor.rule.registry.BlockItemRelationshipRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegistryAndLanguageRulesTest {
    @Test
    void sameIdBlockItemPlacingAnotherBlockIsReported() throws Exception {
        List<Finding> findings = findings(new BlockItemRelationshipRule(), "testmod");

        // good_block, whose own item and odd_block's both place it, is not reported.
        assertEquals(List.of("WARNING testmod:odd_block"), brief(findings));
        // The evidence ends with the block the item actually places, as read from
        // BlockItem#getBlock.
        assertTrue(findings.get(0).evidence().endsWith("BlockItem#getBlock()=testmod:good_block"));
    }

    @Test
    void englishFileThatIsInvalidIsAnErrorAndOneThatIsMissingAWarning() throws Exception {
        // Both mods have items registered by OtherMod, but only othermod ships an en_us.json.
        List<Finding> invalid = findings(new EnglishLanguageFileRule(), "othermod");
        List<Finding> missing = findings(new EnglishLanguageFileRule(), "plainmod");

        assertEquals(List.of("ERROR othermod"), brief(invalid));
        // The evidence quotes an othermod key. The evidence is also the failure message, so a
        // failing run shows it.
        assertTrue(invalid.get(0).evidence().contains("'item.othermod.trinket'"), invalid.get(0).evidence());
        assertEquals(List.of("WARNING plainmod"), brief(missing));
        assertEquals("English language file is missing.", missing.get(0).message());
        // testmod's English file is valid, so this rule gives an empty list for it.
        assertEquals(List.of(), findings(new EnglishLanguageFileRule(), "testmod"));
    }

    @Test
    void onlyEntriesWithoutAKeyAreReported() throws Exception {
        List<Finding> findings = findings(new MissingTranslationKeyRule(), "testmod");

        // invisible_mob is reported because it has a spawn egg; rendered_mob has a key.
        assertEquals(List.of("WARNING testmod:nameless", "WARNING testmod:invisible_mob"), brief(findings));
        assertEquals("Missing or blank translation key: item.testmod.nameless", findings.get(0).message());
        // Keys follow the item.<namespace>.<path> and entity.<namespace>.<path> forms.
        assertEquals("Missing or blank translation key: entity.testmod.invisible_mob", findings.get(1).message());
    }
}
