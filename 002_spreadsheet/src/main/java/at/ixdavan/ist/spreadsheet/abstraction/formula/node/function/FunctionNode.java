/*
 * Renders a function call as its name followed by its arguments in parentheses. Each argument is
 * rendered with the same base position and joined by commas, e.g. SUM(R[-2]C,R[-1]C). A call
 * without arguments gives the name followed by "()".
 */
package at.ixdavan.ist.spreadsheet.abstraction.formula.node.function;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;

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
    public String toFormulaString(Position basePosition) {
        return getChildren().stream().map(child -> child.toFormulaString(basePosition)).collect(Collectors.joining(",", name + "(", ")"));
    }
}
