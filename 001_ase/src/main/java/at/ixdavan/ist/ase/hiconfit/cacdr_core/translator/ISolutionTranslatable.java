package at.ixdavan.ist.ase.hiconfit.cacdr_core.translator;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import java.util.List;

/**
 * Turns a solution into constraints of a knowledge base.
 */
public interface ISolutionTranslatable {
    /**
     * @return one constraint holding the choco constraints of all the solution's assignments
     */
    Constraint translate(Solution solution, KB kb);

    /**
     * @return one constraint for each assignment
     */
    List<Constraint> translateToList(Solution solution, KB kb);
}
