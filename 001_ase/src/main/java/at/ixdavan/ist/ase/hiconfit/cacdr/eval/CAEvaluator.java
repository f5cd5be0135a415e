package at.ixdavan.ist.ase.hiconfit.cacdr.eval;

import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;

import lombok.experimental.UtilityClass;

/**
 * The counters and timers of the consistency-based algorithms.
 */
@UtilityClass
public class CAEvaluator {
    /**
     * The name under which ChocoConsistencyChecker counts each check.
     */
    public static final String COUNTER_CONSISTENCY_CHECKS = "The number of Consistency checks";

    /**
     * Sets every counter and timer back to zero.
     */
    public static void reset() {
        // This also clears the common timer's name.
        PerformanceEvaluator.reset();
    }
}
