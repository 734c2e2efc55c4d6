/*
 * Maps a target linearly between the stored cohesion and shear values, using the averages of the
 * bf and br arrays as the points where each value is reached exactly.
 */
package app.vellano;

public final class Lookup {

    private static double cohesion=23.69;
    private static double shear=25.97;
    private static double adhesion = 15.5;
    private static double upperAdhesion = 17.0;
    private static double ca=0.5*adhesion;

    private static double[] ar={89810,155100,147200};
    private static double[] af={10540,12590,16400};
    private static double[] br={139900,147100,90310};
    private static double[] bf={15350,23580,20560};
    private static double[] cr={167400,155200,156600};
    private static double[] cf={15570,15510,15690};

    /**
     * Only a zero entry can match, since vl starts at 0; setting i to pa.length stops the loop
     * there. Entries before it are summed and divided by the full length into m[side]. Returns pn
     * if a zero was found, else 0.
     */
    private static double averageBelow(double[] pa, double pn, int side, double[] m){
        double vl=0;
        double sum=0;
        for(int i=0;i<pa.length;i++){
                if(vl==pa[i]){//first match
                        i=pa.length;
                        vl=pn;
                }
                else{
                        sum+=pa[i];
                }
        }
        m[side]=sum/pa.length;
        return vl;//first match level
    }
    
    public static double interpolate(double phiTarget){
        double[] m=new double[2];
        double p=averageBelow(bf, cohesion, 0, m);
        if(p==0.0){
            p=averageBelow(br, shear, 1, m);
            if(p==0.0){
                // bf averages 19830 and br 125770, so q is 1 at phiTarget=19830, giving cohesion,
                // and 0 at 125770, giving shear.
                double q=(phiTarget-m[1])/(m[0]-m[1]);
                p=q*cohesion + (1-q)*shear;
            }
        }
        return p;
    }

}
