package at.ixdavan.ist.ase.fm.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Reads a line of a comb file: assignments such as "F1=true --- F2=false", the form
 * ConstraintUtils.convertToString(constraints, " --- ", null, false) writes.
 */
public class ConflictSetBuilder {
    public List<Assignment> buildToAssignment(@NonNull String line) {
        // Splitting on '=' with a limit of 2 keeps any later '=' in the value; an item without '='
        // throws ArrayIndexOutOfBoundsException.
        return Arrays.stream(line.split(" --- "))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .map(item -> item.split("=", 2))
                .map(pair -> Assignment.builder().variable(pair[0].trim()).value(pair[1].trim()).build())
                .toList();
    }

    /**
     * @return a constraint per assignment, its text the assignment's
     */
    public Set<Constraint> buildToConstraint(@NonNull String line) {
        // A LinkedHashSet keeps the order of the line.
        Set<Constraint> constraints = new LinkedHashSet<>();
        buildToAssignment(line).forEach(a -> constraints.add(new Constraint(a.toString(), List.of())));
        return constraints;
    }
}
