package ui2;

/**
 * A resistance curve of a fastener, as the cost terms read it: its value and the span it covers.
 */
public interface ForceSink {

	double getValue();

	double getSpan();
}
