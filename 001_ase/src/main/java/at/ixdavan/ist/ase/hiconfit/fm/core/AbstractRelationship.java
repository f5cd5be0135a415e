package at.ixdavan.ist.ase.hiconfit.fm.core;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.BoolVar;

/**
 * A relationship between a parent feature and its children, one of the kinds mandatory, optional,
 * alternative and or.
 */
@Getter
public abstract class AbstractRelationship<F extends Feature> {
    private final F parent;
    private final List<F> children;

    protected AbstractRelationship(@NonNull F parent, @NonNull List<F> children) {
        this.parent = parent;
        // Copied, so the children cannot change after construction.
        this.children = List.copyOf(children);
    }

    /**
     * Posts the relationship on the model, the features being the given boolean variables.
     */
    public abstract void post(Model model, BoolVar parent, BoolVar[] children);

    @Override
    public String toString() {
        // E.g. "mandatory(Camera, [Lens])".
        return getClass().getSimpleName().toLowerCase() + "(" + parent + ", " + children + ")";
    }

    /**
     * The child is selected exactly when its parent is.
     */
    public static class Mandatory<F extends Feature> extends AbstractRelationship<F> {
        public Mandatory(F parent, F child) {
            super(parent, List.of(child));
        }

        @Override
        public void post(Model model, BoolVar parent, BoolVar[] children) {
            // On 0/1 variables, child = parent.
            model.arithm(children[0], "=", parent).post();
        }
    }

    /**
     * The child can be selected only when its parent is.
     */
    public static class Optional<F extends Feature> extends AbstractRelationship<F> {
        public Optional(F parent, F child) {
            super(parent, List.of(child));
        }

        @Override
        public void post(Model model, BoolVar parent, BoolVar[] children) {
            // child ≤ parent: the child may be 0 under a selected parent, never 1 under an
            // unselected one.
            model.arithm(children[0], "<=", parent).post();
        }
    }

    /**
     * Exactly one child is selected when the parent is, none otherwise.
     */
    public static class Alternative<F extends Feature> extends AbstractRelationship<F> {
        public Alternative(F parent, List<F> children) {
            super(parent, children);
        }

        @Override
        public void post(Model model, BoolVar parent, BoolVar[] children) {
            // The children sum to the parent: 1 when it is selected, so exactly one child; 0
            // otherwise, so none.
            model.sum(children, "=", parent).post();
        }
    }

    /**
     * At least one child is selected when the parent is, none otherwise.
     */
    public static class Or<F extends Feature> extends AbstractRelationship<F> {
        public Or(F parent, List<F> children) {
            super(parent, children);
        }

        @Override
        public void post(Model model, BoolVar parent, BoolVar[] children) {
            for (BoolVar child : children) {
                // These force every child off when the parent is off.
                model.arithm(child, "<=", parent).post();
            }
            // With parent 1 at least one child is on; with parent 0 this always holds, so the
            // constraints above keep the children off.
            model.sum(children, ">=", parent).post();
        }
    }
}
