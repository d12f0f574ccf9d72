/*
 * Checks each fluid family's bucket. getBucket() must neither throw nor return null, a non-air
 * bucket must be a registered item, and a BucketItem must hold a fluid that the source accepts as
 * the same. evaluate maps each index entry to its source fluid and visits each source id once. It
 * runs these checks in that order and stops at the first failure for that source. Items.AIR is the
 * accepted way to declare that a fluid has no bucket.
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
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * {@code Fluid#getBucket()}의 null/item 계약과 {@code BucketItem} back-reference를 검사한다.
 */
public final class FluidBucketRelationshipRule implements ModDoctorRule {

	public static final String ID = "MD-FLUID-003";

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
		// Keyed by source id, so the still and flowing entries of one family share a single bucket
		// check.
		final Set<Identifier> visitedSources = new HashSet<>();

		for (final FluidRuntimeIndex.Entry entry : index.fluids()) {
			final Fluid candidate = entry.fluid();
			// Fluids that are not FlowingFluid are checked as their own source.
			Fluid source = candidate;
			if (candidate instanceof final FlowingFluid flowingFluid) {
				try {
					source = flowingFluid.getSource();
				} catch (final RuntimeException ignored) {
					// MD-FLUID-002에서 family 해석 실패로 보고한다.
					continue;
				}
			}
			final Identifier sourceId = FluidRuntimeIndex.idOf(source);
			// A null or unregistered source is skipped silently here; for flowing fluids,
			// MD-FLUID-002 reports such families.
			if (source == null || sourceId == null || !visitedSources.add(sourceId)) {
				continue;
			}

			final Item bucket;
			try {
				bucket = source.getBucket();
			} catch (final RuntimeException exception) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					sourceId.toString(),
					"Fluid bucket lookup failed at runtime.",
					"exception=" + exception.getClass().getSimpleName() + ": " + safeMessage(exception),
					"Check the bucket supplier returned by this fluid family."
				));
				continue;
			}

			if (bucket == null) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					sourceId.toString(),
					"Fluid returned null from getBucket().",
					"source=" + sourceId,
					"Return Items.AIR when the fluid intentionally has no bucket, or return a valid filled bucket item."
				));
				continue;
			}

			// Air means no bucket by contract, so no registration or back-reference check follows.
			if (bucket == Items.AIR) {
				continue;
			}

			final Identifier bucketId = BuiltInRegistries.ITEM.getKey(bucket);
			if (bucketId == null) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					sourceId.toString(),
					"Fluid points at an unregistered bucket item.",
					"source=" + sourceId + "; bucketClass=" + bucket.getClass().getName(),
					"Register the bucket item before exposing it through Fluid#getBucket()."
				));
				continue;
			}

			// Only BucketItem buckets are cross-checked, and other item types pass once
			// registered. The content must be non-null, must not be Fluids.EMPTY, and must be
			// accepted by source.isSame, so the match follows the source fluid's own notion of
			// sameness.
			if (bucket instanceof final BucketItem bucketItem) {
				final Fluid bucketFluid = bucketItem.content;
				if (bucketFluid == null || bucketFluid == Fluids.EMPTY || !source.isSame(bucketFluid)) {
					final Identifier bucketFluidId = FluidRuntimeIndex.idOf(bucketFluid);
					findings.add(new Finding(
						ID,
						this.category(),
						this.defaultSeverity(),
						sourceId.toString(),
						"Fluid bucket points back to a different fluid.",
						"source=" + sourceId
							+ "; bucket=" + bucketId
							+ "; bucketContent=" + bucketFluidId,
						"Make the BucketItem content match the source/flowing fluid family returned by this fluid."
					));
				}
			}
		}

		return new RuleCheckResult(0, findings);
	}

	/**
	 * Uses the same fallback as the other fluid rules: a null or blank message becomes "<no
	 * message>".
	 */
	private static String safeMessage(final RuntimeException exception) {
		final String message = exception.getMessage();
		return message == null || message.isBlank() ? "<no message>" : message;
	}
}
