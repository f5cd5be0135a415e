package at.ixdavan.ist.spreadsheet.util.weka;

import org.apache.commons.lang3.tuple.Pair;

import weka.classifiers.Classifier;
import weka.classifiers.meta.AdaBoostM1;
import weka.classifiers.trees.J48;
import weka.core.Instances;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Standardize;

/**
 * Builds the fault classifier from a metric file.
 */
public class ClassifierBuilder {
    /**
     * Reads and filters the metric file, FAULTY as the class, and standardises the numeric
     * attributes.
     *
     * @return the standardised data with the Standardize filter fitted to it, or null when the
     * file cannot be read
     */
    public static Pair<Instances, Standardize> prepareData(String metricPath) {
        Instances dataset = CommonFunctions.readData(metricPath);
        if (dataset == null) {
            return null;
        }
        try {
            Instances data = CommonFunctions.filterData(dataset);
            // Index 0 is FAULTY, the first attribute that filterData builds.
            data.setClassIndex(0);
            Standardize standardize = new Standardize();
            // The filter is fitted on this data. It is returned so that further data can be
            // standardised with this data's statistics.
            standardize.setInputFormat(data);
            return Pair.of(Filter.useFilter(data, standardize), standardize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return AdaBoostM1 over J48 trees trained on the data, or null when training fails
     */
    public static Classifier buildClassifier(Instances data) {
        AdaBoostM1 adaboost = new AdaBoostM1();
        // Each boosting round reweights the training data and builds a new J48 tree on it.
        adaboost.setClassifier(new J48());
        try {
            adaboost.buildClassifier(data);
            return adaboost;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
