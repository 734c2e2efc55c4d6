package app.node;

/**
 * The node data of one face of a result group: the coordinates of all nodes and of the loaded
 * nodes, one array per axis (X, Y, Z), and the load values.
 */
final class Face
{
   final double[][] allCoords  = new double[3][];
   final double[][] loadCoords = new double[3][];
   double[]         loadValues = null;
}
