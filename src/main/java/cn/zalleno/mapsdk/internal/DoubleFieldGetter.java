package cn.zalleno.mapsdk.internal;

import h0.Reading;

import java.util.function.ToDoubleFunction;

/** Extracts the double sort key of one of several value types, chosen by kind. */
public final class DoubleFieldGetter implements ToDoubleFunction {
    public final int kind;

    public DoubleFieldGetter(int kind) { this.kind = kind; }

    @Override
    public final double applyAsDouble(Object value) {
        switch (kind) {
            case 0: return ((TimedSample) value).value;
            case 1: return ((RouteSegment) value).distance;
            case 2: return ((RouteSegment) value).distance;
            case 3: return ((SpeedSample) value).speed;
            case 4: return ((MatchCandidate) value).distance;
            case 5: return ((MatchCandidate) value).cost;
            case 6: return ((TrafficSample) value).value;
            // Kind 7 parses the string, so non-numeric text throws NumberFormatException; an
            // object of the wrong type for any kind throws ClassCastException.
            case 7: return Double.parseDouble((String) value);
            case 8: return ((Reading) value).value;
            default: return ((Reading) value).value;
        }
    }
}
