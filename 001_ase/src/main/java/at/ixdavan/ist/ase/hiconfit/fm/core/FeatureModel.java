/*
 * Holds a feature tree and derives two lists once, in the constructor: all features reachable from
 * the root, breadth-first, and the leaves among them.
 */
package at.ixdavan.ist.ase.hiconfit.fm.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * A feature tree given by its root and its relationships, with its cross-tree constraints.
 */
@Getter
public class FeatureModel<F extends Feature, R extends AbstractRelationship<F>, C extends CTConstraint> {
    private final F root;
    private final List<R> relationships;
    private final List<C> constraints;
    /**
     * The features breadth-first from the root.
     */
    private final List<F> bfFeatures = new ArrayList<>();
    /**
     * The features without children, breadth-first.
     */
    private final List<F> leafFeatures = new ArrayList<>();

    public FeatureModel(@NonNull F root, @NonNull List<R> relationships, @NonNull List<C> constraints) {
        this.root = root;
        this.relationships = List.copyOf(relationships);
        this.constraints = List.copyOf(constraints);

        Deque<F> queue = new ArrayDeque<>(List.of(root));
        while (!queue.isEmpty()) {
            F feature = queue.poll();
            bfFeatures.add(feature);
            // Parents are matched by identity (==), in relationship order. For example,
            // mandatory(A, B) and or(A, [C, D]) give bfFeatures [A, B, C, D] and leafFeatures [B,
            // C, D].
            List<F> children = relationships.stream()
                    .filter(r -> r.getParent() == feature)
                    .flatMap(r -> r.getChildren().stream())
                    .toList();
            if (children.isEmpty()) {
                leafFeatures.add(feature);
            }
            queue.addAll(children);
        }
    }
}
