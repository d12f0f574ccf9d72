/*
 * Reports fluids whose getFluidType() returns null or throws, with one error finding per index
 * entry. evaluate calls getFluidType() on each fluid in the runtime index inside a try, so a
 * throwing fluid is recorded with its class and exception text and the scan moves on to the next
 * entry. Unlike the family rules there is no deduplication, so the still and flowing members of
 * one family are reported separately.
 */
package com.galbemex.moddoctor.rule.fluid;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.FluidRuntimeIndex;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.fluids.FluidType;

/**
 * NeoForge {@code FluidType} attachment 계약을 런타임 provider 호출로 검사한다.
 */
public final class FluidTypeContractRule implements ModDoctorRule {

	public static final String ID = "MD-FLUID-001";

	@Override
	public String id() {
		return ID;
	}

	@Override
	public RuleCategory category() {
		return RuleCategory.FLUID;
	}

	@Override
	public Severity defaultSeverity() {
		return Severity.ERROR;
	}

	@Override
	public RuleCheckResult evaluate(final ScanContext context) {
		final FluidRuntimeIndex index = context.fluidRuntimeIndex();
		final List<Finding> findings = new ArrayList<>();

		for (final FluidRuntimeIndex.Entry entry : index.fluids()) {
			try {
				// This rule owns the null and throwing cases; MD-FLUID-004 skips both and leaves
				// them to this rule.
				final FluidType type = entry.fluid().getFluidType();
				if (type == null) {
					findings.add(new Finding(
						ID,
						this.category(),
						this.defaultSeverity(),
						entry.id().toString(),
						"Fluid returned null from getFluidType().",
						"Fluid class=" + entry.fluid().getClass().getName(),
						"Register/provide a NeoForge FluidType and make getFluidType() return it."
					));
				}
			} catch (final RuntimeException exception) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					entry.id().toString(),
					"FluidType lookup failed at runtime.",
					"Fluid class=" + entry.fluid().getClass().getName()
						+ "; exception=" + exception.getClass().getSimpleName()
						+ ": " + safeMessage(exception),
					"Ensure this mod fluid overrides/provides getFluidType() with a valid registered FluidType."
				));
			}
		}

		return new RuleCheckResult(0, findings);
	}

	/**
	 * Falls back to "<no message>" when the exception message is null or blank.
	 */
	private static String safeMessage(final RuntimeException exception) {
		final String message = exception.getMessage();
		return message == null || message.isBlank() ? "<no message>" : message;
	}
}
