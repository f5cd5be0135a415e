/*
 * Ties a requirement diagnosis problem to a feature model's knowledge base. RequirementCdrModel
 * does all the work, making the knowledge base's constraints B and the requirement's assignments
 * C.
 */
package at.ixdavan.ist.ase.hiconfit.cdrmodel.fm;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.RequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.kb.fm.FMKB;

/**
 * The diagnosis problem of a requirement on a feature model's knowledge base.
 */
public class FMRequirementCdrModel<F extends Feature, R extends AbstractRelationship<F>, C extends CTConstraint> extends RequirementCdrModel {
    /**
     * The type parameters only tie kb to the model's feature, relationship and constraint kinds.
     */
    public FMRequirementCdrModel(FMKB<F, R, C> kb, Requirement requirement) {
        super(kb, requirement);
    }
}
