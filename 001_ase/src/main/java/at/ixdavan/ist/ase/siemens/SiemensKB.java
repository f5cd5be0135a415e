/*
 * Builds a knowledge base from two files in order. Each CSV row becomes a variable, then the rules
 * file is lexed and parsed with a listener that turns any syntax error into an exception. A tree
 * walk then converts each rule into choco constraints. Expression values flow bottom-up through a
 * ParseTreeProperty: leaves store a variable or raw value text, and operators store a reified
 * BoolVar built from their children. At the end of each rule, what was posted since it began is
 * unposted and kept as one Constraint. Domain, syntax and rule errors surface as SiemensException
 * with the offending text.
 */
package at.ixdavan.ist.ase.siemens;

import at.ixdavan.ist.ase.hiconfit.common.IOUtils;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;
import at.ixdavan.ist.ase.siemens.core.SiemensDomainBuilder;
import at.ixdavan.ist.ase.siemens.translator.core.SiemensRules2ChocoBaseListener;
import at.ixdavan.ist.ase.siemens.translator.core.SiemensRules2ChocoLexer;
import at.ixdavan.ist.ase.siemens.translator.core.SiemensRules2ChocoParser;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTreeProperty;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;

/**
 * A knowledge base built from a domains CSV (';'-separated, one SiemensDomainBuilder.fromCSV row
 * per variable) and a rules file in the SiemensRules2Choco grammar, each rule a Constraint.
 */
public class SiemensKB extends KB {
    public SiemensKB(@NonNull File domainsFile, @NonNull File rulesFile, boolean logKB) throws IOException, CsvValidationException, SiemensException {
        super("SiemensKB", logKB);

        // The stream and the reader are closed whether the loop ends or throws.
        try (InputStream inputStream = new FileInputStream(domainsFile); CSVReader reader = IOUtils.getCSVReader(inputStream)) {
            String[] items;
            while ((items = reader.readNext()) != null) {
                try {
                    // A row that fromCSV rejects with a runtime exception is reported with its
                    // fields joined again by ';'.
                    addVariable(SiemensDomainBuilder.fromCSV(items));
                } catch (RuntimeException e) {
                    throw new SiemensException("Wrong domain " + String.join(";", items) + ": " + e.getMessage());
                }
            }
        }

        // All variables exist before the rules are read, so a rule may name any of them.
        SiemensRules2ChocoLexer lexer = new SiemensRules2ChocoLexer(CharStreams.fromPath(rulesFile.toPath()));
        SiemensRules2ChocoParser parser = new SiemensRules2ChocoParser(new CommonTokenStream(lexer));
        ThrowingErrorListener errorListener = new ThrowingErrorListener();
        // ANTLR's default listener only prints and lets parsing recover. Once it is removed and
        // the throwing one is added, parsing stops at the first lexer or parser error.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);
        try {
            // parser.model() builds the whole tree before the walk, so syntax errors are thrown
            // here. The listener's IllegalArgumentException for an unknown variable or value is
            // caught by the same handler.
            ParseTreeWalker.DEFAULT.walk(new RulesListener(), parser.model());
        } catch (IllegalArgumentException e) {
            throw new SiemensException(rulesFile.getName() + ": " + e.getMessage());
        }

        logKB();
    }

    private static class ThrowingErrorListener extends BaseErrorListener {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
            throw new IllegalArgumentException("line " + line + ":" + charPositionInLine + " " + msg);
        }
    }

    /**
     * Gives each expression a choco value: a variable for an Id, the text for a Value and a BoolVar
     * telling whether it holds for the others; each rule then posts its expression as true.
     */
    private class RulesListener extends SiemensRules2ChocoBaseListener {
        /**
         * Holds each expression's value: an IntVar for Id, a String for Value and a BoolVar for
         * the others. Children are exited before their parent, so a parent always finds its
         * operands here.
         */
        private final ParseTreeProperty<Object> values = new ParseTreeProperty<>();
        private final Model model = getModelKB();
        /**
         * Holds the constraint count when the current rule began. Everything posted after it,
         * including the reifications of its subexpressions, belongs to that rule.
         */
        private int startIdx;

        @Override
        public void enterConstraint(SiemensRules2ChocoParser.ConstraintContext ctx) {
            startIdx = getNumChocoConstraints();
        }

        @Override
        public void exitConstraint(SiemensRules2ChocoParser.ConstraintContext ctx) {
            // This runs after all subexpressions are exited, so forcing the rule true is the last
            // constraint posted for the rule.
            model.arithm(bool(ctx.expression()), "=", 1).post();
            ParserRuleContext rule = ctx.expression();
            // Copies the source text of the expression with its spacing, instead of ctx.getText,
            // which joins tokens without hidden whitespace.
            String text = rule.start.getInputStream().getText(Interval.of(rule.start.getStartIndex(), rule.stop.getStopIndex()));
            // Adds to the inherited list directly, since the constraints are already posted and
            // only need taking back.
            getConstraintList().add(takeConstraint(text, startIdx));
        }

        @Override
        public void exitGreaterEqual(SiemensRules2ChocoParser.GreaterEqualContext ctx) {
            compare(ctx, ctx.expression(0), ">=", ctx.expression(1));
        }

        @Override
        public void exitLessThan(SiemensRules2ChocoParser.LessThanContext ctx) {
            compare(ctx, ctx.expression(0), "<", ctx.expression(1));
        }

        @Override
        public void exitEqual(SiemensRules2ChocoParser.EqualContext ctx) {
            compare(ctx, ctx.expression(0), "=", ctx.expression(1));
        }

        @Override
        public void exitNotEqual(SiemensRules2ChocoParser.NotEqualContext ctx) {
            compare(ctx, ctx.expression(0), "!=", ctx.expression(1));
        }

        @Override
        public void exitIn(SiemensRules2ChocoParser.InContext ctx) {
            // The left side must be a known variable, and each listed value goes through
            // chocoValue, so quoted categories and plain numbers are both accepted.
            IntVar var = variable(ctx.ID().getText());
            int[] chocoValues = ctx.enum_values().VALUE().stream().mapToInt(v -> chocoValue(var, v.getText())).toArray();
            // member holds when var takes one of the listed choco values.
            values.put(ctx, model.member(var, chocoValues).reify());
        }

        @Override
        public void exitAnd(SiemensRules2ChocoParser.AndContext ctx) {
            values.put(ctx, model.and(bool(ctx.expression(0)), bool(ctx.expression(1))).reify());
        }

        @Override
        public void exitOr(SiemensRules2ChocoParser.OrContext ctx) {
            values.put(ctx, model.or(bool(ctx.expression(0)), bool(ctx.expression(1))).reify());
        }

        @Override
        public void exitImplication(SiemensRules2ChocoParser.ImplicationContext ctx) {
            // a -> b is built as not a or b.
            values.put(ctx, model.or(bool(ctx.expression(0)).not(), bool(ctx.expression(1))).reify());
        }

        @Override
        public void exitParens(SiemensRules2ChocoParser.ParensContext ctx) {
            // Parentheses pass the inner value through unchanged, so (x) keeps x's type.
            values.put(ctx, values.get(ctx.expression()));
        }

        @Override
        public void exitId(SiemensRules2ChocoParser.IdContext ctx) {
            // An unknown name fails at once with unknown variable.
            values.put(ctx, variable(ctx.ID().getText()));
        }

        @Override
        public void exitValue(SiemensRules2ChocoParser.ValueContext ctx) {
            // Stored as raw text with its quotes; chocoValue strips them once the variable is
            // known.
            values.put(ctx, ctx.VALUE().getText());
        }

        /**
         * The left side must be a variable, possibly in parentheses. If the right side stored an
         * IntVar, the two are compared directly. Otherwise the right text is converted against the
         * left variable's domain, so x = "a" compares x with a's choco value.
         */
        private void compare(ParserRuleContext ctx, ParserRuleContext left, String operator, ParserRuleContext right) {
            if (!isVariable(left)) {
                throw new IllegalArgumentException("the left side of " + ctx.getText() + " is not a variable");
            }
            IntVar var = (IntVar) values.get(left);
            if (values.get(right) instanceof IntVar other) {
                values.put(ctx, model.arithm(var, operator, other).reify());
            } else {
                values.put(ctx, model.arithm(var, operator, chocoValue(var, (String) values.get(right))).reify());
            }
        }

        private BoolVar bool(ParserRuleContext ctx) {
            // Rejects a bare variable even when choco made it a BoolVar, and rejects a Value
            // string, so only operator results count as conditions.
            if (!isVariable(ctx) && values.get(ctx) instanceof BoolVar holds) {
                return holds;
            }
            throw new IllegalArgumentException(ctx.getText() + " is not a condition");
        }

        /**
         * A variable name, also in parentheses; a variable of two values is a BoolVar in choco too.
         */
        private boolean isVariable(ParserRuleContext ctx) {
            return ctx instanceof SiemensRules2ChocoParser.IdContext
                    || ctx instanceof SiemensRules2ChocoParser.ParensContext parens && isVariable(parens.expression());
        }

        private IntVar variable(String name) {
            IntVar var = getIntVar(name);
            if (var == null) {
                throw new IllegalArgumentException("unknown variable " + name);
            }
            return var;
        }

        /**
         * A category value stands for its choco value; a number is its own value.
         */
        private int chocoValue(IntVar var, String value) {
            // Unquoted text is read as an int. Non-numeric text makes parseInt throw
            // NumberFormatException, an IllegalArgumentException, so it is reported like other
            // rule errors.
            if (!value.startsWith("\"")) {
                return Integer.parseInt(value);
            }
            // Strips the surrounding quotes, so "a" looks up a; -1 means the domain lacks the
            // value.
            int chocoValue = getVariable(var.getName()).getDomain().getChocoValue(value.substring(1, value.length() - 1));
            if (chocoValue == -1) {
                throw new IllegalArgumentException(value + " is not a value of " + var.getName());
            }
            return chocoValue;
        }
    }
}
