/*
 * Reports FluidType instances that fluids expose but that have no key in the NeoForge FluidType
 * registry. evaluate reads each fluid's type, skips results that throw or are null, and looks up
 * each distinct type instance once. It files an error against the first fluid, in index order,
 * that exposes an unregistered type.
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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Fluid가 attach한 {@code FluidType}이 실제로 NeoForge FluidType registry에 등록되어 있는지 확인한다.
 */
public final class FluidTypeRegistrationRule implements ModDoctorRule {

	public static final String ID = "MD-FLUID-004";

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
		// An identity-based set means a type shared by a family is looked up only once, and
		// deduplication does not depend on how FluidType implements equals or hashCode.
		final Set<FluidType> visited = Collections.newSetFromMap(new IdentityHashMap<>());

		for (final FluidRuntimeIndex.Entry entry : index.fluids()) {
			final FluidType type;
			try {
				type = entry.fluid().getFluidType();
			} catch (final RuntimeException ignored) {
				// FluidTypeContractRule이 런타임 실패를 별도로 보고한다.
				continue;
			}
			// Null types are skipped because MD-FLUID-001 reports them; later fluids that share an
			// already-seen type add nothing, even when that type is unregistered.
			if (type == null || !visited.add(type)) {
				continue;
			}
			final Identifier typeId = NeoForgeRegistries.FLUID_TYPES.getKey(type);
			if (typeId == null) {
				findings.add(new Finding(
					ID,
					this.category(),
					this.defaultSeverity(),
					entry.id().toString(),
					"Fluid exposes a FluidType that is not registered in the NeoForge FluidType registry.",
					"fluid=" + entry.id() + "; fluidTypeClass=" + type.getClass().getName(),
					"Register the FluidType through NeoForgeRegistries.Keys.FLUID_TYPES before assigning it to fluids."
				));
			}
		}

		return new RuleCheckResult(0, findings);
	}
}
