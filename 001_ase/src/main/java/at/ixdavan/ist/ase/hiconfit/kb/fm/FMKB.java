/*
 * Translates a parsed feature model into choco. It makes a BoolVar per feature in breadth-first
 * order, then constraints for a selected root, for each relationship (posted by the relationship
 * itself) and for each cross-tree formula. holds turns a formula recursively into a BoolVar, and
 * the top one is forced to 1. Variables must exist before any constraint, because bool looks them
 * up by name.
 */
package at.ixdavan.ist.ase.hiconfit.kb.fm;

import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;
import at.ixdavan.ist.ase.hiconfit.kb.core.Domain;
import at.ixdavan.ist.ase.hiconfit.kb.core.DomainType;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import java.util.List;

import lombok.NonNull;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.BoolVar;

/**
 * The knowledge base of a feature model: a boolean variable per feature (values false and true),
 * the root selected, and a constraint per relationship and per cross-tree constraint.
 */
public class FMKB<F extends Feature, R extends AbstractRelationship<F>, C extends CTConstraint> extends KB {
    public FMKB(@NonNull FeatureModel<F, R, C> featureModel, boolean logKB) {
        super("FMKB", logKB);
        Model model = getModelKB();

        // BOOL domains become choco boolVars, and false and true get choco values 0 and 1 by
        // index.
        featureModel.getBfFeatures().forEach(f -> addVariable(new Domain(f.getName(), DomainType.BOOL, List.of("false", "true"), null)));

        addConstraint(featureModel.getRoot() + "=true", () -> model.arithm(bool(featureModel.getRoot().getName()), "=", 1).post());
        for (R relationship : featureModel.getRelationships()) {
            // Children are resolved once per relationship, outside the lambda that addConstraint
            // runs.
            BoolVar[] children = relationship.getChildren().stream().map(f -> bool(f.getName())).toArray(BoolVar[]::new);
            addConstraint(relationship.toString(), () -> relationship.post(model, bool(relationship.getParent().getName()), children));
        }
        for (C constraint : featureModel.getConstraints()) {
            // holds runs inside the lambda, so whatever it adds to the model while building the
            // formula is counted with this constraint and unposted with it.
            addConstraint(constraint.toString(), () -> model.arithm(holds(constraint), "=", 1).post());
        }

        logKB();
    }

    /**
     * The cast has no check, but every feature variable was made by boolVar; an unknown name gives
     * null.
     */
    private BoolVar bool(String feature) {
        return (BoolVar) getIntVar(feature);
    }

    /**
     * @return a variable that is true exactly when the formula holds
     */
    private BoolVar holds(CTConstraint formula) {
        Model model = getModelKB();
        // Operands are converted first, bottom-up; a var has none, so the array is empty for it.
        BoolVar[] operands = formula.getOperands().stream().map(this::holds).toArray(BoolVar[]::new);
        return switch (formula.getOperator()) {
            case "var" -> bool(formula.getFeature());
            // not reads only operands[0], and imp and eq read only the first two operands.
            case "not" -> operands[0].not();
            case "conj" -> model.and(operands).reify();
            case "disj" -> model.or(operands).reify();
            // a implies b is built as not a or b, so Camera -> HighRes is violated only when
            // Camera is 1 and HighRes is 0.
            case "imp" -> model.or(operands[0].not(), operands[1]).reify();
            case "eq" -> model.arithm(operands[0], "=", operands[1]).reify();
            // Any other operator tag from the parsed file stops construction.
            default -> throw new IllegalArgumentException("Unknown operator " + formula.getOperator() + " in " + formula);
        };
    }
}
