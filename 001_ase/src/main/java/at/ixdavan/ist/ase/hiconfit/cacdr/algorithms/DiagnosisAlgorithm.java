package at.ixdavan.ist.ase.hiconfit.cacdr.algorithms;

import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A diagnosis algorithm over possibly faulty constraints C, ordered from the most to the least
 * preferred, and correct constraints B. It runs under the common timer; the diagnosis is empty when
 * C with B is consistent, or when B alone is not.
 */
@RequiredArgsConstructor
public abstract class DiagnosisAlgorithm {
    @NonNull
    protected final ChocoConsistencyChecker checker;

    public Set<Constraint> findDiagnosis(@NonNull Set<Constraint> C, @NonNull Set<Constraint> B) {
        // The timer covers the pre-checks too, and finally stops it on every return or exception.
        PerformanceEvaluator.startCommonTimer();
        try {
            // Cheapest first: an empty C needs no check, a consistent B with C needs no diagnosis,
            // and removing from C cannot repair an inconsistent B.
            if (C.isEmpty() || checker.isConsistent(Sets.union(B, C)) || !checker.isConsistent(B)) {
                return Collections.emptySet();
            }
            return diagnose(C, B);
        } finally {
            PerformanceEvaluator.stopCommonTimer();
        }
    }

    /**
     * @return a minimal subset of C whose removal makes the rest of C consistent with B, where B is
     * consistent and C with B is not
     */
    protected abstract Set<Constraint> diagnose(Set<Constraint> C, Set<Constraint> B);
}
