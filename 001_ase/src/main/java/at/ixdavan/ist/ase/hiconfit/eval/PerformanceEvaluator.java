package at.ixdavan.ist.ase.hiconfit.eval;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Named counters and timers, safe to use from several threads. The common timer is the one that
 * startCommonTimer and stopCommonTimer measure with.
 */
@UtilityClass
public class PerformanceEvaluator {
    private static final Map<String, Counter> counters = new ConcurrentHashMap<>();
    private static final Map<String, Timer> timers = new ConcurrentHashMap<>();
    /**
     * Volatile so a name set on one thread is seen by the threads that start and stop the timer.
     */
    private static volatile String commonTimer;

    public static class Counter {
        private final AtomicLong value = new AtomicLong();

        public long getValue() {
            return value.get();
        }
    }

    /**
     * Adds up the nanoseconds between each start and stop; each thread times its own runs.
     */
    private static class Timer {
        private final AtomicLong total = new AtomicLong();
        /**
         * Each thread keeps its own start, so runs overlapping on several threads each add their
         * own duration to the one total.
         */
        private final ThreadLocal<Long> start = new ThreadLocal<>();
    }

    public static Counter getCounter(@NonNull String name) {
        // computeIfAbsent creates each counter once, even when threads ask for it together.
        return counters.computeIfAbsent(name, n -> new Counter());
    }

    public static void incrementCounter(@NonNull String name) {
        getCounter(name).value.incrementAndGet();
    }

    public static void setCommonTimer(@NonNull String name) {
        commonTimer = name;
        timers.computeIfAbsent(name, n -> new Timer());
    }

    private static void start(@NonNull String name) {
        timers.computeIfAbsent(name, n -> new Timer()).start.set(System.nanoTime());
    }

    private static void stop(@NonNull String name) {
        Timer timer = timers.get(name);
        // A stop with no start on this thread, or after reset removed the timer, adds nothing.
        if (timer != null && timer.start.get() != null) {
            timer.total.addAndGet(System.nanoTime() - timer.start.get());
            // Removed so a second stop cannot add the same run again.
            timer.start.remove();
        }
    }

    public static void startCommonTimer() {
        // With no common timer set, starting and stopping do nothing.
        if (commonTimer != null) {
            start(commonTimer);
        }
    }

    public static void stopCommonTimer() {
        if (commonTimer != null) {
            stop(commonTimer);
        }
    }

    /**
     * @return the nanoseconds the timer has measured, 0 for an unknown timer
     */
    public static long totalCommonTimer(@NonNull String name) {
        Timer timer = timers.get(name);
        return timer == null ? 0 : timer.total.get();
    }

    /**
     * Removes all counters and timers.
     */
    public static void reset() {
        counters.clear();
        timers.clear();
        // After reset the common timer must be set again before anything is timed.
        commonTimer = null;
    }
}
