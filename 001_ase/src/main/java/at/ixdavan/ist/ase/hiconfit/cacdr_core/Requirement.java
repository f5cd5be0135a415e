/*
 * A Solution a user requires; the builder is renamed so it does not clash with Solution's
 * builder().
 */
package at.ixdavan.ist.ase.hiconfit.cacdr_core;

import java.util.List;

import lombok.Builder;

/**
 * The assignments a user requires.
 */
public class Requirement extends Solution {
    @Builder(builderMethodName = "requirementBuilder")
    public Requirement(List<Assignment> assignments) {
        super(assignments);
    }
}
