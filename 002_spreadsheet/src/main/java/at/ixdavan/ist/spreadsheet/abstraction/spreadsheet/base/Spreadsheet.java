package at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workbook: its name and its worksheets in order.
 */
public class Spreadsheet extends MetricValueHolder {
    private final String name;
    private final List<Worksheet> worksheets = new ArrayList<>();

    public Spreadsheet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Worksheet> getWorksheets() {
        return worksheets;
    }

    /**
     * @return the worksheet of that name, or null
     */
    public Worksheet getWorksheet(String name) {
        // Names match ignoring case; where two differ only in case, the earlier worksheet wins.
        return worksheets.stream().filter(w -> w.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * @return the worksheets' formula maps merged by equal formula text: the first worksheet's
     * formula of a text stands for all cells that hold the text
     */
    public Map<Formula, List<Cell>> getFormulaMap() {
        // Formulas are merged by their R1C1 text, which copies of one formula share, even across
        // worksheets.
        Map<String, Formula> formulasByText = new HashMap<>();
        Map<Formula, List<Cell>> formulaMap = new LinkedHashMap<>();
        for (Worksheet worksheet : worksheets) {
            // The first Formula met for a text becomes the key. Cells of later worksheets still
            // hold their own Formula object, and their lists are copied into new lists on each
            // call.
            worksheet.getFormulaMap().forEach((formula, cells) -> formulaMap
                    .computeIfAbsent(formulasByText.computeIfAbsent(formula.getR1C1String(), t -> formula), f -> new ArrayList<>())
                    .addAll(cells));
        }
        return formulaMap;
    }

    @Override
    public String toString() {
        return name;
    }
}
