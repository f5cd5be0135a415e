/*
 * Flags numeric outliers within a column. The column's mean and standard deviation are not
 * computed here; they are read from a per-column model kept by the worksheet's
 * StatisticModelsExtension. Each cell looks up only the model for its own column index.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.smell.StatisticModelsExtension;
import at.ixdavan.ist.spreadsheet.util.OnlineVarianceCalculator;

/**
 * Cunha's standard deviation smell along the column: a numeric cell more than two standard deviations
 * from the mean of its column's numeric cells.
 */
public class StandardDeviationColumn extends CellMetric
{
    public StandardDeviationColumn()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_STANDARD_DEVIATION_COLUMN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Every non-numeric cell is reported as not an outlier before any model is fetched, so
        // getNumericCellValue is only called on numeric cells.
        if( cell.getCellType() != CellType.NUMERIC )
        {
            return false;
        }
        StatisticModelsExtension models = (StatisticModelsExtension)cell.getWorksheet().getExtension( StatisticModelsExtension.class );
        OnlineVarianceCalculator model = models.getColumnModel( cell.getCoordinates().getColumn().getIndex() );
        // The test is strict. With mean 10 and deviation 3, a value of 16 differs by 6, which is
        // not above 6, so it is not flagged, while 16.5 is. A column whose numbers are all equal
        // has deviation 0 and flags none of them.
        return Math.abs( cell.getNumericCellValue() - model.getMean() ) > 2 * model.getStandardDeviation();
    }
}
