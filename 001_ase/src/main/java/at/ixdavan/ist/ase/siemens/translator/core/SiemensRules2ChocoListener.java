/*
 * Callback contract for walking a parse tree of the rules language: one enter and one exit method
 * per node context type of the parser, on top of the generic hooks inherited from
 * ParseTreeListener. An antlr ParseTreeWalker drives an implementation depth-first, calling enter
 * for a node, then walking its children, then calling exit, so callbacks arrive in strict nesting
 * order. The callbacks return nothing, so any result must be kept in the implementation's own
 * state.
 */
package at.ixdavan.ist.ase.siemens.translator.core;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Implementing classes must supply every method; extending the empty base listener avoids that.
 */
public interface SiemensRules2ChocoListener extends ParseTreeListener {
    /**
     * Each ctx passed in is the node being walked, from which its child nodes and tokens can be
     * read.
     */
    void enterModel(SiemensRules2ChocoParser.ModelContext ctx);

    void exitModel(SiemensRules2ChocoParser.ModelContext ctx);

    void enterStatement_list(SiemensRules2ChocoParser.Statement_listContext ctx);

    void exitStatement_list(SiemensRules2ChocoParser.Statement_listContext ctx);

    void enterConstraint(SiemensRules2ChocoParser.ConstraintContext ctx);

    void exitConstraint(SiemensRules2ChocoParser.ConstraintContext ctx);

    void enterGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx);

    void exitGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx);

    void enterParens(SiemensRules2ChocoParser.ParensContext ctx);

    void exitParens(SiemensRules2ChocoParser.ParensContext ctx);

    void enterLessThan(SiemensRules2ChocoParser.LessThanContext ctx);

    void exitLessThan(SiemensRules2ChocoParser.LessThanContext ctx);

    void enterNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx);

    void exitNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx);

    void enterOr(SiemensRules2ChocoParser.OrContext ctx);

    void exitOr(SiemensRules2ChocoParser.OrContext ctx);

    void enterEqual(SiemensRules2ChocoParser.EqualContext ctx);

    void exitEqual(SiemensRules2ChocoParser.EqualContext ctx);

    void enterIn(SiemensRules2ChocoParser.InContext ctx);

    void exitIn(SiemensRules2ChocoParser.InContext ctx);

    void enterAnd(SiemensRules2ChocoParser.AndContext ctx);

    void exitAnd(SiemensRules2ChocoParser.AndContext ctx);

    void enterId(SiemensRules2ChocoParser.IdContext ctx);

    void exitId(SiemensRules2ChocoParser.IdContext ctx);

    void enterValue(SiemensRules2ChocoParser.ValueContext ctx);

    void exitValue(SiemensRules2ChocoParser.ValueContext ctx);

    void enterImplication(SiemensRules2ChocoParser.ImplicationContext ctx);

    void exitImplication(SiemensRules2ChocoParser.ImplicationContext ctx);

    void enterEnum_values(SiemensRules2ChocoParser.Enum_valuesContext ctx);

    void exitEnum_values(SiemensRules2ChocoParser.Enum_valuesContext ctx);
}
