package at.ixdavan.ist.spreadsheet.util.weka;

import java.util.ArrayList;
import java.util.List;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ConverterUtils.DataSource;

/**
 * Reads metric files and reduces them to the attributes Fritz classifies with.
 */
public class CommonFunctions {
    /**
     * FAULTY and the two cell smells are nominal FALSE/TRUE, the others numeric; the order is the
     * one Fritz builds its instances in.
     */
    private static final List<String> NOMINAL_ATTRIBUTES = List.of("FAULTY",
            "CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN_NO_BORDER_BOOLEAN",
            "CELL_SMELL_CUNHA_PATTERN_FINDER_ROW_NO_BORDER_BOOLEAN");
    private static final List<String> NUMERIC_ATTRIBUTES = List.of(
            "FORMULACELL_SMELL_CUNHA_REFERENCE_TO_EMPTY_CELLS",
            "FORMULACELL_SMELL_HERMANS_CHANGING_FORMULAS",
            "FORMULACELL_SMELL_HERMANS_CHANGING_WORKSHEETS",
            "FORMULACELL_SMELL_HERMANS_DUPLICATED_CALCULATIONS",
            "FORMULACELL_SMELL_HERMANS_DUPLICATED_FORMULAS",
            "FORMULACELL_SMELL_HERMANS_FEATURE_ENVY",
            "FORMULACELL_SMELL_HERMANS_LONG_CALCULATION_CHAIN",
            "FORMULA_SMELL_HERMANS_CONDITIONAL_COMPLEXITY",
            "FORMULA_SMELL_HERMANS_MULTIPLE_OPERATIONS",
            "FORMULA_SMELL_HERMANS_MULTIPLE_REFERENCES",
            "WORKSHEET_SMELL_HERMANS_INTIMACY",
            "WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CELLS",
            "WORKSHEET_SMELL_HERMANS_SHOTGUN_FORMULAS",
            "WORKSHEET_SMELL_HERMANS_SHOTGUN_WORKSHEETS",
            "WORKSHEET_SMELL_NOVEL_INCONSISTENT_FORMULA_GROUP_REFERENCES",
            "WORKSHEET_SMELL_NOVEL_MISSING_HEADERS",
            "WORKSHEET_SMELL_NOVEL_OVERBURDENED_WORKSHEET_GROUPS");
    /**
     * Nominal values are indexed in this order, so FALSE is 0 and TRUE is 1.
     */
    private static final List<String> CASES = List.of("FALSE", "TRUE");

    /**
     * @return the metric file's data, CSV or ARFF by the file's extension; null when it cannot be
     * read
     */
    public static Instances readData(String path) {
        try {
            return DataSource.read(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the data with only the attributes Fritz classifies with, found by name, in its order
     * @throws IllegalArgumentException when the data lacks one of them
     */
    public static Instances filterData(Instances data) {
        ArrayList<Attribute> attributes = new ArrayList<>();
        // Entry i is the input attribute for output attribute i, so both lists must be filled in
        // the same order.
        List<Attribute> sources = new ArrayList<>();
        for (String name : NOMINAL_ATTRIBUTES) {
            attributes.add(new Attribute(name, CASES));
            sources.add(source(data, name));
        }
        for (String name : NUMERIC_ATTRIBUTES) {
            attributes.add(new Attribute(name));
            sources.add(source(data, name));
        }

        // This keeps the input's relation name; the count only sizes the set, which starts with no
        // instances.
        Instances filtered = new Instances(data.relationName(), attributes, data.numInstances());
        for (Instance instance : data) {
            // A new DenseInstance starts with every value missing, so a missing input value stays
            // missing in the copy.
            Instance copy = new DenseInstance(attributes.size());
            copy.setDataset(filtered);
            for (int i = 0; i < attributes.size(); i++) {
                Attribute source = sources.get(i);
                if (instance.isMissing(source)) {
                    continue;
                }
                if (attributes.get(i).isNominal()) {
                    // A nominal or string input is used as written, upper-cased, so true becomes
                    // TRUE. A numeric input maps 0 to FALSE and anything else to TRUE. A text that
                    // is neither FALSE nor TRUE after upper-casing is rejected by setValue.
                    String value = source.isNominal() || source.isString() ? instance.stringValue(source) : instance.value(source) != 0 ? "TRUE" : "FALSE";
                    copy.setValue(i, value.toUpperCase());
                } else {
                    // The raw value is copied; for a nominal source this is its value index.
                    copy.setValue(i, instance.value(source));
                }
            }
            filtered.add(copy);
        }
        return filtered;
    }

    private static Attribute source(Instances data, String name) {
        Attribute attribute = data.attribute(name);
        // Attributes are looked up by exact name. One absent attribute stops the whole filtering.
        if (attribute == null) {
            throw new IllegalArgumentException("The metric data has no attribute " + name);
        }
        return attribute;
    }
}
