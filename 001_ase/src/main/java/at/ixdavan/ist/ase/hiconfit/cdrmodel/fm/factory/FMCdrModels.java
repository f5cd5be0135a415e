/*
 * Builds diagnosis problems for feature models, each on a fresh knowledge base.
 */
package at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.factory;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.FMRequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;
import at.ixdavan.ist.ase.hiconfit.kb.fm.FMKB;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class FMCdrModels {
    /**
     * Builds a new knowledge base for each call, so models made on different threads share no
     * solver.
     */
    public static <F extends Feature, R extends AbstractRelationship<F>, C extends CTConstraint> FMRequirementCdrModel<F, R, C> createRequirementCdrModel(@NonNull FeatureModel<F, R, C> featureModel, @NonNull Requirement requirement) {
        // ChocoConsistencyChecker posts constraints on this knowledge base's model and then
        // unposts all of them. A shared model would let one thread's unpost remove another
        // thread's constraints, so each model needs its own.
        return new FMRequirementCdrModel<>(new FMKB<>(featureModel, false), requirement);
    }
}
