/*
 * Records one span of the tracer's function between two positions: the constructor samples the
 * value at the start, and setEnd fixes the end and samples the end and midpoint values, which
 * toString prints as start [position] mid [end] end.
 */
package app.vellano;

final class Breakpoint
{
    double position;
    double end;
    private ZeroCrossingTracer owner;
    private double startValue;
    private double midValue;
    private double endValue;

    Breakpoint(ZeroCrossingTracer owner, double start)
    {
        this.owner = owner;
        // Lies below any real end, so the tracer treats the span as still open until setEnd runs.
        this.end = -Float.MAX_VALUE;
        this.position = start;
        this.startValue = this.owner.func.valueAt(this.position);
    }

    final void setEnd(double end)
    {
        this.end = end;
        this.endValue = this.owner.func.valueAt(this.end);
        this.midValue = this.owner.func.valueAt(0.5D * (this.position + this.end));
    }

    public final String toString()
    {
        String s = new StringBuilder(String.valueOf(this.startValue)).append(" [").append(this.position).append("] ").append(this.midValue).append(" [").append(this.end).append("] ").append(this.endValue).toString();

        return s;
    }
}
