/*
 * Holds the fixed set of scan rules as one shared list built when the class is first loaded. Each
 * rule is instantiated only once, so every caller of all() gets the same instances, and any state
 * a rule keeps in fields lasts beyond a single scan.
 */
package com.galbemex.moddoctor.rule;

import com.galbemex.moddoctor.rule.asset.AssetJsonIntegrityRule;
import com.galbemex.moddoctor.rule.asset.MissingBlockstateDefinitionRule;
import com.galbemex.moddoctor.rule.asset.MissingClientItemDefinitionRule;
import com.galbemex.moddoctor.rule.asset.MissingModelReferenceRule;
import com.galbemex.moddoctor.rule.asset.MissingTextureReferenceRule;
import com.galbemex.moddoctor.rule.datagen.GeneratedResourceDifferenceRule;
import com.galbemex.moddoctor.rule.datagen.GeneratedResourceMissingAtRuntimeRule;
import com.galbemex.moddoctor.rule.datagen.GeneratedResourceReadFailureRule;
import com.galbemex.moddoctor.rule.entity.EntityRendererLookupFailureRule;
import com.galbemex.moddoctor.rule.entity.MissingEntityRendererRegistrationRule;
import com.galbemex.moddoctor.rule.fluid.FlowingFluidFamilyRule;
import com.galbemex.moddoctor.rule.fluid.FluidBucketRelationshipRule;
import com.galbemex.moddoctor.rule.fluid.FluidTypeContractRule;
import com.galbemex.moddoctor.rule.fluid.FluidTypeRegistrationRule;
import com.galbemex.moddoctor.rule.localization.EnglishLanguageFileRule;
import com.galbemex.moddoctor.rule.localization.MissingTranslationKeyRule;
import com.galbemex.moddoctor.rule.loot.BlockLootTableItemReferenceRule;
import com.galbemex.moddoctor.rule.loot.BlockLootTableJsonRule;
import com.galbemex.moddoctor.rule.loot.MissingBlockLootTableRule;
import com.galbemex.moddoctor.rule.menu.MenuScreenLookupFailureRule;
import com.galbemex.moddoctor.rule.menu.MissingMenuScreenRegistrationRule;
import com.galbemex.moddoctor.rule.recipe.PackagedRecipeIngredientResolutionRule;
import com.galbemex.moddoctor.rule.recipe.RecipeIngredientResolutionRule;
import com.galbemex.moddoctor.rule.registry.BlockItemRelationshipRule;
import com.galbemex.moddoctor.rule.registry.RegistryInventoryRule;
import com.galbemex.moddoctor.rule.tag.EmptyResolvedTagRule;

import java.util.List;

public final class RuleRegistry {
    /**
     * List.of makes this list immutable and rejects nulls. It holds 26 rules grouped by area:
     * registry, localization, assets, loot, recipes, tags, fluids, menus, entities and datagen.
     * Callers iterate them in the order written here. To add a rule, import it and append an
     * instance, because this class has no other way to register one.
     */
    private static final List<ModDoctorRule> RULES = List.of(
            new RegistryInventoryRule(),
            new BlockItemRelationshipRule(),
            new EnglishLanguageFileRule(),
            new MissingTranslationKeyRule(),
            new AssetJsonIntegrityRule(),
            new MissingModelReferenceRule(),
            new MissingTextureReferenceRule(),
            new MissingClientItemDefinitionRule(),
            new MissingBlockstateDefinitionRule(),
            new MissingBlockLootTableRule(),
            new BlockLootTableJsonRule(),
            new BlockLootTableItemReferenceRule(),
            new RecipeIngredientResolutionRule(),
            new PackagedRecipeIngredientResolutionRule(),
            new EmptyResolvedTagRule(),
            new FluidTypeContractRule(),
            new FlowingFluidFamilyRule(),
            new FluidBucketRelationshipRule(),
            new FluidTypeRegistrationRule(),
            new MissingMenuScreenRegistrationRule(),
            new MenuScreenLookupFailureRule(),
            new MissingEntityRendererRegistrationRule(),
            new EntityRendererLookupFailureRule(),
            new GeneratedResourceMissingAtRuntimeRule(),
            new GeneratedResourceDifferenceRule(),
            new GeneratedResourceReadFailureRule()
    );

    /**
     * The private constructor leaves only the static list exposed.
     */
    private RuleRegistry() {}

    /**
     * Returns the shared list itself, not a copy, and any attempt to add or remove an element
     * throws UnsupportedOperationException.
     */
    public static List<ModDoctorRule> all() {
        return RULES;
    }
}
