package at.ixdavan.ist.ase.hiconfit.cacdr.checker;

import at.ixdavan.ist.ase.hiconfit.cacdr.eval.CAEvaluator;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.RequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import java.util.Collection;

import lombok.NonNull;

import org.chocosolver.solver.Model;

/**
 * Checks constraints for consistency on the choco model of a diagnosis model's knowledge base.
 */
public class ChocoConsistencyChecker {
    private final Model model;

    public ChocoConsistencyChecker(@NonNull RequirementCdrModel cdrModel) {
        this.model = cdrModel.getKb().getModelKB();
    }

    /**
     * Posts the constraints' choco constraints, solves, and leaves the model as it was.
     */
    public boolean isConsistent(@NonNull Collection<Constraint> constraints) {
        // Every call is counted, the pre-checks of findDiagnosis included.
        PerformanceEvaluator.incrementCounter(CAEvaluator.COUNTER_CONSISTENCY_CHECKS);
        constraints.forEach(c -> c.getChocoConstraints().forEach(model::post));
        try {
            return model.getSolver().solve();
        } finally {
            // Reset before unposting so the solver can solve again; every constraint on the model
            // is unposted, not only these, so B must be passed in each check.
            model.getSolver().reset();
            model.unpost(model.getCstrs());
        }
    }
}
