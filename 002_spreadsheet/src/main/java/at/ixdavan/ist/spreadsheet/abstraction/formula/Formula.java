package at.ixdavan.ist.spreadsheet.abstraction.formula;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A formula as a tree in R1C1 form, so one Formula serves every cell of a worksheet that holds the
 * same formula. Its references are in the order they occur.
 */
public class Formula extends MetricValueHolder {
    private final FormulaTreeNode rootNode;
    private final List<Reference> references = new ArrayList<>();
    private final List<AreaReference> areaReferences = new ArrayList<>();

    public Formula(FormulaTreeNode rootNode) {
        this.rootNode = rootNode;
        // References are collected once, here; the tree's children cannot change afterwards, so
        // the lists stay in step with it.
        collectReferences(rootNode);
    }

    /**
     * Depth first, a node before its children and children left to right, so the lists follow the
     * formula's textual order. Single references and area references go to separate lists.
     */
    private void collectReferences(FormulaTreeNode node) {
        if (node instanceof ReferenceNode referenceNode) {
            references.add(referenceNode.getReference());
        } else if (node instanceof AreaReferenceNode areaReferenceNode) {
            areaReferences.add(areaReferenceNode.getAreaReference());
        }
        node.getChildren().forEach(this::collectReferences);
    }

    public FormulaTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Reference> getReferences() {
        return references;
    }

    public List<AreaReference> getAreaReferences() {
        return areaReferences;
    }

    /**
     * @return the formula in R1C1 notation, e.g. =SUM(R[-2]C:R[-1]C)
     */
    public String getR1C1String() {
        // Node strings carry no leading "=", so it is added only here.
        return "=" + rootNode.toR1C1String();
    }

    @Override
    public String toString() {
        return getR1C1String();
    }
}
