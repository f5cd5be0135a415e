package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formula;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of distinct formulas, in R1C1 form, of the worksheet.
 */
public class UniqueFormulas extends WorksheetMetric
{
    public UniqueFormulas()
    {
        super( Domain.INTEGER, "WORKSHEET_FORMULA_UNIQUE_FORMULAS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // One entry per formula in the map, so the size is the count of distinct formulas.
        return worksheet.getFormulaMap().size();
    }
}
