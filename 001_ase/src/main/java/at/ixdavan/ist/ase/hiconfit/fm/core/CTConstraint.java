package at.ixdavan.ist.ase.hiconfit.fm.core;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

/**
 * A cross-tree constraint: a propositional formula over features, as FeatureIDE writes them. The
 * operator is var (a feature, with no operands), not, conj, disj, imp or eq.
 */
@Getter
public class CTConstraint {
    private final String operator;
    private final String feature;
    private final List<CTConstraint> operands;

    public CTConstraint(@NonNull String operator, String feature, @NonNull List<CTConstraint> operands) {
        this.operator = operator;
        // Only read for the var operator.
        this.feature = feature;
        this.operands = List.copyOf(operands);
    }

    @Override
    public String toString() {
        return switch (operator) {
            case "var" -> feature;
            // not has one operand.
            case "not" -> "!" + operands.getFirst();
            // Other operators join their operands in brackets, e.g. conj of A and B gives "(A &
            // B)"; any operator not listed joins with " <-> ".
            default -> operands.stream().map(CTConstraint::toString).collect(Collectors.joining(
                    switch (operator) {
                        case "conj" -> " & ";
                        case "disj" -> " | ";
                        case "imp" -> " -> ";
                        default -> " <-> ";
                    }, "(", ")"));
        };
    }
}
