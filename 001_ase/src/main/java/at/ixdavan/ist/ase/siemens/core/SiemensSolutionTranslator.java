/*
 * Turns a Solution of variable/value assignments into choco constraints of a SiemensKB. Each
 * accepted assignment is posted on the KB's model as a variable-equals-value constraint. The
 * constraints added since a recorded count are copied into Constraint objects, and then every
 * constraint posted in the model is unposted again. translate builds one Constraint for the whole
 * solution, while translateToList builds one Constraint per assignment.
 */
package at.ixdavan.ist.ase.siemens.core;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.translator.ISolutionTranslatable;
import at.ixdavan.ist.ase.hiconfit.common.ChocoSolverUtils;
import at.ixdavan.ist.ase.hiconfit.common.LoggerUtils;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;
import at.ixdavan.ist.ase.siemens.SiemensKB;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.chocosolver.solver.variables.IntVar;

@Slf4j
public class SiemensSolutionTranslator implements ISolutionTranslatable {
    @Override
    public Constraint translate(@NonNull Solution solution, @NonNull KB kb) {
        // The KB must be a SiemensKB; any other KB makes this cast throw ClassCastException.
        SiemensKB siemensKB = (SiemensKB) kb;

        log.trace("{}Translating solution [solution={}] >>>", LoggerUtils.tab(), solution);

        // Count before posting, so the new constraints can be taken by index. For example, with 10
        // constraints already posted and 3 equalities added, the count becomes 13 and indices 10
        // to 12 are copied.
        int startIdx = siemensKB.getNumChocoConstraints();

        int counter = 0;
        for (Assignment assign : solution.getAssignments()) {
            String varName = assign.getVariable();
            IntVar var = siemensKB.getIntVar(varName);
            String value = assign.getValue();
            int chocoValue = siemensKB.getIntValue(varName, value);
            // Rejected assignments post nothing and are not counted.
            if (isCorrectAssignment(varName, var, value, chocoValue)) {
                counter++;
                siemensKB.getModelKB().arithm(var, "=", chocoValue).post();
            }
        }

        // With assertions enabled, checks that every assignment whose value is not NULL was
        // posted.
        assert (solution.size() - solution.getNumNULL()) == counter: "not equal";

        Constraint constraint = new Constraint(solution.toString(), Collections.emptyList());
        // When nothing was posted, no range is fetched and the constraint holds no choco
        // constraints.
        if (counter > 0)
            constraint.getChocoConstraints().addAll(ChocoSolverUtils.getConstraints(siemensKB.getModelKB(), startIdx, siemensKB.getNumChocoConstraints() - 1));

        // Removes all constraints posted in the model, not only the ones added here. The copies in
        // the returned Constraint remain.
        siemensKB.getModelKB().unpost(siemensKB.getModelKB().getCstrs());

        log.debug("{}Translated solution [solution={}] >>>", LoggerUtils.tab(), solution);

        return constraint;
    }

    @Override
    public List<Constraint> translateToList(@NonNull Solution solution, @NonNull KB kb) {
        SiemensKB siemensKB = (SiemensKB) kb;

        log.trace("{}Translating solution [solution={}] >>>", LoggerUtils.tab(), solution);

        List<Constraint> constraints = new LinkedList<>();
        int counter = 0;
        for (Assignment assign : solution.getAssignments()) {
            String varName = assign.getVariable();
            IntVar var = siemensKB.getIntVar(varName);
            String value = assign.getValue();
            int chocoValue = siemensKB.getIntValue(varName, value);
            if (isCorrectAssignment(varName, var, value, chocoValue)) {
                counter++;

                // The start index is taken for each assignment, so each Constraint receives only
                // its own equality.
                int startIdx = siemensKB.getNumChocoConstraints();
                siemensKB.getModelKB().arithm(var, "=", chocoValue).post();

                Constraint constraint = new Constraint(assign.toString(), Collections.emptyList());
                constraint.getChocoConstraints().addAll(ChocoSolverUtils.getConstraints(siemensKB.getModelKB(), startIdx, siemensKB.getNumChocoConstraints() - 1));

                constraints.add(constraint);
            }
        }

        assert (solution.size() - solution.getNumNULL()) == counter: "not equal";

        // Unposts everything in the model once all assignments have been copied.
        siemensKB.getModelKB().unpost(siemensKB.getModelKB().getCstrs());

        log.debug("{}Translated solution [solution={}] >>>", LoggerUtils.tab(), solution);

        return constraints;
    }

    // these three variables are accepted even if their value has no choco value (-1)
    private boolean isCorrectAssignment(String varName, IntVar var, String value, int chocoValue) {
        // An assignment is rejected when its variable has no IntVar in the KB or its value is the
        // text "NULL". An accepted assignment from the three listed variables with choco value -1
        // is posted as var = -1.
        return var != null && !value.equals("NULL") &&
                ((chocoValue != -1) || (varName.equals("gis_OperatingTempIndoorMax") || varName.equals("gis_OperatingTempOutdoorMax") || varName.equals("gis_RatedCurrentBusbar")));
    }
}
