/*
 * Tests the FastDiagV3 and DirectDiag diagnosis algorithms on requirement models built over one
 * shared camera knowledge base. Each test turns "variable=value" strings into a requirement model
 * and runs each algorithm through diagnose. Before each run, diagnose resets the evaluation
 * counters and sets a common timer. The tests then check the diagnosis in constraint order and the
 * consistency-check count read by checks(). After every run, diagnose also asserts that no Choco
 * constraints are left posted on the shared knowledge base.
 */
package at.ixdavan.ist.ase.hiconfit.cacdr;

import at.ixdavan.ist.ase.hiconfit.cacdr.algorithms.DirectDiag;
import at.ixdavan.ist.ase.hiconfit.cacdr.algorithms.FastDiagV3;
import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.cacdr.eval.CAEvaluator;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.RequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.factory.KBCdrModels;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.kb.camera.CameraKB;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import com.google.common.collect.Lists;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiagnosisAlgorithmsTest {
    /**
     * Static, so every run in every test uses this one instance; diagnose therefore asserts after
     * each run that nothing stays posted on it.
     */
    private static final CameraKB KB = new CameraKB(false);

    /**
     * Each string is split at "=", with piece 0 as the variable and piece 1 as the value; a string
     * without "=" throws ArrayIndexOutOfBoundsException.
     */
    private static RequirementCdrModel model(String... assignments) {
        return KBCdrModels.createRequirementCdrModel(KB, Requirement.requirementBuilder()
                .assignments(Stream.of(assignments).map(a -> a.split("="))
                        .map(a -> Assignment.builder().variable(a[0]).value(a[1]).build()).toList())
                .build());
    }

    /**
     * Runs the named algorithm on C with the model's correct constraints as background; any name
     * other than "FastDiagV3" selects DirectDiag.
     */
    private static List<String> diagnose(String algorithm, Set<Constraint> C, RequirementCdrModel model) {
        ChocoConsistencyChecker checker = new ChocoConsistencyChecker(model);
        Function<Set<Constraint>, Set<Constraint>> diagnosis = algorithm.equals("FastDiagV3")
                ? c -> new FastDiagV3(checker).findDiagnosis(c, model.getCorrectConstraints())
                : c -> new DirectDiag(checker).findDiagnosis(c, model.getCorrectConstraints());
        // Counters are reset before the run, so checks() afterwards counts only this run's
        // consistency checks.
        CAEvaluator.reset();
        PerformanceEvaluator.setCommonTimer("timer");
        List<String> diag = diagnosis.apply(C).stream().map(Constraint::toString).toList();
        assertEquals(0, KB.getNumChocoConstraints());
        return diag;
    }

    private static long checks() {
        return PerformanceEvaluator.getCounter("The number of Consistency checks").getValue();
    }

    @Test
    void bothFindTheMinimalDiagnosisThatKeepsTheEarlierConstraints() {
        RequirementCdrModel model = model("effective_resolution=61", "display=2.7", "zoom=40x", "wifi=yes");
        Set<Constraint> C = model.getPossiblyFaultyConstraints();
        // LinkedHashSet keeps the reversed iteration order, so the algorithms see the constraints
        // last-first.
        Set<Constraint> reversed = new LinkedHashSet<>(Lists.reverse(List.copyOf(C)));
        for (String algorithm : List.of("FastDiagV3", "DirectDiag")) {
            // Constraints earlier in the order are kept: in original order effective_resolution
            // stays and zoom goes, and reversed, zoom stays and effective_resolution goes, while
            // display is removed in both orders.
            assertEquals(List.of("display=2.7", "zoom=40x"), diagnose(algorithm, C, model), algorithm);
            assertTrue(PerformanceEvaluator.totalCommonTimer("timer") > 0);
            assertEquals(List.of("display=2.7", "effective_resolution=61"), diagnose(algorithm, reversed, model), algorithm);
        }
    }

    @Test
    void consistentRequirementHasNoDiagnosis() {
        RequirementCdrModel model = model("effective_resolution=24", "price=1500");
        for (String algorithm : List.of("FastDiagV3", "DirectDiag")) {
            assertEquals(List.of(), diagnose(algorithm, model.getPossiblyFaultyConstraints(), model));
            // A consistent set needs just the single check of background plus C, so the count is 1
            // for both algorithms.
            assertEquals(1, checks());
        }
    }

    @Test
    void consistencyChecksAreCounted() {
        // Together these two requirements are inconsistent, and the later one, price=800, is the
        // one removed.
        RequirementCdrModel model = model("effective_resolution=24", "price=800");
        Set<Constraint> C = model.getPossiblyFaultyConstraints();
        // B with C, B, then B with the first half
        assertEquals(List.of("price=800"), diagnose("FastDiagV3", C, model));
        assertEquals(3, checks());
        // B with C, B, then one check per constraint
        assertEquals(List.of("price=800"), diagnose("DirectDiag", C, model));
        // With two constraints this is 2 + 2 = 4 checks.
        assertEquals(4, checks());
    }
}
