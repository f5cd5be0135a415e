package at.ixdavan.ist.ase.hiconfit.cacdr_core;

import at.ixdavan.ist.ase.hiconfit.kb.core.Variable;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * A list of assignments, such as a configuration or a product.
 */
@Getter
public class Solution {
    private final List<Assignment> assignments;

    @Builder
    public Solution(@NonNull List<Assignment> assignments) {
        // Copied, so later changes to the caller's list do not reach this solution.
        this.assignments = new ArrayList<>(assignments);
    }

    /**
     * Indices follow the order the assignments were given in.
     */
    public Assignment getAssignment(int index) {
        return assignments.get(index);
    }

    /**
     * @throws IllegalArgumentException when no assignment is to that variable
     */
    public Assignment getAssignment(String variable) {
        // With several assignments to the variable, the first is returned.
        return assignments.stream()
                .filter(a -> a.getVariable().equals(variable))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No assignment to the variable " + variable));
    }

    public int size() {
        return assignments.size();
    }

    /**
     * @return the number of assignments whose value is NULL, that is no value
     */
    public int getNumNULL() {
        return (int) assignments.stream().filter(a -> a.getValue().equals(Variable.NULL)).count();
    }

    @Override
    public String toString() {
        return assignments.toString();
    }
}
