/*
 * Runs the three block loot table rules over testmod and checks which blocks each one reports. A
 * block without a table is a warning. A table with invalid JSON and a table naming an unregistered
 * item are errors. Subjects differ by rule: the missing-table finding names the block, while the
 * other two name the table id under blocks/.
 */
package com.galbemex.moddoctor.rule;

import static com.galbemex.moddoctor.rule.Rules.brief;
import static com.galbemex.moddoctor.rule.Rules.findings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.rule.loot.BlockLootTableItemReferenceRule;
import com.galbemex.moddoctor.rule.loot.BlockLootTableJsonRule;
import com.galbemex.moddoctor.rule.loot.MissingBlockLootTableRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class LootRulesTest {
    @Test
    void blockLootTablesThatAreMissingMalformedOrNameUnknownItems() throws Exception {
        List<Finding> missing = findings(new MissingBlockLootTableRule(), "testmod");
        List<Finding> malformed = findings(new BlockLootTableJsonRule(), "testmod");
        List<Finding> unknownItem = findings(new BlockLootTableItemReferenceRule(), "testmod");

        // unbreakable_block has no table either, but never drops; good_block's table is sound.
        assertEquals(List.of("WARNING testmod:no_loot_block"), brief(missing));
        // The evidence names the path where the table was expected.
        assertTrue(missing.get(0).evidence().contains("data/testmod/loot_table/blocks/no_loot_block.json"));
        assertEquals(List.of("ERROR testmod:blocks/bad_loot_block"), brief(malformed));
        // suggestedTarget is the file to edit, the malformed table itself.
        assertEquals("data/testmod/loot_table/blocks/bad_loot_block.json", malformed.get(0).suggestedTarget());
        assertEquals(List.of("ERROR testmod:blocks/ghost_loot_block"), brief(unknownItem));
        // testmod registers no ghost_item, so the table's item reference cannot resolve.
        assertTrue(unknownItem.get(0).evidence().endsWith("missing item=testmod:ghost_item"));
    }
}
