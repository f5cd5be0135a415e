/*
 * One variable–value pair; toString's "variable=value" is the text RequirementCdrModel and
 * ConflictSetBuilder use for constraints.
 */
package at.ixdavan.ist.ase.hiconfit.cacdr_core;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * A value given to a variable.
 */
@Getter
@Builder
public class Assignment {
    @NonNull
    private final String variable;
    @NonNull
    private final String value;

    @Override
    public String toString() {
        return variable + "=" + value;
    }
}
