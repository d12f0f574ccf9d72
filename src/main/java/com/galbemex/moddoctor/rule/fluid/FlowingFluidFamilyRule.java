/*
 * Checks that each flowing fluid in the runtime index resolves a consistent family: its source and
 * flowing members must resolve and be registered, the source must be still, the flowing member
 * must not be a source, and both must share one FluidType. evaluate skips fluids that are not
 * FlowingFluid, resolves each family, checks a family only the first time its resolved ids appear,
 * and then runs the contract checks. A throw at either stage becomes a finding instead of aborting
 * the scan.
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
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

/**
 * {@code FlowingFluid#getSource()}와 {@code FlowingFluid#getFlowing()}의 family 계약을 런타임 resolver로 검사한다.
 */
public final class FlowingFluidFamilyRule implements ModDoctorRule {

	public static final String ID = "MD-FLUID-002";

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
		// Holds "sourceId|flowingId" keys, so a family reached from both its still and flowing
		// entries is checked only once.
		final Set<String> visitedFamilies = new HashSet<>();

		for (final FluidRuntimeIndex.Entry entry : index.fluids()) {
			if (!(entry.fluid() instanceof final FlowingFluid flowingFluid)) {
				continue;
			}

			final Fluid source;
			final Fluid flowing;
			// Either getter may throw, and that is reported once per entry with the fluid class
			// and exception text before the entry is skipped.
			try {
				source = flowingFluid.getSource();
				flowing = flowingFluid.getFlowing();
			} catch (final RuntimeException exception) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					entry.id().toString(),
					"Flowing fluid failed to resolve its source/flowing family.",
					"Fluid class=" + entry.fluid().getClass().getName()
						+ "; exception=" + exception.getClass().getSimpleName()
						+ ": " + safeMessage(exception),
					"Check the suppliers/registration order used by getSource() and getFlowing()."
				));
				continue;
			}

			final Identifier sourceId = FluidRuntimeIndex.idOf(source);
			final Identifier flowingId = FluidRuntimeIndex.idOf(flowing);
			// For a family of oil and flowing_oil, both entries produce the key
			// "mod:oil|mod:flowing_oil"; the second entry fails the add and is skipped, so the
			// finding's subject is whichever member the index lists first.
			final String familyKey = sourceId + "|" + flowingId;
			if (!visitedFamilies.add(familyKey)) {
				continue;
			}

			// This check runs after deduplication, so a family with a null or unregistered member
			// yields at most one finding per distinct key.
			if (source == null || sourceId == null || flowing == null || flowingId == null) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					entry.id().toString(),
					"Flowing fluid points at an unregistered or null family member.",
					"source=" + sourceId + "; flowing=" + flowingId,
					"Register both source and flowing fluids before using them in the family suppliers."
				));
				continue;
			}

			// The three checks are independent, so one family can produce up to three findings; a
			// throw partway through keeps the findings already added and appends one
			// runtime-failure finding.
			try {
				if (!source.isSource(source.defaultFluidState())) {
					findings.add(this.finding(
						entry.id(),
						"The declared source fluid does not report its default state as a source.",
						"source=" + sourceId + "; flowing=" + flowingId,
						"Ensure getSource() points at the source/still fluid implementation."
					));
				}
				if (flowing.isSource(flowing.defaultFluidState())) {
					findings.add(this.finding(
						entry.id(),
						"The declared flowing fluid reports its default state as a source.",
						"source=" + sourceId + "; flowing=" + flowingId,
						"Ensure getFlowing() points at the non-source/flowing implementation."
					));
				}
				// Objects.equals treats two null FluidTypes as equal, so null types are left to
				// MD-FLUID-001.
				if (!Objects.equals(source.getFluidType(), flowing.getFluidType())) {
					findings.add(this.finding(
						entry.id(),
						"Source and flowing variants expose different FluidType instances.",
						"source=" + sourceId + "; flowing=" + flowingId,
						"Use the same FluidType for both members of one flowing-fluid family."
					));
				}
			} catch (final RuntimeException exception) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					entry.id().toString(),
					"Flowing-fluid family validation failed at runtime.",
					"source=" + sourceId + "; flowing=" + flowingId
						+ "; exception=" + exception.getClass().getSimpleName()
						+ ": " + safeMessage(exception),
					"Check the source/flowing implementations and their FluidType suppliers."
				));
			}
		}

		return new RuleCheckResult(0, findings);
	}

	/**
	 * Builds a finding with this rule's ID, category and default severity, using the entry id as
	 * the subject.
	 */
	private Finding finding(
		final Identifier subject,
		final String message,
		final String evidence,
		final String target
	) {
		return new Finding(
			ID,
			this.category(),
			this.defaultSeverity(),
			subject.toString(),
			message,
			evidence,
			target
		);
	}

	/**
	 * Substitutes "<no message>" for a null or blank exception message, so the evidence never ends
	 * in an empty value.
	 */
	private static String safeMessage(final RuntimeException exception) {
		final String message = exception.getMessage();
		return message == null || message.isBlank() ? "<no message>" : message;
	}
}
