package app.pallet3;

import app.pallet2.Term;

// The PathLink class links an origin term to a destination term,
// with an optional path stored for the destination.
//
public final class PathLink
implements Comparable
{

  // Attributes
  private Term from;
  private Term to;
  private double[] path;

  // Accessors
  public final void setPath(Term site, double[]data) {
    // A site that does not name the destination leaves the stored path unchanged, so getPath may
    // still return null.
    if ( this.to.sameName(site) ) {
      this.path = data;
    }
  }
  public final double[] getPath() {
    return path;
  }
  public final Term getFrom() {
    return from;
  }

  public final Term getTo() {
    return to;
  }

  // Display
  public final String toString() {
    return from + " -> " + to;
  }

  // Comparison
  public final int compareTo(Object other) {
    // Links order by origin only, so two links from the same origin compare equal whatever their
    // destination.
    return this.from.compareEntries(((PathLink)other).from);
  }

  /**
   * PathLink Constructor
   *
   * @param f (Term) route origin
   * @param t (Term) route destination
   */
  public PathLink(Term f, Term t) {
    from = f;
    to = t;
  }
}
