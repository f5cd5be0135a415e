package at.ixdavan.ist.ase.hiconfit.kb.core;

import at.ixdavan.ist.ase.hiconfit.common.ChocoSolverUtils;
import at.ixdavan.ist.ase.hiconfit.common.LoggerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.IntVar;

/**
 * A knowledge base: one choco model, its variables and its constraints. Each choco constraint is
 * created by posting it, taken from the model and unposted again, so between uses the model holds
 * no posted constraint and getNumChocoConstraints() is where a caller's own posts begin.
 */
@Slf4j
public abstract class KB {
    @Getter
    private final Model modelKB;
    /**
     * Insertion order is kept, so getVariableList follows the order of addVariable calls. A second
     * variable of the same name replaces the first in this map only; the earlier choco variable
     * stays in the model.
     */
    private final Map<String, Variable> variables = new LinkedHashMap<>();
    @Getter
    private final List<Constraint> constraintList = new ArrayList<>();
    /**
     * Whether the variables and constraints are logged once they are built.
     */
    private final boolean logKB;

    protected KB(@NonNull String name, boolean logKB) {
        this.modelKB = new Model(name);
        this.logKB = logKB;
    }

    protected Variable addVariable(@NonNull Domain domain) {
        // A BOOL domain ignores its choco values and becomes a 0/1 variable.
        IntVar chocoVar = domain.getType() == DomainType.BOOL
                ? modelKB.boolVar(domain.getName())
                : modelKB.intVar(domain.getName(), domain.getIntValues());
        Variable variable = new Variable(domain.getName(), domain, chocoVar);
        variables.put(variable.getName(), variable);
        return variable;
    }

    protected void addConstraint(@NonNull String text, @NonNull Runnable post) {
        constraintList.add(createConstraint(text, post));
    }

    /**
     * Runs post, which posts the choco constraints that express the text, and takes them back off
     * the model into the returned Constraint.
     */
    public Constraint createConstraint(@NonNull String text, @NonNull Runnable post) {
        // The count before posting marks where post's constraints begin.
        int startIdx = getNumChocoConstraints();
        // post must only add constraints. Then exactly those from startIdx on are its own.
        post.run();
        return takeConstraint(text, startIdx);
    }

    /**
     * Unposts the choco constraints posted from startIdx on and returns them as one Constraint.
     */
    protected Constraint takeConstraint(@NonNull String text, int startIdx) {
        // The end index is one below the count, the index of the last constraint posted.
        Constraint constraint = new Constraint(text, ChocoSolverUtils.getConstraints(modelKB, startIdx, getNumChocoConstraints() - 1));
        // Unposting puts the model back to its count before post, so the next createConstraint
        // starts from the same place.
        constraint.getChocoConstraints().forEach(modelKB::unpost);
        return constraint;
    }

    /**
     * Subclasses call this last, after all variables and constraints are added.
     */
    protected void logKB() {
        if (logKB) {
            variables.values().forEach(v -> log.info("{}Variable {}: {}", LoggerUtils.tab(), v.getName(), v.getDomain().getValues()));
            constraintList.forEach(c -> log.info("{}Constraint {}", LoggerUtils.tab(), c));
        }
    }

    public List<Variable> getVariableList() {
        // A copy; changing it leaves the KB unchanged.
        return new ArrayList<>(variables.values());
    }

    /**
     * @return the variable of that name, or null when the KB has none
     */
    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public IntVar getIntVar(String name) {
        Variable variable = variables.get(name);
        // null for an unknown name.
        return variable == null ? null : variable.getChocoVar();
    }

    /**
     * @return the choco value of the value, or -1 when the variable is unknown or lacks the value
     */
    public int getIntValue(String name, String value) {
        Variable variable = variables.get(name);
        return variable == null ? -1 : variable.getDomain().getChocoValue(value);
    }

    public int getNumChocoConstraints() {
        return modelKB.getNbCstrs();
    }
}
