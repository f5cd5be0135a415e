package at.ixdavan.ist.spreadsheet.abstraction.formula.node.function;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A function call such as SUM or IF over its arguments.
 */
public class FunctionNode extends FormulaTreeNode {
    private final String name;

    public FunctionNode(String name, List<FormulaTreeNode> arguments) {
        super(arguments);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toR1C1String() {
        return getChildren().stream().map(FormulaTreeNode::toR1C1String).collect(Collectors.joining(",", name + "(", ")"));
    }
}
