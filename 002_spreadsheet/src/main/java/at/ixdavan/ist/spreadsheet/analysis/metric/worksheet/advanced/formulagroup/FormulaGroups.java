package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of formulas, in R1C1 form, that more than one cell of the worksheet holds: the groups of copied formulas.
 */
public class FormulaGroups extends WorksheetMetric
{
    public FormulaGroups()
    {
        super( Domain.INTEGER, "WORKSHEET_FORMULAGROUP_FORMULA_GROUPS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A formula held by a single cell is no group. The long count is cast to int to fit the
        // INTEGER domain.
        return (int)worksheet.getFormulaMap().values().stream().filter( cells -> cells.size() > 1 ).count();
    }
}
