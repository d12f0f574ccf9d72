/*
 * Reports, as errors, entity types of the scanned mod whose entity_type lookup failed during the
 * client renderer audit. evaluate asks ClientDiagnosticsBridge for an audit keyed by the scan's
 * target mod id and returns an empty result when no audit is available. Otherwise it turns each
 * LOOKUP_FAILED entry into one Finding and leaves every other state to other rules, such as
 * MD-ENTITY-001 for MISSING entries.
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

/** Entity renderer map resolver의 entity_type lookup 자체가 실패한 경우 error로 노출한다. */
public final class EntityRendererLookupFailureRule implements ModDoctorRule {

	public static final String ID = "MD-ENTITY-002";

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
		return Severity.ERROR;
	}

	@Override
	public RuleCheckResult evaluate(final ScanContext context) {
		final ClientDiagnosticsBridge.EntityRendererAudit audit = ClientDiagnosticsBridge.captureEntityRenderers(context.targetModId());
		// An unavailable audit yields no findings at all rather than an error, so this rule stays
		// silent whenever the bridge cannot produce one.
		if (!audit.available()) {
			return RuleCheckResult.empty();
		}

		final List<Finding> findings = new ArrayList<>();
		for (final ClientDiagnosticsBridge.EntityRendererEntry entry : audit.entries()) {
			if (entry.state() != ClientDiagnosticsBridge.EntityRendererState.LOOKUP_FAILED) {
				continue;
			}
			// The subject is the entry's entity id, and the bridge's failure detail is placed in
			// the evidence after lookupFailure=.
			findings.add(new Finding(
				ID,
				this.category(),
				this.defaultSeverity(),
				entry.entityId(),
				"Mod Doctor could not resolve this EntityType while auditing client renderer registration.",
				"Registry=entity_type; lookupFailure=" + entry.detail(),
				"Verify that the EntityType is registered consistently on both logical sides and that its client renderer registration runs during EntityRenderersEvent.RegisterRenderers."
			));
		}
		return new RuleCheckResult(0, findings);
	}
}
