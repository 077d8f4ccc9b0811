package h0;

/** One measured value, ranked by DoubleFieldGetter kind 8. */
public final class Reading {
    public final double value;

    public Reading(double value) {
        this.value = value;
    }
}
