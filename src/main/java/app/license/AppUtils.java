package app.license;

import com.jogamp.opengl.GL2;

import app.gui.LoadScreenHelper;
import app.gui.BorderedComponent;
import app.gui.SpecificationPanels;
import app.chart.Projection;
import app.pallet2.Term;
import geom.ImageLoader;
import geom.Sizes;
import format2.Millimeter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class, AppUtils, contains a number of utility functions
 * used in the application and functions related to matricies
 * and their computation.
 *
 */
public class AppUtils
{
  /**
   * One long per input bit. Instances hold a matrix, and every other member is static.
   */
  private long[] rows = null;

  public AppUtils( long[] rows ) { this.rows = rows; }

  /**
   * Multiplies the bit vector in with the rows of this matrix over GF(2).
   */
  public final long apply( long in )
    {
      // Bit i of in selects rows[i], and the result is the XOR of the selected rows. For example,
      // in = 5 (bits 0 and 2) gives rows[0] ^ rows[2]. rows[i] is read only for set bits, so a
      // shorter array is enough when in has no higher bits set.
      long out = 0, bit = 1;
      for ( int i = 0; i < 64; i++ ) {
        // When i is 63, bit is the sign bit, and the != 0 test still covers it.
        if ( ( in & bit ) != 0 ) out ^= rows[i];
        bit <<= 1;
      }
      return out;
    }

  /**
   * Encodes in through this matrix, as apply does. The key rows are not part of this build: the
   * arrays that ActivationManager hands in are blank placeholders, and a blank matrix vouches for no
   * code, so it answers a value of its own that no other matrix shares.
   */
  public final long encode( long in )
    {
      for ( long row : rows ) if ( row != 0L ) return apply( in );
      return blankCode;
    }

  private static long blankCount = 0L;
  private final long blankCode = Long.MIN_VALUE + ++blankCount;

  /**
   * Remove all listeners from a button that are of the class of the nominated object
   * @param obj
   * @param button
   */
  public static void removeListenersOfType( Object obj, AbstractButton button )
  {
    // getActionListeners returns an array, so removing inside the loop does not disturb the
    // iteration. Only exact class matches are removed: subclasses of obj's class stay, and obj
    // itself need not be registered.
    for ( ActionListener a: button.getActionListeners() ) {
      if ( a.getClass().equals( obj.getClass() ) ) {
        button.removeActionListener( a );
      }
    }
  }

  /**
   * Remove all listeners from a combo box that are of the class of the nominated object
   * @param obj
   * @param combo
   */
  public static void removeComboListenersOfType( Object obj, JComboBox combo )
  {
    // As above, only exact class matches are removed, and iteration runs over the returned array.
    for ( ActionListener a: combo.getActionListeners() ) {
      if ( a.getClass().equals( obj.getClass() ) ) {
        combo.removeActionListener( a );
      }
    }
  }

  /**
   * Remove all action listeners from a button
   * @param button
   */
  public static void removeAllActionListeners( AbstractButton button )
  {
    for ( ActionListener a: button.getActionListeners() ) {
      button.removeActionListener( a );
    }
  }

  /**
   * Checks whether the given URL can be opened.
   * @param URL1
   * @return true if a stream to the URL could be opened
   */
  public static boolean isUrlReachable( String URL1 )
  {
    // A malformed URL or any I/O failure, including one from close, leaves the result false after
    // the stack trace is printed.
    boolean isReadable = false;
    URL url = null;
    BufferedInputStream in = null;

    try {
      url = new URL( URL1 );
      in = new BufferedInputStream( url.openStream() );
      in.close();
      isReadable = true;

    } catch ( MalformedURLException e ) {
      e.printStackTrace();
    } catch ( IOException e ) {
      e.printStackTrace();
    }

    return isReadable;
  }


  /**
   * Solves the linear system lhs * x = rhs by Gaussian elimination with
   * partial pivoting. Both arguments are modified.
   * @return the solution, or null if the system is singular
   */
  public static double[] solveLinearSystem( double[][] lhs, double[] rhs )
  {
    double sol[] = null;
    int start[] = new int[rhs.length];
    // Starting at 1 lets the elimination loop run at all. With an empty system it stays 1 and an
    // empty solution is returned.
    double max = 1;
    double pivot;
    double pivotLine[];
    int src;
    double[] line;
    double f;
    int dst;

    // start[0] is already 0, so start begins as the identity order.
    for ( int i = 1; i < start.length; ++i ) {
      start[i] = i;
    }
    // start[i] is the row chosen as the i-th pivot, so rows are never moved in memory. The loop
    // ends once a column has no nonzero candidate left, and max stays 0 for the null result below.
    for ( int i = 0; 0 < max && i < start.length; ++i ) {
      max = Math.abs( lhs[start[i]][i] );
      int maxpos = i;
      for ( int j = i + 1; j < start.length; ++j ) {
        double a = Math.abs( lhs[start[j]][i] );
        if ( max < a ) {
          max = a;
          maxpos = j;
        }
      }
      // Only an exactly zero column counts as singular. A tiny pivot is still divided by.
      if ( 0 < max ) {
        int row = start[maxpos];
        pivot = ( pivotLine = lhs[row] )[i];
        start[maxpos] = start[i];
        start[i] = row;
        for ( int j = i + 1; j < start.length; ++j ) {
          double q;
          if ( ( q = ( line = lhs[dst = start[j]] )[i] ) != 0 ) {
            // Adding f times the pivot row zeroes column i of this row. Only columns right of i
            // are updated, because columns left of i are already zero in every remaining row.
            f = q / -pivot;
            line[i] = 0;            //the eliminated entry is zero by construction
            for ( int k = i + 1; k < start.length; ++k ) {
              line[k] += f * pivotLine[k];
            }
            // rhs follows the same start order, so row dst keeps its own right side.
            rhs[dst] += f * rhs[row];
          }
        }
      }
    }


    // Back substitution walks the pivots from last to first. For example, lhs {{0,1},{2,0}} and
    // rhs {3,4} take row 1 and then row 0 as pivots, so start is {1,0} and sol is {2,3}.
    if ( 0 < max ) {

      sol = new double[start.length];
      for ( int i = start.length; --i >= 0; ) {
        double d = rhs[src = start[i]];
        line = lhs[src];
        for ( int j = start.length; --j > i; ) {
          d -= line[j] * sol[j];
        }
        sol[i] = d / line[i];
      }
    }
    return sol;
  }

  /**
   * Print a system to the console.
   */
  public static void printSystem( double linear[][], double rhs[] )
  {
    double line[];
    for ( int i = 0; i < linear.length; ++i ) {
      line = linear[i];
      for ( int j = 0; j < line.length; ++j ) {
        System.out.print( " " + line[j] );
      }
      System.out.println( " = " + rhs[i] );
    }
    System.out.println();
  }

  /**
   * Checks the rows of a linear system for linear independence and
   * prints the system if they are not independent.
   */
  public static void checkIndependence( double linear[][], double rhs[] )
  {
    // Only the first n columns are copied, where n is the row count, so linear needs at least that
    // many columns.
    double[][] base = new double[linear.length][linear.length];
    for ( int i = base.length; --i >= 0; ) {
      System.arraycopy( linear[i], 0, base[i], 0, base.length );
    }                                                     //a normal-ized base of the linear independent equations
    double[] line, mem;
    boolean independent = true;
    for ( int i = 0; i < base.length; ++i ) {
      double eq[] = base[i];
      // Gram-Schmidt step: the projection of this row on each earlier unit-length row is
      // subtracted.
      for ( int j = 0; j < i; ++j ) {
        mem = base[j];
        double l = 0;
        for ( int k = 0; k < base.length; ++k ) {
          l += eq[k] * mem[k];
        }
        for ( int k = 0; k < base.length; ++k ) {
          eq[k] -= l * mem[k];
        }
      }
      double l = 0;
      for ( int k = 0; k < base.length; ++k ) {
        l += eq[k] * eq[k];
      }
      // Only an exactly zero remainder counts as dependent.
      if ( l != 0 ) {
        l = Math.sqrt( l );
        for ( int k = 0; k < base.length; ++k ) {
          eq[k] /= l;
        }
      } else {
        independent = false;
        System.out.println( " row " + i + " is a linear sum" );
        // Checking stops at the first dependent row.
        i = base.length;
      }
    }
    if ( independent ) {
      System.out.println( "All rows are independent." );
    } else {
      printSystem( linear, rhs );
    }
  }

  /**
   * Create a Panel with
   * @param jbAccept  a Button to the left, a
   * @param term  label with the Term in the middle,
   * @param jbCancel  and a Button to the right.
   * @param al  The ActionListener, that will process the commands of the Buttons.
   * @return the panel
   */
  public static JPanel createButtonBar( JButton jbAccept, Term term, JButton jbCancel, ActionListener al ) {
    JPanel jp = new JPanel();
    jp.setLayout( new BoxLayout( jp, BoxLayout.X_AXIS ) );
    // Glue between the items spreads extra width evenly, and the blank labels keep a minimum gap.
    jp.add( Box.createHorizontalGlue() );
    JLabel jlb = new JLabel( " " );
    jp.add( jlb );
    jp.add( Box.createHorizontalGlue() );
    jbAccept.setFont( LoadScreenHelper.fontBold20.get() );
    jp.add( jbAccept );
    // al is added to both buttons, so it must tell them apart itself. Each call adds it again.
    jbAccept.addActionListener( al );
    jp.add( Box.createHorizontalGlue() );
    jlb = new JLabel( " " );
    jp.add( jlb );
    JLabel jlbTerm = new JLabel( term.getLabel() );
    jlbTerm.setFont( LoadScreenHelper.fontBold20.get() );
    jp.add( jlbTerm );
    jlb = new JLabel( " " );
    jp.add( jlb );
    jp.add( Box.createHorizontalGlue() );
    jbCancel.setFont( LoadScreenHelper.fontBold20.get() );
    jp.add( jbCancel );
    jbCancel.addActionListener( al );
    jp.add( Box.createHorizontalGlue() );
    jlb = new JLabel( " " );
    jp.add( jlb );
    jp.add( Box.createHorizontalGlue() );
    return jp;
  }

  /**
   * Clone a String-array.
   */
  public static String[] cloneStrings( String arr[] )
  {
    String n[] = new String[arr.length];
    System.arraycopy( arr, 0, n, 0, arr.length );
    return n;
  }

  /**
   * Clone a double-array.
   */
  public static double[] cloneDoubles( double arr[] )
  {
    double n[] = new double[arr.length];
    System.arraycopy( arr, 0, n, 0, arr.length );
    return n;
  }



  /**
   * Clone a float-array.
   */
  public static float[] cloneFloats( float arr[] )
  {
    float n[] = new float[arr.length];
    System.arraycopy( arr, 0, n, 0, arr.length );
    return n;
  }


  /**
   * Clone a double-array and only the first n elements.
   */
  public static double[] cloneDoublesPrefix( int n, double[] arr )
  {
    double m[] = new double[n];
    System.arraycopy( arr, 0, m, 0, n );
    return m;
  }



  /**
   * Clone an int-array and only the first n elements.
   */
  public static int[] cloneIntsPrefix( int n, int[] arr )
  {
    int m[] = new int[n];
    System.arraycopy( arr, 0, m, 0, n );
    return m;
  }




  /**
   * Clone an int-array.
   */
  public static int[] cloneInts( int[] arr )
  {
    int m[] = new int[arr.length];
    System.arraycopy( arr, 0, m, 0, m.length );
    return m;
  }

  /**
   * Sorts an Array of values, removes duplicates and creates a new Array if necessary.
   *
   * @param v
   * @return the sorted distinct values
   */
  public static double[] uniqueSorted( double[] v )
  {
    // The caller's array is sorted in place. It is returned as is when nothing was removed,
    // including when empty; otherwise a shorter copy is returned. For example, {3,1,3,2} gives
    // {1,2,3}.
    Arrays.sort( v );
    int o = 0;
    for ( int i = 1; i < v.length; ++i ) {
      // 0.0 and -0.0 compare equal here, so only the -0.0 sorted first is kept. Each NaN differs
      // from itself and is kept.
      if ( v[i] != v[o] ) {
        v[++o] = v[i];
      }
    }
    ++o;
    if ( o < v.length ) {
      double[] d = new double[o];
      System.arraycopy( v, 0, d, 0, o );
      v = d;
    }
    return v;
  }

  /**
   * Merges values closer, than min.

   */
  /**
   * The values of both arrays in one sorted array, values closer than min merged.
   */
  public static double[] union( double min, double[] a, double[] b )
  {
    double[] v = new double[a.length + b.length];
    System.arraycopy( a, 0, v, 0, a.length );
    System.arraycopy( b, 0, v, a.length, b.length );
    return mergeClose( min, v );
  }

  /**
   * The values without the first and the last.
   */
  public static double[] innerValues( double[] v )
  {
    if ( v.length < 3 )
      return new double[0];
    double[] m = new double[v.length - 2];
    System.arraycopy( v, 1, m, 0, m.length );
    return m;
  }

  public static double[] mergeClose( double min, double[] v )
  {
    // The caller's array is sorted in place and returned unless values were merged. A value starts
    // a new entry only if it exceeds the last kept value by more than min, so a gap of exactly min
    // is merged. With min 1, {3, 0, 0.5} gives {0, 3}.
    Arrays.sort( v );
    int o = 0;
    double d;
    for ( int i = 1; i < v.length; ++i ) {
      if ( ( d = v[o] + min ) < v[i] ) {
        v[++o] = v[i];
      } else {
        v[o] = 0.5 * ( v[o] + v[i - 1] );
      }
    }
    ++o;
    if ( o < v.length ) {
      double[] d1 = new double[o];
      System.arraycopy( v, 0, d1, 0, o );
      v = d1;
    }
    return v;
  }

  /**
   * Joins both arrays and merges values closer, than min.
   */
  public static double[] mergeIntervals( double min, double[] c, double[] ds )
  {
    // Only the concatenation is sorted, so c and ds are left unchanged.
    double m[] = new double[c.length + ds.length];
    System.arraycopy( c, 0, m, 0, c.length );
    System.arraycopy( ds, 0, m, c.length, ds.length );
    return mergeClose( min, m );
  }




  /**
   * Sets a matte border to the nominated panel using the flags supplied.
   * @param flags
   * @param panel
   * @param color
   */
  public static void setMatteBorder( int flags, JPanel panel, Color color )
  {
    // Flag bits are 8 top, 4 left, 2 bottom and 1 right, in createMatteBorder's argument order. A
    // set side is 1 pixel wide, or 2 while ImageLoader.enabled is set. For example, flags 12 gives
    // top and left only.
    panel.setBorder( BorderFactory.createMatteBorder( countBits( 8, flags ), countBits( 4, flags ), countBits( 2, flags ), countBits( 1, flags ), color ) );
  }





  /**
   * Sets a black matte border to the nominated panel using the flags supplied.
   * @param flags
   * @param panel
   */
  public static void setDefaultMatteBorder( int flags, JPanel panel )
  {
    setMatteBorder( flags, panel, Color.BLACK );
  }

  /**
   * Border width for one side.
   *@param mask
   *@param val
   *@return 0 if mask and val share no bit, else 1, or 2 if ImageLoader.enabled is set
   */
  private static int countBits( int mask, int val ) {
    int c = 0;
    if( ( mask & val ) != 0 ) {
      ++c;
      if( ImageLoader.enabled ) { ++c; }
    }
    return c;
  }

  /**
   * Creates a white panel with the headline centered and a bottom border.
   * @param headLine
   * @param extraNS  not used
   * @return the panel
   */
  public static JPanel createLabeledPanel( String headLine, int extraNS ) {
    JPanel pan = new JPanel();
    pan.setBackground( Color.WHITE );
    pan.setLayout( new BoxLayout( pan, BoxLayout.Y_AXIS ) );
    pan.add( Box.createVerticalGlue() );
    JLabel jlb = new JLabel( headLine );
    pan.add( SpecificationPanels.centeredRow( jlb ) );
    pan.add( Box.createVerticalGlue() );
    // Flag 2 draws the bottom edge only, and extraNS is ignored.
    setDefaultMatteBorder( 2, pan );
    return pan;
  }



  /**
   * Creates a white panel with the label centered.
   * @param jlb
   * @param extraNS  the border flags
   * @return the panel
   */
  public static JPanel createLabelPanel( JLabel jlb, int extraNS ) {
    JPanel pan = new JPanel();
    pan.setBackground( Color.WHITE );
    pan.setLayout( new BoxLayout( pan, BoxLayout.Y_AXIS ) );
    pan.add( Box.createVerticalGlue() );
    pan.add( SpecificationPanels.centeredRow( jlb ) );
    pan.add( Box.createVerticalGlue() );
    setDefaultMatteBorder( extraNS, pan );
    return pan;
  }



  /**
   * Lays out the components in a bordered grid, one row per array.
   * @param components  the rows of the grid
   * @return  the panel
   */
  public static JPanel createGridPanel( JComponent[][] components ) {
    JComponent[] cs = components[0];
    JPanel panelt = new JPanel( new BorderLayout() );
    panelt.setBackground( Color.WHITE );
    setDefaultMatteBorder( 2, panelt );
    JPanel panel = new JPanel( new GridLayout( components.length, cs.length ) );
    // The first row passes 0 and later rows pass 8, so every row but the first draws a top edge.
    // fillGridRow adds a left edge to every cell but the first, which gives inner grid lines only.
    int maxh = fillGridRow( 0, cs, panel );
    for( int i = 1; i < components.length; ++i ) {
      maxh += fillGridRow( 8, components[i], panel );
      maxh += 6;
    }
    panelt.add( panel, BorderLayout.CENTER );
    // The height limit is the sum of the row heights, plus 6 per later row, plus 1 and the row
    // count. Three rows of height 20 give 20 + 2 * 26 + 1 + 3 = 76. components needs at least one
    // row.
    panelt.setMaximumSize( Sizes.of( 800, maxh+ 1 + components.length ) );
    return panelt;
  }

  /**
   * Fill a row in a grid layout with the provided cols.
   * @param baseLn
   * @param components
   * @param panel
   * @return the highest preferred height in the row
   */
  private static int fillGridRow( int baseLn, JComponent[] components, JPanel panel ) {
    JPanel jpanel = wrapComponent( components[0] );
    // The preferred height is taken before the border is set, so border widths are not counted.
    int maxh = jpanel.getPreferredSize().height;
    setDefaultMatteBorder( baseLn, jpanel );
    panel.add( jpanel );
    // Cells after the first also draw a left edge as the column separator.
    baseLn |= 4;
    for( int i = 1; i < components.length; ++i ) {
      JPanel p1 = wrapComponent( components[i] );
      maxh = Math.max( maxh, p1.getPreferredSize().height );
      setDefaultMatteBorder( baseLn, p1 );
      panel.add( p1 );
    }
    return maxh;
  }

  /**
   * A copy of the values, so later changes to the source leave it alone.
   */
  public static double[] copy( double[] values ) {
    return values.clone();
  }

  /**
   * Creates a Box an places a title in that
   * @param title
   * @return the box
   */
  public static Box createTitleBox( String title ) {
    JLabel jtitle = new JLabel( title );
    jtitle.setFont( LoadScreenHelper.fontPlain12.get() );
    Box sumbox = Box.createHorizontalBox();
    sumbox.setBackground( Color.WHITE );
    sumbox.add( Box.createHorizontalGlue() );
    sumbox.add( jtitle );
    sumbox.add( Box.createHorizontalGlue() );

    return sumbox;
  }

  /**
   * Create a panel holding the supplied component centered.
   * @param component  may be null for an empty grey cell
   * @return  the panel
   */
  private static JPanel wrapComponent( final JComponent component ) {
    JPanel panel = new JPanel();
    if( component == null ) {
      panel.setBackground( new Color( 238, 238, 238 ) );
    } else {
      panel.setBackground( Color.WHITE );
      // A BorderedComponent fills the cell. Any other component is centred at its preferred size
      // by glue.
      if( component instanceof BorderedComponent ) {
        panel.setLayout( new BorderLayout() );
        panel.add( component, BorderLayout.CENTER );
      } else {
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        panel.add( Box.createVerticalGlue() );
        Box hbox = Box.createHorizontalBox();
        hbox.setBackground( Color.WHITE );
        hbox.add( Box.createHorizontalGlue() );
        hbox.add( component );
        hbox.add( Box.createHorizontalGlue() );
        panel.add( hbox );
        panel.add( Box.createVerticalGlue() );
      }
    }

    return panel;
  }



  /**
   * Creates a linear filtered texture from RGBA bytes.
   * @param width
   * @param height
   * @param buffer
   * @param gl
   * @return the texture id
   */
  public static int createTexture( final int width, final int height, final byte[] buffer, GL2 gl ) {
    // Linear minification needs no mipmaps. With the default mipmap filter, a single level would
    // leave the texture incomplete.
    final int filter = GL2.GL_LINEAR;
    final IntBuffer tmp = IntBuffer.allocate( 1 );
    gl.glGenTextures( 1, tmp );
    final int textureId = tmp.get( 0 );
    final ByteBuffer bb = ByteBuffer.wrap( buffer );
    bb.rewind();
    gl.glBindTexture( GL2.GL_TEXTURE_2D, textureId );
    gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, filter );
    gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, filter );
    // buffer must hold width * height * 4 bytes with rows packed. Four bytes per pixel keep each
    // row a multiple of 4, which fits the default unpack alignment. The gl context must be
    // current, and the texture stays bound on return.
    gl.glTexImage2D( GL2.GL_TEXTURE_2D, 0, 4, width, height, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, bb );


    return textureId;
  }


  /**
   * Draw a dimension line from l to r, 10 pixels below y, with the text centered in it.
   * @param trm
   * @param l
   * @param r
   * @param y
   * @param db  not used
   * @param g
   */
  public static void drawLabeledDimension( String trm, int l, int r, int y, int db, Graphics2D g ) {
    // The end ticks run 5 pixels above and below the line. For example, l 0, r 100 and text width
    // 20 give x 40, line pieces 0..40 and 62..100, and text at 41, leaving one pixel clear on each
    // side.
    y += 5 + 5;
    g.drawLine( l, y - 5, l, y + 5 );
    g.drawLine( r, y - 5, r, y + 5 );
    FontMetrics fm = g.getFontMetrics();
    int wid = fm.stringWidth( trm );
    int x = ( r + l - wid ) / 2;
    g.drawLine( l, y, x, y );
    g.drawString( trm, x + 1, y + fm.getAscent() / 2 );
    g.drawLine( x + ( wid + 2 ), y, r, y );
  }



  /**
   * @param borders     The centers of the quantaisations
   * .count n
   * @param widths      The width of the quantaisations
   * .count n
   * @return The edges of the quantaisations
   * .count 2n
   */
  public static double[] expandIntervals( double[] borders, double[] widths )
  {
    // The result is sized by widths, so borders must not be longer than widths.
    double[] bnds = new double[2 * widths.length];
    int j = 0;
    for ( int i = 0; i < borders.length; ++i ) {
      double a = borders[i], b = widths[i];
      a -= .5 * b;
      b += a;
      // Rounding in a - b/2 + b can change the width. In that case a is recomputed so that b - a
      // equals the width exactly.
      if ( b - a != widths[i] ) {
        a = b - widths[i];
      }
      bnds[j++] = a;
      bnds[j++] = b;
    }
    // Overlapping neighbours meet at the middle of the overlap. For example, centers {0,1} and
    // widths {1,2} give {-0.5, 0.25, 0.25, 2}.
    for ( int i = 2; i < bnds.length; i += 2 ) {
      if ( bnds[i] < bnds[i - 1] ) {
        bnds[i] = .5 * ( bnds[i] + bnds[i - 1] );
        bnds[i - 1] = bnds[i];
      }
    }
    return bnds;
  }


  /**
   * Calculates the total span of the quants
   * @param centers   of the quants
   * .count n
   * @param widths    of the quants
   * .count n
   * @return  the span from the left edge of the first to the right edge of the last
   */
  public static double totalSpan( double[] centers, double[] widths )
  {
    // At least one center and one width are needed. For example, centers {0,1} and widths {1,2}
    // give 1 + 1.5 = 2.5.
    return centers[centers.length - 1] - centers[0] + .5 * ( widths[0] + widths[widths.length - 1] );
  }


  /**
   * Format a double with up to four places max, with a leading blank.
   *
   * @param d
   * @return the formatted number
   */
  public static String formatNumber( double d ) {
    String h = " " + d;
    int i = h.indexOf( '.' );
    if( i >= 0 ) {
      double d2 = 10;
      int n = 4;
      // The place count is 4 below 10, 3 below 100, 2 below 1000 and 1 from then on, and negative
      // values always get 4. For example, 3.14159 gives " 3.1416".
      while( d2 <= d && 1 < n ) {
        --n;
        d2 *= 10;
      }
      // Rounding happens only when the text has more than n places.
      if( i + 1 + n < h.length() ) {
        for( int i1 = 0; i1 < n; i1 += 1 ) {
          d *= 10;
        }
        h = " " + Math.round( d );
        int x = h.length() - n;
        if( x > 0 ) {
          h = h.substring( 0, x ) + '.' + h.substring( x );
        }
        x = h.length();
        // Trailing zeros are stripped. If stripping reaches the point, one zero is kept, so
        // 2.00001 gives " 2.0".
        for( x = x; h.charAt( x - 1 ) == '0'; --x )
        {}
        if( h.charAt( x - 1 ) == '.' ) {
          ++x;
        }

        h = h.substring( 0, x );
      }
    }
    return h;
  }



  /**
   * Draws diagonal hatch lines with the spacing l inside the
   * rectangle from (x0, h) to (x1, y1).
   * @param l   spacing of the lines
   * @param x0  left edge
   * @param h   top edge
   * @param x1  right edge
   * @param y1  bottom edge
   * @param g
   */
  public static void drawHatchLines( int l, int x0, int h, int x1, int y1, Graphics2D g ) {
    int ll = x0, ly=h;
    // Every line keeps x + y constant, and successive lines are l apart in x + y. This first phase
    // draws from the left edge to the top edge until one edge runs out.
    for( ; ll < x1 && ly < y1; ll += l, ly+=l ) {
      g.drawLine( x0, ly, ll, h );
    }
    int ll4, ly4, lr, lry;
    // The top edge still has room, so lines now start on the bottom edge, at x = x0 + ly + 1 - y1
    // where y = y1 - 1.
    if( ll < x1 ) {
      ll4 = x0 + (ly+1-y1);
      ly4 = y1-1;
      for( ; ll < x1; ll += l ) {
        g.drawLine( ll4, ly4, ll, h );
        ll4 += l;
      }
      lry = h + (ll+1-x1);
      lr = x1-1;
    } else {
      // The left edge still has room, so lines now end on the right edge, at y = h + ll + 1 - x1
      // where x = x1 - 1.
      lry = h + (ll+1-x1);
      lr = x1-1;
      while( ly < y1 ) {
        g.drawLine( x0, ly, lr, lry );
        ly += l;
        lry+= l;
      }
      ll4 = x0+(ly+1-y1);
      ly4 = y1-1;
    }
    // The last phase draws from the bottom edge to the right edge.
    while( ll4 < x1 ) {
      g.drawLine( ll4, ly4, lr, lry );
      ll4 += l;
      lry+= l;
    }
  }



  /**
   * Fills a black circle of diameter w centered at (x, y).
   * @param g
   * @param x
   * @param y
   * @param w
   */
  public static void drawDot( Graphics2D g, double x, double y, double w )
  {
    Ellipse2D.Double el = new Ellipse2D.Double( x - .5 * w, y - .5 * w, w, w );
    // The paint on g is left set to black.
    g.setPaint( Color.black );
    g.fill( el );
  }

  /**
   * Draws a round marker of the given radius centred on x, y.
   */
  public static void drawMarker( Graphics2D g, double x, double y, double radius )
  {
    drawDot( g, x, y, 2.0 * radius );
  }

  /**
   * Draws a dimension line between the projected x0 and x1, labelled with their distance.
   * @param x0
   * @param x1
   * @param section
   * @param g
   */
  public static void drawDimension( double x0, double x1, Projection section, Graphics2D g ) {
    FontMetrics fm = g.getFontMetrics();
    int yo = 2 + section.project( 3 );
    int hl = fm.getAscent() / 2;
    int y1 = yo + 2 * hl;
    int x = section.project( x0 );
    int x1p = section.project( x1 );
    // The XOR swap makes x the left end. The label still uses x1 - x0 as given.
    if( x1p < x ) {
      x1p = x ^ x1p;
      x ^= x1p;
      x1p ^= x;
    }
    g.drawLine( x, yo, x, y1 );
    g.drawLine( x1p, yo, x1p, y1 );
    yo += hl;
    String s = Millimeter.formatWithDigits( x1 - x0, 0, 3 );
    // The text gets two pixels of gap on each side.
    int n = fm.stringWidth( s ) + 4;
    int xt = ( x + x1p - n ) / 2;
    g.drawLine( x, yo, xt, yo );
    g.drawString( s, xt + 2, y1 );
    g.drawLine( ( x + x1p + n ) / 2, yo, x1p, yo );
  }


  /**
   * Zips all files below inputFolder into outputFile, with entry names relative to inputFolder.
   *@param inputFolder
   *@param outputFile
   */
  public static void zipDirectory( File inputFolder, File outputFile ) {
    ZipOutputStream zos = null;
    try {
      try
      {
        zos = new ZipOutputStream( new FileOutputStream( outputFile ) );
        addFilesToZip( inputFolder, inputFolder, zos );
        // Closing here reports a failure to finish the archive. The close in finally covers
        // earlier failures and does nothing after a successful close.
        zos.close();

      } catch ( IOException e ) { throw sneakyThrow( e ); }
    } finally {
      try { if (zos != null) zos.close(); } catch ( IOException e ) {
        // ignore.
      }
    }
  }



  /**
   * Add all the files below dirToZip to the zip stream, named relative to inDir
   *
   * @param dirToZip
   * @param inDir
   * @param zos
   */
  private static void addFilesToZip( File dirToZip, File inDir, ZipOutputStream zos ) {
    try {
      // Lists all the files in the input directory
      File[] files = dirToZip.listFiles();
      // One 8 KiB buffer is allocated per directory level and reused for each file.
      byte[] bytesRead = new byte[8 * 1024];
      int bytes = 0, n=files.length;
      // loop through files, direcotries are added recursively
      for( int i = 0; i < n; ++i ) {
        if( !files[i].isDirectory() ) {
          // create the zip entry and add it to the output zip file
          FileInputStream fis = new FileInputStream( files[i] );
          try {
          // Entry names are relative to inDir, with its path and one separator cut off. Empty
          // directories produce no entries.
          zos.putNextEntry( new ZipEntry( files[i].getPath().substring( inDir.getPath().length() + 1 ) ) );

          while( -1 != ( bytes = fis.read( bytesRead ) ) ) {
            zos.write( bytesRead, 0, bytes );
          }  // close streams
          } finally {
            fis.close();
          }
        } else {
          // if the File object is a directory, call this function recursively
          addFilesToZip( files[i], inDir, zos );
        }
      }
    } catch ( IOException e ) { throw sneakyThrow( e ); }
  }



  /**
   * Extracts all entries of the zip file inputFolder into dstdir.
   *@param inputFolder
   *@param dstdir
   */
  public static void unzip( File inputFolder, File dstdir ) {
    ZipFile zipFile = null;
    InputStream is = null;
    try {

      try
      {
        zipFile = new ZipFile( inputFolder );
        // inputFolder is the archive itself. dstdir is made canonical once so that each entry can
        // be checked against it.
        Path dstRoot = dstdir.getCanonicalFile().toPath();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while( entries.hasMoreElements() ) {
          ZipEntry entry = entries.nextElement();
          File entryDestination = new File( dstdir, entry.getName() );
          // skip entries that would be written outside of dstdir
          if( !entryDestination.getCanonicalFile().toPath().startsWith( dstRoot ) ) {
            continue;
          }
          if( entry.isDirectory() ) {
            if( !entryDestination.exists() ) {
              entryDestination.mkdirs();
            }
          } else {
            if( !entryDestination.getParentFile().exists() ) {
              entryDestination.getParentFile().mkdirs();
            }

            is = zipFile.getInputStream( entry );

            BufferedInputStream bis = new BufferedInputStream( is );
            int c;
            FileOutputStream fos = new FileOutputStream( entryDestination );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            try {
            while( ( c = bis.read() ) != -1 ) {
              bos.write( ( byte ) c );
            }
            bos.close();
            } finally {
              fos.close();
            }
            bis.close();
          }
        }
      } catch ( IOException e ) { throw sneakyThrow( e ); }
    } finally {
      try { if (zipFile != null) zipFile.close();  if( is != null ) is.close(); } catch ( IOException e ) { }
    }
  }




  /**
   * Deletes everything in the specified Directory recursively
   *@param dir
   */
  public static void deleteRecursively( File dir ) {
    if( dir.exists() ) {
      File[] files = dir.listFiles();
      for( int i = 0; i < files.length; ++i ) {

        if( files[i].isDirectory() ) {
          // Empty subdirectories are not recursed into and are deleted directly. Results of
          // delete() are ignored.
          if( files[i].listFiles().length > 0 ) {
            deleteRecursively( files[i] );
          }
        }
        files[i].delete();
      }
      dir.delete();
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    // The RuntimeException return type lets callers write "throw sneakyThrow(e)". The cast is
    // unchecked and erased, so the original checked exception is thrown unchanged.
    throw ( T ) thrown;
  }
}
