/*
 * Builds running per-column and per-row statistics over the numeric cell values of the attached
 * worksheet. Each value is fed into an OnlineVarianceCalculator keyed by its column index and into
 * one keyed by its row index. The models are filled when the extension is attached and are read
 * back through the getters.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.smell;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.util.OnlineVarianceCalculator;

import java.util.HashMap;
import java.util.Map;

public class StatisticModelsExtension extends WorksheetExtension {
    /**
     * An index gets an entry only once a numeric cell lies in that column or row.
     */
    Map<Integer, OnlineVarianceCalculator> columnModels = new HashMap<>();
    Map<Integer, OnlineVarianceCalculator> rowModels = new HashMap<>();

    Map<Integer, OnlineVarianceCalculator> formulaIncludingColumnModels = new HashMap<>();
    Map<Integer, OnlineVarianceCalculator> formulaIncludingRowModels = new HashMap<>();

    @Override
    protected void onExtensionAttached() {
        processNormalDistributionModels();
    }

    private void processNormalDistributionModels() {
        // Only NUMERIC cells feed the models, so formula cells are left out.
        for(Cell cell : worksheet.getCellsOfType(CellType.NUMERIC)) {
            double value = cell.getNumericCellValue();
            Coordinates coordinates = cell.getCoordinates();

            // column
            int columnIndex = coordinates.getColumn().getIndex();

            // A calculator is created on the first value of each column, and later values from
            // that column update the same instance.
            OnlineVarianceCalculator columnModel = columnModels.get(columnIndex);
            if(columnModel == null) {
                columnModel = new OnlineVarianceCalculator();
                columnModels.put(columnIndex, columnModel);
            }

            columnModel.computeSample(value);

            // row
            int rowIndex = coordinates.getRow().getIndex();

            OnlineVarianceCalculator rowModel = rowModels.get(rowIndex);
            if(rowModel == null) {
                rowModel = new OnlineVarianceCalculator();
                rowModels.put(rowIndex, rowModel);
            }

            rowModel.computeSample(value);
        }
    }

    /**
     * Returns null for a column that holds no numeric cells.
     */
    public OnlineVarianceCalculator getColumnModel(int columnIndex) {
        return columnModels.get(columnIndex);
    }

    public OnlineVarianceCalculator getRowModel(int rowIndex) {
        return rowModels.get(rowIndex);
    }
}
