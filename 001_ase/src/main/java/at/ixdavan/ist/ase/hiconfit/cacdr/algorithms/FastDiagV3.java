package at.ixdavan.ist.ase.hiconfit.cacdr.algorithms;

import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


/**
 * FastDiag over possibly faulty constraints C and correct constraints B: finds a minimal subset of
 * C whose removal makes the rest of C consistent with B. C is ordered from the most to the least
 * preferred constraint, so the diagnosis takes the later constraints where it has a choice.
 */
public class FastDiagV3 extends DiagnosisAlgorithm {
    public FastDiagV3(ChocoConsistencyChecker checker) {
        super(checker);
    }

    @Override
    protected Set<Constraint> diagnose(Set<Constraint> C, Set<Constraint> B) {
        return fd(Collections.emptySet(), new LinkedHashSet<>(C), B);
    }

    /**
     * @param D the constraints removed just before this call, so when it is empty C with B is known
     *          to be inconsistent
     * @param B consistent constraints to keep
     * @return a minimal subset of C whose removal leaves the rest of C consistent with B
     */
    private Set<Constraint> fd(Set<Constraint> D, Set<Constraint> C, Set<Constraint> B) {
        // An empty D means the caller knows C with B is inconsistent, so the check is skipped;
        // otherwise, if removing D suffices, nothing of C is needed.
        if (!D.isEmpty() && checker.isConsistent(Sets.union(B, C))) {
            return Collections.emptySet();
        }
        // A single constraint that with consistent B is inconsistent must itself be in the
        // diagnosis.
        if (C.size() == 1) {
            return C;
        }
        List<Constraint> list = List.copyOf(C);
        // Size is at least 2 here, so both halves are non-empty; e.g. 5 constraints give C1 of 2
        // and C2 of 3, in preference order.
        Set<Constraint> C1 = new LinkedHashSet<>(list.subList(0, list.size() / 2));
        Set<Constraint> C2 = new LinkedHashSet<>(list.subList(list.size() / 2, list.size()));

        // C1 is diagnosed with C2 removed, then C2 against B plus the part of C1 that is kept.
        Set<Constraint> D1 = fd(C2, C1, B);
        Set<Constraint> D2 = fd(D1, C2, Sets.union(B, Sets.difference(C1, D1)));
        return new LinkedHashSet<>(Sets.union(D1, D2));
    }
}
