package unnamed;

/**
 * Contract for Moment arithmetic: a validity check, adding or subtracting an amount, the distance
 * between two moments, and intersection with another moment.
 */
public interface TemporalOps {
    boolean isValid();
    Moment add(long j, Moment temporalAccessor, Moment temporalAdjuster, Moment result);
    Moment subtract(long j, Moment temporalAccessor, Moment temporalAdjuster, Moment result);
    long distance(Moment startInclusive, Moment endExclusive, Moment result);
    Moment intersect(Moment other, Moment temporalAccessor, Moment temporalAdjuster);
}
