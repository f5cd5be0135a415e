package at.ixdavan.ist.spreadsheet.util.weka;

import java.util.Random;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.core.Instances;
import weka.filters.Filter;

/**
 * Evaluates classifiers on metric data.
 */
public class ClassifierEvaluator {
    private static final int FOLDS = 10;

    /**
     * Ten-fold stratified cross-validation: each fold's classifier is trained on the training
     * folds passed through the filter, and tested on the untouched test fold. Prints the summary,
     * the details per class and the confusion matrix.
     */
    public static void doCrossValidation(Classifier classifier, Instances data, Filter trainingFilter) throws Exception {
        Instances randomized = new Instances(data);
        // Seed 1 makes the folds, and thus the results, repeat from run to run. Stratifying needs
        // a nominal class, so a numeric class is only shuffled.
        randomized.randomize(new Random(1));
        if (randomized.classAttribute().isNominal()) {
            randomized.stratify(FOLDS);
        }

        Evaluation evaluation = new Evaluation(randomized);
        for (int fold = 0; fold < FOLDS; fold++) {
            Instances training = randomized.trainCV(FOLDS, fold, new Random(1));
            // Setting the input format before each fold refits the filter on that fold's training
            // data alone, so the test fold's values never shape it.
            trainingFilter.setInputFormat(training);
            // A fresh copy per fold keeps the folds from sharing a trained model. The passed
            // classifier itself is never trained here.
            Classifier foldClassifier = AbstractClassifier.makeCopy(classifier);
            foldClassifier.buildClassifier(Filter.useFilter(training, trainingFilter));
            evaluation.evaluateModel(foldClassifier, randomized.testCV(FOLDS, fold));
        }

        System.out.println(evaluation.toSummaryString("=== " + FOLDS + "-fold cross-validation ===", false));
        System.out.println(evaluation.toClassDetailsString());
        System.out.println(evaluation.toMatrixString());
    }
}
