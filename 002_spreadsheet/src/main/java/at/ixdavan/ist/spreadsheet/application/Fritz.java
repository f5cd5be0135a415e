/*
 * Turns a spreadsheet file into a per-cell score map keyed by each cell's A1-style position
 * string, in one of two ways: by standardizing each formula cell's smell values and asking a
 * stored Weka classifier for the probability of the TRUE fault label, or by averaging normalized
 * metric values without any model. Both scoring paths first read the file with POIReader and run
 * the smell analysis in complete mode. They return null if reading or analysis fails.
 * createClassifier writes classifier.model and standardize.model into a directory, and
 * calculateCellFaultProbabilities expects those two files as its classifierPath and
 * standardizePath, so it must run first. The remaining helpers cross-validate a boosted J48 and
 * print attribute correlations for a metric file.
 */
package at.ixdavan.ist.spreadsheet.application;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.analyzer.AnalyzeEngine;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.corpus.output.MetricListWriter;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumnNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRowNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.ConditionalComplexity;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleOperations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.cunha.ReferenceToEmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedCalculations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.LongCalculationChain;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingWorksheets;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.FeatureEnvy;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.Intimacy;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunWorksheets;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.InconsistentFormulaGroupReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.MissingHeaders;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.OverburdenedWorksheetGroups;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;
import at.ixdavan.ist.spreadsheet.util.weka.ClassifierBuilder;
import at.ixdavan.ist.spreadsheet.util.weka.ClassifierEvaluator;
import at.ixdavan.ist.spreadsheet.util.weka.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import weka.attributeSelection.CorrelationAttributeEval;
import weka.classifiers.Classifier;
import weka.classifiers.meta.AdaBoostM1;
import weka.classifiers.trees.J48;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SerializationHelper;
import weka.filters.Filter;
import weka.filters.supervised.instance.Resample;
import weka.filters.unsupervised.attribute.Standardize;

/**
 * Holds only static methods and no fields, so no state is carried between calls.
 */
public class Fritz {

    // calculates per-cell fault probabilities based on detected smells
    public static Map<String, Double> calculateCellFaultProbabilities(String spreadsheetPath, String classifierPath, String standardizePath) throws Exception {

        Spreadsheet spreadsheet;

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // a: read spreadsheet
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        try {
            // Any read failure is printed and turned into a null result, so callers must treat
            // null as failure, not as an empty map.
            spreadsheet = POIReader.readFromFile(spreadsheetPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // b: analyze spreadsheet
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AnalyzeEngine analyzer = new AnalyzeEngine();
        boolean success;

        try {
            // The engine is set to the complete smell mode before analyze runs, because step d
            // reads smell metric values back from cells, formulas and worksheets.
            success = analyzer.initializeEvaluationMode(EvaluationMode.SMELLS_COMPLETE);
            analyzer.analyze(spreadsheet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The flag from initialization is checked only here, after analyze has already run, so a
        // failed initialization still ends in null.
        if (!success) {
            System.err.println("Could not analyze spreadsheet: abort!");
            return null;
        }


        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // c: load classifier and filter from file
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Classifier classifier = null;
        // Holds the filter loaded from standardizePath; calculateFaultProbability applies it to
        // each cell's feature row before classification.
        Filter stand = null;

        try {
            // Both models are read from files written by createClassifier. If either read fails,
            // the exception is printed and null is returned.
            classifier = (Classifier) SerializationHelper.read(classifierPath);
            stand = (Filter) SerializationHelper.read(standardizePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // d: calculate fault probabilities
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Map<String, Double> probabilityMap = new HashMap<>();

        // Every cell of every worksheet gets an entry, with 0.0 for non-formula cells. If two
        // cells give the same position string, the later one replaces the earlier entry in the
        // HashMap.
        for (Worksheet worksheet : spreadsheet.getWorksheets()) {
            for (Cell cell : worksheet.getCells()) {
                // Exceptions thrown while building a cell's feature row are not caught here, so
                // one bad cell aborts the whole call with an exception instead of returning null.
                probabilityMap.put(cell.getPosition().toA1DebugString(), calculateFaultProbability(cell, classifier, stand));
            }
        }

        return probabilityMap;
    }

    /**
     * Builds a one-row Weka dataset whose attribute names and order must match those the
     * classifier and filter were trained on, then standardizes it, classifies it and returns the
     * probability of the TRUE label.
     */
    private static double calculateFaultProbability(Cell cell, Classifier classifier, Filter stand) throws Exception {

        // Non-formula cells skip the model entirely and score 0.0.
        if (!cell.isFormulaCell()) {
            return 0.0d;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // a: create dataset
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        List<String> cases = new ArrayList<>();
        // The label order matters: FALSE gets index 0 and TRUE index 1, which is why dist[1] below
        // is the fault probability.
        cases.add("FALSE");
        cases.add("TRUE");

        ArrayList<Attribute> atts = new ArrayList<>();
        // The class attribute sits at index 0, matching setClassIndex(0) below. Its value is never
        // set, so it stays missing in the new DenseInstance.
        atts.add(new Attribute("FAULTY", cases));

        // Both pattern-finder smells are nominal, using the same FALSE/TRUE labels, and are filled
        // by label string rather than by number.
        atts.add(new Attribute("CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN_NO_BORDER_BOOLEAN", cases));
        atts.add(new Attribute("CELL_SMELL_CUNHA_PATTERN_FINDER_ROW_NO_BORDER_BOOLEAN", cases));

        // Numeric smell features follow at indices 3 to 19, in exactly this order; the setValue
        // calls below address them by these positions.
        atts.add(new Attribute("FORMULACELL_SMELL_CUNHA_REFERENCE_TO_EMPTY_CELLS"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_CHANGING_FORMULAS"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_CHANGING_WORKSHEETS"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_DUPLICATED_CALCULATIONS"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_DUPLICATED_FORMULAS"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_FEATURE_ENVY"));
        atts.add(new Attribute("FORMULACELL_SMELL_HERMANS_LONG_CALCULATION_CHAIN"));
        atts.add(new Attribute("FORMULA_SMELL_HERMANS_CONDITIONAL_COMPLEXITY"));
        atts.add(new Attribute("FORMULA_SMELL_HERMANS_MULTIPLE_OPERATIONS"));
        atts.add(new Attribute("FORMULA_SMELL_HERMANS_MULTIPLE_REFERENCES"));
        atts.add(new Attribute("WORKSHEET_SMELL_HERMANS_INTIMACY"));
        atts.add(new Attribute("WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CELLS"));
        atts.add(new Attribute("WORKSHEET_SMELL_HERMANS_SHOTGUN_FORMULAS"));
        atts.add(new Attribute("WORKSHEET_SMELL_HERMANS_SHOTGUN_WORKSHEETS"));
        atts.add(new Attribute("WORKSHEET_SMELL_NOVEL_INCONSISTENT_FORMULA_GROUP_REFERENCES"));
        atts.add(new Attribute("WORKSHEET_SMELL_NOVEL_MISSING_HEADERS"));
        atts.add(new Attribute("WORKSHEET_SMELL_NOVEL_OVERBURDENED_WORKSHEET_GROUPS"));


        // Capacity 0 just means no rows are preallocated; the single row is added after it is
        // filled.
        Instances data = new Instances("test", atts, 0);
        data.setClassIndex(0);

        // There is one slot per attribute: the class plus 19 smell features, 20 in total. This
        // number must change whenever an attribute is added or removed.
        Instance inst = new DenseInstance(20);
        inst.setDataset(data);

        // The returned string must equal one of the labels in cases, or Weka rejects the value. A
        // null metric value fails the unboxing cast with a NullPointerException.
        inst.setValue(1, MetricListWriter.convertMetricToString((boolean) cell.getMetricValue(MetricFactory.getMetric(PatternFinderColumnNoBorder.class))));
        inst.setValue(2, MetricListWriter.convertMetricToString((boolean) cell.getMetricValue(MetricFactory.getMetric(PatternFinderRowNoBorder.class))));

        // The calls are not in index order, so each index must be checked against the attribute
        // list: for example, 3 is REFERENCE_TO_EMPTY_CELLS and 10 is CONDITIONAL_COMPLEXITY.
        // Integer values widen to double.
        inst.setValue(3, ((Integer) cell.getMetricValue(MetricFactory.getMetric(ReferenceToEmptyCells.class))));
        // Formula-level smells are read from the cell's formula object, not from the cell itself.
        inst.setValue(10, ((Integer) cell.getFormula().getMetricValue(MetricFactory.getMetric(ConditionalComplexity.class))));
        inst.setValue(11, ((Integer) cell.getFormula().getMetricValue(MetricFactory.getMetric(MultipleOperations.class))));
        inst.setValue(12, ((Integer) cell.getFormula().getMetricValue(MetricFactory.getMetric(MultipleReferences.class))));

        inst.setValue(6, ((Integer) cell.getMetricValue(MetricFactory.getMetric(DuplicatedCalculations.class))));
        inst.setValue(7, ((Integer) cell.getMetricValue(MetricFactory.getMetric(DuplicatedFormulas.class))));
        inst.setValue(9, ((Integer) cell.getMetricValue(MetricFactory.getMetric(LongCalculationChain.class))));
        inst.setValue(8, ((Integer) cell.getMetricValue(MetricFactory.getMetric(FeatureEnvy.class))));
        inst.setValue(4, ((Integer) cell.getMetricValue(MetricFactory.getMetric(ChangingFormulas.class))));
        inst.setValue(5, ((Integer) cell.getMetricValue(MetricFactory.getMetric(ChangingWorksheets.class))));

        // Worksheet-level smells come from the cell's worksheet, so every cell on one sheet shares
        // the values at indices 13 to 19.
        inst.setValue(13, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(Intimacy.class))));
        inst.setValue(14, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(MiddleManCells.class))));
        inst.setValue(15, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(ShotgunFormulas.class))));
        inst.setValue(16, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(ShotgunWorksheets.class))));
        // Index 19 is OVERBURDENED_WORKSHEET_GROUPS, the last attribute, even though it is set
        // before 17 and 18.
        inst.setValue(19, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(OverburdenedWorksheetGroups.class))));
        inst.setValue(17, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(InconsistentFormulaGroupReferences.class))));
        inst.setValue(18, ((Integer) cell.getWorksheet().getMetricValue(MetricFactory.getMetric(MissingHeaders.class))));

        data.add(inst);


        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // b: apply filter
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        data = Filter.useFilter(data, stand);

        // The standardized copy of the single row is taken from the filtered dataset.
        inst = data.get(0);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // c: classify data
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        double result;
        try {
            // The result is the index of the predicted label (0 for FALSE, 1 for TRUE). It is
            // stored as the class value before the distribution is requested.
            result = classifier.classifyInstance(inst);
            inst.setClassValue(result);
        } catch (Exception e) {
            e.printStackTrace();
            // A classification error yields 0.0, the same value a non-formula cell gets, so the
            // two cases cannot be told apart in the map.
            return 0.0d;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // d: get classification probability
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        try {
            double dist[] = classifier.distributionForInstance(inst);

            // For a distribution of {0.3, 0.7}, this returns 0.7, the probability of TRUE.
            return dist[1];
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    //handmade classifier building method
    public static void createClassifier(String metricPath, String outputPath) {
        // prepareData returns the training instances together with the Standardize filter. On
        // null, nothing is written and the method only prints and returns.
        Pair<Instances, Standardize> result = ClassifierBuilder.prepareData(metricPath);

        if (result == null) {
            System.err.println("Error during data import: abort");
            return;
        }

        Instances data = result.getLeft();
        Standardize stand = result.getRight();

        // A null classifier also ends the method without writing any file.
        Classifier classifier = ClassifierBuilder.buildClassifier(data);

        if (classifier == null) {
            System.err.println("Error during building of classifier: abort");
            return;
        }

        try {
            // The two fixed file names inside outputPath are the files to pass to
            // calculateCellFaultProbabilities. If the second write fails, classifier.model is left
            // without its matching standardize.model.
            SerializationHelper.write(outputPath + "/" + "classifier.model", classifier);
            SerializationHelper.write(outputPath + "/" + "standardize.model", stand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // method for testing / evaluating classifiers
    public static void testClassifier(String metricPath) {

        // create AdaBoostM1 classifier
        Classifier baseClassifier = new J48();
        // AdaBoostM1 builds its boosted ensemble from J48 trees, the base learner set on the next
        // line.
        AdaBoostM1 adaboost = new AdaBoostM1();
        adaboost.setClassifier(baseClassifier);


        // do cross-validation
        Instances dataset = CommonFunctions.readData(metricPath);
        Instances data = CommonFunctions.filterData(dataset);
        // The first attribute is the class, as in the one-row dataset built in
        // calculateFaultProbability.
        data.setClassIndex(0);


        Resample resample = new Resample();
        // A bias of 1.0 draws toward equal class counts, and 200 percent doubles the size. For
        // example, 100 rows with 10 faulty give about 200 rows, roughly 100 per class.
        resample.setBiasToUniformClass(1.0);
        resample.setSampleSizePercent(200);

        try {
            ClassifierEvaluator.doCrossValidation(adaboost, data, resample);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // This method tries to calculate per-cell complexity based on different (simple) metrics. This is not based on training the classifier
    public static Map<String, Double> calculateCellComplexities(String spreadsheetPath) throws Exception {

        Spreadsheet spreadsheet;

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // a: read spreadsheet
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        try {
            // Same read-and-abort handling as in calculateCellFaultProbabilities: a failure gives
            // null.
            spreadsheet = POIReader.readFromFile(spreadsheetPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // b: analyze spreadsheet
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AnalyzeEngine analyzer = new AnalyzeEngine();
        boolean success;

        try {
            // The same complete smell analysis is run, although only the five metrics listed below
            // are used.
            success = analyzer.initializeEvaluationMode(EvaluationMode.SMELLS_COMPLETE);
            analyzer.analyze(spreadsheet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (!success) {
            System.err.println("Could not analyze spreadsheet: abort!");
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // c: get maximum values for each metric
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // list of all metrics to be visible for analysis of the calculated complexities
        List<Metric> analysisMetrics = new ArrayList<>();

        // Each metric's position in this list is also its slot in maxValues, so the two must stay
        // aligned.
        analysisMetrics.add(MetricFactory.getMetric(LongCalculationChain.class));
        analysisMetrics.add(MetricFactory.getMetric(PatternFinderColumnNoBorder.class));
        analysisMetrics.add(MetricFactory.getMetric(PatternFinderRowNoBorder.class));
        analysisMetrics.add(MetricFactory.getMetric(MultipleReferences.class));
        analysisMetrics.add(MetricFactory.getMetric(MultipleOperations.class));


        // Holds, for each metric, the largest value over all cells of all worksheets, including
        // non-formula cells. It is used to scale values into the range 0 to 1.
        Double maxValues[] = new Double[analysisMetrics.size()];

        // Starting at zero means negative values never raise a maximum, and a metric whose values
        // are all zero keeps a maximum of 0.
        for (int i = 0; i < maxValues.length; i++) {
            maxValues[i] = 0d;
        }


        for (Worksheet worksheet : spreadsheet.getWorksheets()) {
            for (Cell cell : worksheet.getCells()) {
                for (int i = 0; i < analysisMetrics.size(); i++) {
                    Metric metric = analysisMetrics.get(i);
                    // Boolean metrics need no maximum, so only INTEGER and REAL metrics update
                    // maxValues. Null values are skipped.
                    if (metric.domain == Metric.Domain.INTEGER) {
                        Integer metricValue = (Integer) metric.getMetricValueForCell(cell);
                        if (metricValue != null) {
                            maxValues[i] = Math.max(maxValues[i], metricValue);
                        }
                    }
                    if (metric.domain == Metric.Domain.REAL) {
                        Double metricValue = (Double) metric.getMetricValueForCell(cell);
                        if (metricValue != null) {
                            maxValues[i] = Math.max(maxValues[i], metricValue);
                        }
                    }
                }
            }
        }


        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // d: calculate complexities
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Map<String, Double> probabilityMap = new HashMap<>();

        for (Worksheet worksheet : spreadsheet.getWorksheets()) {
            for (Cell cell : worksheet.getCells()) {
                // Non-formula cells keep complexity 0 and are still written to the map.
                double complexity = 0;

                if (cell.isFormulaCell()) {

                    // Counts only metrics that returned a non-null value, so missing metrics do
                    // not drag the average down.
                    int numAppliedMetrics = 0;


                    for (int i = 0; i < analysisMetrics.size(); i++) {
                        Metric metric = analysisMetrics.get(i);
                        // Any domain other than BOOLEAN, INTEGER or REAL adds nothing and is not
                        // counted.
                        switch (metric.domain) {
                            case BOOLEAN:

                                Boolean booleanMetricValue = (Boolean) metric.getMetricValueForCell(cell);
                                if (booleanMetricValue != null) {
                                    // A true boolean adds a full 1 and a false adds 0, with no
                                    // scaling.
                                    complexity += (booleanMetricValue ? 1f : 0f);
                                    numAppliedMetrics++;
                                }

                                break;
                            case INTEGER:

                                Integer metricValue = (Integer) metric.getMetricValueForCell(cell);
                                if (metricValue != null) {
                                    // a maximum of zero means every value is zero; avoid 0/0
                                    complexity += maxValues[i] > 0 ? metricValue / maxValues[i] : 0;
                                    numAppliedMetrics++;
                                }

                                break;
                            case REAL:

                                Double doubleMetricValue = (Double) metric.getMetricValueForCell(cell);
                                if (doubleMetricValue != null) {
                                    // Real values are scaled by their maximum in the same way as
                                    // integers.
                                    complexity += maxValues[i] > 0 ? doubleMetricValue / maxValues[i] : 0;
                                    numAppliedMetrics++;
                                }

                                break;
                        }


                    }

                    if (numAppliedMetrics > 0) {
                        // Averages the scaled contributions. For example, with a chain length of 3
                        // (max 6) giving 0.5, column pattern true giving 1, row pattern false
                        // giving 0, 2 references (max 4) giving 0.5 and 0 operations giving 0, the
                        // sum is 2.0 and the result is 0.4.
                        complexity = complexity / (double) numAppliedMetrics;
                    }
                }

                probabilityMap.put(cell.getPosition().toA1DebugString(), complexity);
            }
        }

        return probabilityMap;
    }


    /**
     * Prints, for every attribute of the filtered metric data, the score CorrelationAttributeEval
     * gives it against the class, which is taken as attribute 0.
     */
    public static void evaluateAttributes(String metricPath) {

        // evaluate attributes
        Instances dataset = CommonFunctions.readData(metricPath);
        Instances data = CommonFunctions.filterData(dataset);
        data.setClassIndex(0);

        final CorrelationAttributeEval eval = new CorrelationAttributeEval();
        try {
            // The evaluator is built once on the whole dataset; each evaluateAttribute call below
            // then reads that attribute's score.
            eval.buildEvaluator(data);

            // The loop starts at 0, so the class attribute itself is also printed.
            for (int i = 0; i < data.numAttributes(); i++) {
                Attribute attribute = data.attribute(i);
                System.out.println("attribute " + i + " (" + attribute.name() + "): " + eval.evaluateAttribute(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
