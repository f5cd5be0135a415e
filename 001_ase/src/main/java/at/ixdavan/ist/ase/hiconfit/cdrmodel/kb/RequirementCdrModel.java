package at.ixdavan.ist.ase.hiconfit.cdrmodel.kb;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

/**
 * The diagnosis problem of a requirement: the knowledge base's constraints are correct (B), the
 * requirement's assignments, each a constraint whose text is the assignment, possibly faulty (C).
 * Both keep their order.
 */
@Getter
public class RequirementCdrModel {
    private final KB kb;
    private final Set<Constraint> correctConstraints;
    private final Set<Constraint> possiblyFaultyConstraints = new LinkedHashSet<>();

    public RequirementCdrModel(@NonNull KB kb, @NonNull Requirement requirement) {
        this.kb = kb;
        // A LinkedHashSet keeps the KB's constraint order.
        this.correctConstraints = new LinkedHashSet<>(kb.getConstraintList());
        for (Assignment assignment : requirement.getAssignments()) {
            // The value is converted once, when the model is built, not each time the constraint
            // is posted.
            int value = kb.getIntValue(assignment.getVariable(), assignment.getValue());
            // The text is the assignment's, e.g. "F1=true", which ConflictSetBuilder reads back.
            possiblyFaultyConstraints.add(kb.createConstraint(assignment.toString(),
                    () -> kb.getModelKB().arithm(kb.getIntVar(assignment.getVariable()), "=", value).post()));
        }
    }
}
