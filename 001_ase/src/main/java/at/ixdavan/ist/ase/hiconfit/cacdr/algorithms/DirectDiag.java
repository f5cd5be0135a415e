package at.ixdavan.ist.ase.hiconfit.cacdr.algorithms;

import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Finds the preferred diagnosis directly: it goes through C from the most to the least preferred
 * constraint, keeps each one that stays consistent with B and the constraints kept so far, and the
 * ones it cannot keep are the diagnosis. That is a minimal subset of C whose removal makes the
 * rest of C consistent with B, taking the later constraints where it has a choice, the one
 * FastDiagV3 finds, at one consistency check per constraint. The diagnosis is empty when C with B
 * is consistent, or when B alone is not.
 */
@RequiredArgsConstructor
public class DirectDiag {
    @NonNull
    private final ChocoConsistencyChecker checker;

    public Set<Constraint> findDiagnosis(@NonNull Set<Constraint> C, @NonNull Set<Constraint> B) {
        PerformanceEvaluator.startCommonTimer();
        try {
            if (C.isEmpty() || checker.isConsistent(Sets.union(B, C)) || !checker.isConsistent(B)) {
                return Collections.emptySet();
            }
            Set<Constraint> kept = new LinkedHashSet<>(B);
            Set<Constraint> diagnosis = new LinkedHashSet<>();
            for (Constraint c : C) {
                kept.add(c);
                if (!checker.isConsistent(kept)) {
                    kept.remove(c);
                    diagnosis.add(c);
                }
            }
            return diagnosis;
        } finally {
            PerformanceEvaluator.stopCommonTimer();
        }
    }
}
