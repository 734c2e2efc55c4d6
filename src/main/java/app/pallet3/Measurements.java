package app.pallet3;

// Accessors for start and end coordinates and a count.
//
public
interface Measurements {
  /**
   * Both end points are read as separate x and y values.
   */
  public double getStartX( );
  public double getStartY( );
  public double getEndX( );
  public double getEndY( );
  public int getCount( );
}
