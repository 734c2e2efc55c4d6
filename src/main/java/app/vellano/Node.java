/*
 * Holds one section point: x and y coordinates plus a weight kept in zPos.
 */
package app.vellano;

final class Node implements Comparable
{
    double xPos, yPos, zPos;

    Node(SectionModel sect, double xloc, double yloc, double weight)
    {
        this.xPos = xloc;
        this.yPos = yloc;
        this.zPos = weight;
    }

    public final String toString()
    {
        String s = "(" + (float)this.xPos + ", " + (float)this.yPos + ")|" + (float)this.zPos;

        return s;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // Orders by xPos, then by yPos, returning only -1, 0 or 1; zPos is ignored, so two points
        // at the same x and y compare as equal.
        Node p2 = (Node)obj;
        Node p1 = this;
        int comp = 0;
        double dx;
        if((dx = p1.xPos - p2.xPos) < 0.0D)
            comp--;
        else
        if(0.0D < dx)
        {
            comp++;
        } else
        {
            double dy;
            if((dy = p1.yPos - p2.yPos) < 0.0D)
                comp--;
            else
            if(0.0D < dy)
                comp++;
        }

        return comp;
    }
}
