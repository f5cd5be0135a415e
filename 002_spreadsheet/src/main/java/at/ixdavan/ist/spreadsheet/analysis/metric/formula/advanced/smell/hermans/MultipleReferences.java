package at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.FormulaMetric;

/**
 * Hermans' multiple references smell: the number of cell and area references in the formula.
 */
public class MultipleReferences extends FormulaMetric
{
    public MultipleReferences()
    {
        super( Domain.INTEGER, "FORMULA_SMELL_HERMANS_MULTIPLE_REFERENCES" );
    }

    @Override
    public Object computeValue( Formula formula )
    {
        // Each entry of either list counts one, so an area such as A1:B3 adds one, not six.
        return formula.getReferences().size() + formula.getAreaReferences().size();
    }
}
