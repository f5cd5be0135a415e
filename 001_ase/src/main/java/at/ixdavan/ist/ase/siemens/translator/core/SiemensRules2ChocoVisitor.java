/*
 * Visitor contract for the same parse tree, with one method per node context type, each returning
 * a T.
 */
package at.ixdavan.ist.ase.siemens.translator.core;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Unlike the listener, nothing descends automatically. An implementation must call visit or
 * visitChildren itself, which lets it choose the order of sub-nodes and combine their T results
 * into its own.
 */
public interface SiemensRules2ChocoVisitor<T> extends ParseTreeVisitor<T> {
    T visitModel(SiemensRules2ChocoParser.ModelContext ctx);

    T visitStatement_list(SiemensRules2ChocoParser.Statement_listContext ctx);

    T visitConstraint(SiemensRules2ChocoParser.ConstraintContext ctx);

    T visitGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx);

    T visitParens(SiemensRules2ChocoParser.ParensContext ctx);

    T visitLessThan(SiemensRules2ChocoParser.LessThanContext ctx);

    T visitNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx);

    T visitOr(SiemensRules2ChocoParser.OrContext ctx);

    T visitEqual(SiemensRules2ChocoParser.EqualContext ctx);

    T visitIn(SiemensRules2ChocoParser.InContext ctx);

    T visitAnd(SiemensRules2ChocoParser.AndContext ctx);

    T visitId(SiemensRules2ChocoParser.IdContext ctx);

    T visitValue(SiemensRules2ChocoParser.ValueContext ctx);

    T visitImplication(SiemensRules2ChocoParser.ImplicationContext ctx);

    T visitEnum_values(SiemensRules2ChocoParser.Enum_valuesContext ctx);
}
