package com.galbemex.moddoctor.rule;

import com.galbemex.moddoctor.TestHost;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Runs one rule over a mod on the shared test server. */
final class Rules {
    private Rules() {
    }

    static RuleCheckResult evaluate(ModDoctorRule rule, String modId) throws Exception {
        MinecraftServer server = TestHost.server();
        return rule.evaluate(new ScanContext(modId, server, server.createCommandSourceStack()));
    }

    static List<Finding> findings(ModDoctorRule rule, String modId) throws Exception {
        return evaluate(rule, modId).findings();
    }

    /** "SEVERITY subject" for each finding, in order. */
    static List<String> brief(List<Finding> findings) {
        return findings.stream().map(finding -> finding.severity() + " " + finding.subjectId()).toList();
    }
}
