package at.ixdavan.ist.ase.hiconfit.cacdr.algorithms;

import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the preferred diagnosis directly: it goes through C from the most to the least preferred
 * constraint, keeps each one that stays consistent with B and the constraints kept so far, and the
 * ones it cannot keep are the diagnosis. That is a minimal subset of C whose removal makes the
 * rest of C consistent with B, taking the later constraints where it has a choice, the one
 * FastDiagV3 finds, at one consistency check per constraint.
 */
public class DirectDiag extends DiagnosisAlgorithm {
    public DirectDiag(ChocoConsistencyChecker checker) {
        super(checker);
    }

    @Override
    protected Set<Constraint> diagnose(Set<Constraint> C, Set<Constraint> B) {
        // Starts from B, found consistent in findDiagnosis, so kept is consistent after every
        // step.
        Set<Constraint> kept = new LinkedHashSet<>(B);
        Set<Constraint> diagnosis = new LinkedHashSet<>();
        for (Constraint c : C) {
            kept.add(c);
            if (!checker.isConsistent(kept)) {
                // A constraint that conflicts with the ones kept before it is dropped, so earlier
                // constraints always win.
                kept.remove(c);
                diagnosis.add(c);
            }
        }
        return diagnosis;
    }
}
