/*
 * Runs DBMigrationInvestigationRule over SqlLiterals.java with CheckVerifier, which expects issues
 * exactly on the lines marked Noncompliant, with the marked message.
 */
package org.sonar.samples.java.checks;

import org.junit.jupiter.api.Test;
import org.sonar.java.checks.verifier.CheckVerifier;

class DBMigrationInvestigationRuleTest {
    @Test
    void flagsOnlyTheLiteralWhoseSqlFails() {
        CheckVerifier.newVerifier()
                .onFile("src/test/files/SqlLiterals.java")
                .withCheck(new DBMigrationInvestigationRule())
                .verifyIssues();
    }
}
