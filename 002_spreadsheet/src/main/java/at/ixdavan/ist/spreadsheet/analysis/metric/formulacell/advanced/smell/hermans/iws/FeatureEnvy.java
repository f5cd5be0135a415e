package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Hermans' feature envy smell: the number of cells of other worksheets that the formula references.
 */
public class FeatureEnvy extends FormulaCellMetric
{
    public FeatureEnvy()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_FEATURE_ENVY" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Worksheets are compared by identity; each referenced cell on another worksheet counts
        // once per entry.
        return (int)cell.getReferences().stream().filter( referenced -> referenced.getWorksheet() != cell.getWorksheet() ).count();
    }
}
