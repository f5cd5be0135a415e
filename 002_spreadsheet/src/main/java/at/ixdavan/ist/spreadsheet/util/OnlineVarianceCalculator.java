package at.ixdavan.ist.spreadsheet.util;

/**
 * Running count, mean and variance of the samples seen so far (Welford's method).
 */
public class OnlineVarianceCalculator {
    private int count = 0;
    private double mean = 0;
    private double squaredDistances = 0;

    public void computeSample(double value) {
        count++;
        double delta = value - mean;
        mean += delta / count;
        // This uses the mean both before and after the update, so the two lines above must stay in
        // this order. Samples 2 and 4 give a sum of 2 and a variance of 2 / 2 = 1.
        squaredDistances += delta * (value - mean);
    }

    public int getCount() {
        return count;
    }

    public double getMean() {
        return mean;
    }

    /**
     * @return the population variance, 0 for fewer than two samples
     */
    public double getVariance() {
        return count < 2 ? 0 : squaredDistances / count;
    }

    public double getStandardDeviation() {
        return Math.sqrt(getVariance());
    }
}
