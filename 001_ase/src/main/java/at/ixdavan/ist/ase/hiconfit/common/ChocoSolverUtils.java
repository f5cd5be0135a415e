package at.ixdavan.ist.ase.hiconfit.common;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.constraints.Constraint;

@UtilityClass
public class ChocoSolverUtils {
    /**
     * @return the posted choco constraints of the model from index first to index last, both
     * included
     */
    public static List<Constraint> getConstraints(@NonNull Model model, int first, int last) {
        // last + 1 because subList excludes its end; e.g. first 2 and last 4 give three
        // constraints.
        return List.copyOf(Arrays.asList(model.getCstrs()).subList(first, last + 1));
    }
}
