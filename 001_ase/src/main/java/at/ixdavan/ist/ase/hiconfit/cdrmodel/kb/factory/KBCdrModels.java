/*
 * Builds a requirement diagnosis problem on the caller's kb. Unlike FMCdrModels, it makes no new
 * kb, so problems made from one kb share it.
 */
package at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.factory;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.RequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class KBCdrModels {
    public static RequirementCdrModel createRequirementCdrModel(@NonNull KB kb, @NonNull Requirement requirement) {
        return new RequirementCdrModel(kb, requirement);
    }
}
