/*
 * Reorders constraints so that those whose text names none of the ordered variables come first,
 * followed by those naming a variable, grouped from the last variable in the ordering back to the
 * first. A variable counts as named when its name is a substring of the constraint text.
 */
package at.ixdavan.ist.ase.siemens.core;

import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ConstraintsReorder {
    public static Set<Constraint> reorder(Set<Constraint> constraints, List<String> variableOrdering) {
        Set<Constraint> keep_orderConstraints = new LinkedHashSet<>();
        Set<Constraint> reorderConstraints = new LinkedHashSet<>();

        // First pass: keep, in their original order, the constraints that mention no variable of
        // the ordering.
        for (Constraint constraint : constraints) {
            boolean contains = false;
            for (String variable : variableOrdering) {
                if (constraint.getConstraint().contains(variable)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                keep_orderConstraints.add(constraint);
            }
        }

        // constraints of the variables in reverse order of the given ordering
        IntStream.iterate(variableOrdering.size() - 1, i -> i >= 0, i -> i - 1)
                .mapToObj(variableOrdering::get)
                .forEach(variable -> {
                    for (Constraint constraint : constraints) {
                        if (constraint.getConstraint().contains(variable)) {
                            // LinkedHashSet keeps only the first insertion, so with ordering [a,
                            // b] the constraint "a+b" is added while visiting b and stays in b's
                            // group.
                            reorderConstraints.add(constraint);
                        }
                    }
                });

        // The union view yields the first set and then the second; the two sets never share a
        // constraint.
        return Sets.union(keep_orderConstraints, reorderConstraints);
    }
}
