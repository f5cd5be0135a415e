package at.ixdavan.ist.ase.hiconfit.kb.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * A constraint given by its text and expressed by the choco constraints in its list. Two
 * constraints are equal when their texts are.
 */
@Getter
@EqualsAndHashCode(of = "constraint")
public class Constraint {
    private final String constraint;
    private final List<org.chocosolver.solver.constraints.Constraint> chocoConstraints;

    /**
     * The choco constraints are copied, so later changes to the given collection do not reach this
     * one. An empty collection is accepted.
     */
    public Constraint(@NonNull String constraint, @NonNull Collection<org.chocosolver.solver.constraints.Constraint> chocoConstraints) {
        this.constraint = constraint;
        this.chocoConstraints = new ArrayList<>(chocoConstraints);
    }

    @Override
    public String toString() {
        return constraint;
    }
}
