/*
 * No-op implementation of the listener interface: every callback, including the catch-all rule,
 * terminal and error-node hooks, has an empty body. A subclass overrides only the callbacks it
 * needs. An antlr ParseTreeWalker walking a tree with it calls each enter method before a node's
 * children and each exit method after them.
 */
package at.ixdavan.ist.ase.siemens.translator.core;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Because every method here is empty, an override needs no super call. A callback left
 * un-overridden just lets that node kind pass, while the walker still descends into its children.
 */
public class SiemensRules2ChocoBaseListener implements SiemensRules2ChocoListener {
    @Override
    public void enterModel(SiemensRules2ChocoParser.ModelContext ctx) {
    }

    @Override
    public void exitModel(SiemensRules2ChocoParser.ModelContext ctx) {
    }

    @Override
    public void enterStatement_list(SiemensRules2ChocoParser.Statement_listContext ctx) {
    }

    @Override
    public void exitStatement_list(SiemensRules2ChocoParser.Statement_listContext ctx) {
    }

    @Override
    public void enterConstraint(SiemensRules2ChocoParser.ConstraintContext ctx) {
    }

    @Override
    public void exitConstraint(SiemensRules2ChocoParser.ConstraintContext ctx) {
    }

    @Override
    public void enterGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx) {
    }

    @Override
    public void exitGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx) {
    }

    @Override
    public void enterParens(SiemensRules2ChocoParser.ParensContext ctx) {
    }

    @Override
    public void exitParens(SiemensRules2ChocoParser.ParensContext ctx) {
    }

    @Override
    public void enterLessThan(SiemensRules2ChocoParser.LessThanContext ctx) {
    }

    @Override
    public void exitLessThan(SiemensRules2ChocoParser.LessThanContext ctx) {
    }

    @Override
    public void enterNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx) {
    }

    @Override
    public void exitNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx) {
    }

    @Override
    public void enterOr(SiemensRules2ChocoParser.OrContext ctx) {
    }

    @Override
    public void exitOr(SiemensRules2ChocoParser.OrContext ctx) {
    }

    @Override
    public void enterEqual(SiemensRules2ChocoParser.EqualContext ctx) {
    }

    @Override
    public void exitEqual(SiemensRules2ChocoParser.EqualContext ctx) {
    }

    @Override
    public void enterIn(SiemensRules2ChocoParser.InContext ctx) {
    }

    @Override
    public void exitIn(SiemensRules2ChocoParser.InContext ctx) {
    }

    @Override
    public void enterAnd(SiemensRules2ChocoParser.AndContext ctx) {
    }

    @Override
    public void exitAnd(SiemensRules2ChocoParser.AndContext ctx) {
    }

    @Override
    public void enterId(SiemensRules2ChocoParser.IdContext ctx) {
    }

    @Override
    public void exitId(SiemensRules2ChocoParser.IdContext ctx) {
    }

    @Override
    public void enterValue(SiemensRules2ChocoParser.ValueContext ctx) {
    }

    @Override
    public void exitValue(SiemensRules2ChocoParser.ValueContext ctx) {
    }

    @Override
    public void enterImplication(SiemensRules2ChocoParser.ImplicationContext ctx) {
    }

    @Override
    public void exitImplication(SiemensRules2ChocoParser.ImplicationContext ctx) {
    }

    @Override
    public void enterEnum_values(SiemensRules2ChocoParser.Enum_valuesContext ctx) {
    }

    @Override
    public void exitEnum_values(SiemensRules2ChocoParser.Enum_valuesContext ctx) {
    }

    /**
     * The walker calls enterEveryRule just before the node-specific enter method and exitEveryRule
     * just after the node-specific exit method, so code here sees each rule node ahead of or
     * behind its typed handler.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Called for each token leaf of the tree, which has no enter/exit pair of its own.
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Called for nodes the parser inserted while recovering from a syntax error; with this empty
     * body such nodes are skipped without any signal to the subclass.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

}
