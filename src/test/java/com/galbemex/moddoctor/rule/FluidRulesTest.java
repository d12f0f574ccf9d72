/*
 * Runs the four fluid rules over testmod and checks that each reports only the broken fluid it
 * targets. The contract rule reports the fluid with a null type. The family, bucket and
 * type-registration rules each report acid. The sound oil family registered beside them draws no
 * finding. Messages and bucket evidence are pinned word for word.
 */
package com.galbemex.moddoctor.rule;

import static com.galbemex.moddoctor.rule.Rules.brief;
import static com.galbemex.moddoctor.rule.Rules.findings;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galbemex.moddoctor.rule.fluid.FlowingFluidFamilyRule;
import com.galbemex.moddoctor.rule.fluid.FluidBucketRelationshipRule;
import com.galbemex.moddoctor.rule.fluid.FluidTypeContractRule;
import com.galbemex.moddoctor.rule.fluid.FluidTypeRegistrationRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class FluidRulesTest {
    @Test
    void brokenFluidsAreReportedAndTheSoundOilFamilyIsNot() throws Exception {
        List<Finding> nullType = findings(new FluidTypeContractRule(), "testmod");
        List<Finding> family = findings(new FlowingFluidFamilyRule(), "testmod");
        List<Finding> bucket = findings(new FluidBucketRelationshipRule(), "testmod");
        List<Finding> unregisteredType = findings(new FluidTypeRegistrationRule(), "testmod");

        // typeless returns null from getFluidType, which the contract rule reports as an error.
        assertEquals(List.of("ERROR testmod:typeless"), brief(nullType));
        assertEquals(List.of("ERROR testmod:acid"), brief(family));
        assertEquals("The declared source fluid does not report its default state as a source.", family.get(0).message());
        assertEquals(List.of("ERROR testmod:acid"), brief(bucket));
        // acid's bucket is built on Fluids.EMPTY, so its content reads minecraft:empty instead of
        // the source's id.
        assertEquals("source=testmod:acid; bucket=testmod:acid_bucket; bucketContent=minecraft:empty", bucket.get(0).evidence());
        // ACID_TYPE is never put into the FluidType registry, while OIL_TYPE is.
        assertEquals(List.of("ERROR testmod:acid"), brief(unregisteredType));
        assertEquals("Fluid exposes a FluidType that is not registered in the NeoForge FluidType registry.", unregisteredType.get(0).message());
    }
}
