/*
 * Reports, as warnings, entity types of the scanned mod that end up with no renderer in the client
 * entity renderer map. evaluate requests the renderer audit for the scan's target mod id and
 * returns an empty result when the audit is unavailable. It emits one Finding per MISSING entry
 * and skips every other state; LOOKUP_FAILED entries are reported by MD-ENTITY-002.
 */
package com.galbemex.moddoctor.rule.entity;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.ArrayList;
import java.util.List;

/** Client entity renderer map에서 renderer 등록이 누락된 EntityType을 보고한다. */
public final class MissingEntityRendererRegistrationRule implements ModDoctorRule {

	public static final String ID = "MD-ENTITY-001";

	@Override
	public String id() {
		return ID;
	}

	@Override
	public RuleCategory category() {
		return RuleCategory.ENTITY;
	}

	@Override
	public Severity defaultSeverity() {
		// A warning rather than an error, because an entity type may be intentionally server-only;
		// the suggested action points to suppressing this ID in that case.
		return Severity.WARNING;
	}

	@Override
	public RuleCheckResult evaluate(final ScanContext context) {
		final ClientDiagnosticsBridge.EntityRendererAudit audit = ClientDiagnosticsBridge.captureEntityRenderers(context.targetModId());
		if (!audit.available()) {
			return RuleCheckResult.empty();
		}

		final List<Finding> findings = new ArrayList<>();
		for (final ClientDiagnosticsBridge.EntityRendererEntry entry : audit.entries()) {
			if (entry.state() != ClientDiagnosticsBridge.EntityRendererState.MISSING) {
				continue;
			}
			findings.add(new Finding(
				ID,
				this.category(),
				this.defaultSeverity(),
				entry.entityId(),
				"EntityType has no renderer in the final client entity renderer map.",
				"Registry=entity_type; " + entry.detail(),
				"Register an entity renderer with EntityRenderersEvent.RegisterRenderers. " +
					"If this EntityType is intentionally server-only/non-rendered, suppress MD-ENTITY-001."
			));
		}
		return new RuleCheckResult(0, findings);
	}
}
