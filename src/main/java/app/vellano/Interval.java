/*
 * Pairs a position, kept in low, with the function value there, kept in high, for the tracer's
 * extreme lists; the four-argument constructor also appends the new pair to the given list.
 */
package app.vellano;

import java.util.ArrayList;

final class Interval
{
    final ZeroCrossingTracer owner;
    double low;
    double high;

    Interval(ZeroCrossingTracer owner, double low, double high, ArrayList repo)
    {
        this.owner = owner;
        this.low = low;
        this.high = high;
        repo.add(this);
    }

    Interval(ZeroCrossingTracer owner, double low, double high)
    {
        this.owner = owner;
        this.low = low;
        this.high = high;
    }
}
