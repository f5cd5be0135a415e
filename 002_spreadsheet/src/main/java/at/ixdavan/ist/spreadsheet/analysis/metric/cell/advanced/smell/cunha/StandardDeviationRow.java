/*
 * Flags numeric outliers within a row, using the mean and standard deviation that the worksheet's
 * StatisticModelsExtension keeps for that row. No statistics are gathered here; only a comparison
 * is made against the row's model.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.smell.StatisticModelsExtension;
import at.ixdavan.ist.spreadsheet.util.OnlineVarianceCalculator;

/**
 * Cunha's standard deviation smell along the row: a numeric cell more than two standard deviations
 * from the mean of its row's numeric cells.
 */
public class StandardDeviationRow extends CellMetric
{
    public StandardDeviationRow()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_STANDARD_DEVIATION_ROW" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // A non-numeric cell returns false at once, which keeps getNumericCellValue away from
        // cells without a number.
        if( cell.getCellType() != CellType.NUMERIC )
        {
            return false;
        }
        StatisticModelsExtension models = (StatisticModelsExtension)cell.getWorksheet().getExtension( StatisticModelsExtension.class );
        OnlineVarianceCalculator model = models.getRowModel( cell.getCoordinates().getRow().getIndex() );
        // The comparison is strict. With mean 50 and deviation 5, the values 40 and 60 sit exactly
        // 10 away and are not flagged, while 39 is. A row of identical numbers has deviation 0, so
        // none of them is flagged.
        return Math.abs( cell.getNumericCellValue() - model.getMean() ) > 2 * model.getStandardDeviation();
    }
}
