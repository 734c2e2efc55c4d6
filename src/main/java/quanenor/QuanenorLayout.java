package quanenor;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.license.AppUtils;
import app.pallet2.MessageTemplate;
import app.pallet2.Term;
import app.pallet2.TextPiece;
import app.pallet2.WidgetFactory;
import format2.Millimeter;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * widths and centers are parallel arrays with one entry per piece, and edges holds the left then
 * the right edge of each piece in piece order; all three are measured from the start of this part,
 * not from the frame start.
 */
public final class QuanenorLayout
{

/****************************************************************************/

  /**  A check box to control the "Allow Asymmetry" layout option. */

  public static Term allowAsymmetryLabel =
    Term.create( "Allow Asymmetry",
    "Check box label that lets Best Pallet design asymetric pallets." );

  /**  The butting check box shared by all center parts. */

  private static JCheckBox centerButtedBox = CheckBoxFactory.createCheckBox( );

  /**  The selected asymmetry check box shared by all end parts. */

  private static JCheckBox checkedCheckBox = CheckBoxFactory.createCheckBox( );

  /**
   * Preselects the asymmetry box that end parts receive, so while it stays selected
   * getNeighborIndices reports no mirror index inside an end part and validateDrop does not block
   * an end part's middle piece for symmetry; mirroring between the two ends is done by mirror()
   * instead.
   */
  static
  {

    checkedCheckBox.setSelected( true );

  }

  /**
   * When true, layoutAll keeps the current outer margins instead of spreading the pieces from the
   * ends, resizePieces preserves those margins when it inserts pieces, and validateDrop lets the
   * first and last pieces be dragged under equal spacing; setSymmetric sets it to the opposite of
   * its argument.
   */
  public boolean asymmetric = false;

  /**
   * Unchecked means mirrored editing: getNeighborIndices pairs piece i with piece n-1-i.
   * createChildren and setChildren replace this reference in the end parts, and setChildren gives
   * the center part this same box.
   */
  public JCheckBox allowAsymmetry =
    WidgetFactory.createCheckBox( allowAsymmetryLabel );

  public Millimeter unitFormat;

/**  A check box to request equal spacing for the pallet pieces of this part. */

  public static Term equalSpacingLabel =
    Term.create( "Equal Spacing",
    "For check boxes that specifies if a group of pallet parts must be" +
    " equally spaced." );

  /**
   * Shared by reference: createChildren and setChildren hand this same box to the child parts, so
   * one selection turns equal spacing on for the whole pallet.
   */
  public JCheckBox equalSpacingBox = WidgetFactory.createCheckBox(
    equalSpacingLabel );

/**  A check box to request butted ends for the pallet pieces in this part. */

  public static Term endBoardsButtedLabel =
    Term.create( "End Boards Butted",
    "Label for check boxes that specify butting condition of deckboards." );

  /**
   * While selected, the two outermost pieces at each end form a butted pair that
   * getNeighborIndices treats as one group; the end parts share this box, while the center part
   * gets the separate shared centerButtedBox.
   */
  public JCheckBox endBoardsButtedBox = WidgetFactory.createCheckBox(
    endBoardsButtedLabel );
  
  /**
   * Both model references stay null until bind; notifyChanged and copyFrom skip a model that is
   * null, and the position model receives frame positions, with leadingOffset added.
   */
  private DoubleArrayModel positionModel = null;
  private DoubleArrayModel widthModel = null;

  /**
   * Told the new piece count on each notifyChanged and copyFrom once bind has set it.
   */
  private CountListener countListener = null;

  /**
   * Piece centers relative to the start of this part; adding leadingOffset gives a frame position,
   * as getCentersAbsolute does.
   */
  private double[ ] centers = new double[0];
  /**
   * Piece widths, parallel to centers; getWidths hands out this array itself.
   */
  private double[ ] widths = new double[0];
  /**
   * Derived (left, right) pairs per piece; a method that assigns widths or centers must call
   * recomputeEdges, directly or through notifyChanged, before edges are read again. dragBoundary
   * and validatePlacement write edges directly and then derive centers or recompute.
   */
  private double[ ] edges = new double[0];

  /**
   * Space available for pieces; getTotalLength adds both offsets back. Example: a total of 1200
   * with offsets 50 and 30 leaves a length of 1120.
   */
  private double length = 0.0;    // without the offsets
  /**
   * Set only on the low end child; a single piece or butted pair of that part is pinned at 0
   * instead of at the length.
   */
  private boolean anchorsLeft = false;
  /**
   * Marks the two end children, so layoutAll uses relayoutSelf and resizeTo removes pieces through
   * resizeFromPolicy.
   */
  private boolean isEndPart = false;

  /**
   * The child parts exist only when notches split the pallet; a non-null leftPart is the test the
   * split branches use, and they then rely on centerPart and rightPart being set as well.
   */
  public QuanenorLayout leftPart = null;    // for lower pallet end
  private QuanenorLayout centerPart = null;
  private QuanenorLayout rightPart = null;    //for upper pallet end

  /**  The offset to be added to all pallet part edges and centers.
  *    The value is typically zero.
  */

  public double leadingOffset = 0.0;
  /**
   * Space after the length, set together with leadingOffset by restoreBase,
   * setFromEdgesAndOffsets, copyFrom and rebalanceEdges, and folded into the length by
   * commitOffsets.
   */
  private double trailingOffset = 0.0;

  /**  A phrase for identifying the lower end of a pallet.  */

  public static Term palletEndLabel =
    Term.create( "pallet end",
    "Aid for describing issues when adjusting location of pallet pieces." );

  /**  Aid for describing issues when adjusting location of pallet pieces.  */

  public static Term palletSideLabel =
    Term.create( "pallet side",
    "Aid for describing issues when adjusting location of pallet pieces." );

  /**  Aid for describing issues when adjusting location of pallet pieces.  */

  public static Term notchSideLabel =
    Term.create( "notch side",
    "Aid for describing issues when adjusting location of pallet pieces." );

  /**
   * Default text for quanenorName, the piece name inserted into blocked-move messages.
   */
  private static Term quanenorLabel =
    Term.create( "quanenor", "Message aid for describing a single quanenor." );

  /**
   * Display names that validatePlacement inserts into its messages; they are public, so a caller
   * can replace them.
   */
  public String lowEndName, highEndName, quanenorName;

  /**
   * Receives a full copy of this layout through copyFrom near the end of each notifyChanged.
   */
  public QuanenorLayout parentLayout = null;

  /**
   * Chooses the refresh run at the end of notifyChanged: 1 relays the component boards, 2 redraws
   * them, 3 refreshes the analysis settings, and any other value runs nothing.
   */
  private int postAction = 0;

/**  A collection of phrases and sentences that appear in warning messages.  */

  private static TextPiece[ ] dragBlockedPieces =
  {
    new TextPiece( 0, 1, "prevents changing the" ),
    new TextPiece( "location of" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * validateDrop fills the inserts with the blocking reason, then the excluded label, then the
   * not-allowed label.
   */
  private static MessageTemplate dragBlockedMessage = MessageTemplate.create(
    dragBlockedPieces,
    "Start insert is either Symmetry or Equal spacing.\nMiddle insert is either vertical or horizontal.\nEnd insert describes the pallet piece being dragged using a mouse." );

  /**
   * The reason validateDrop gives when the middle piece of a mirrored odd count is dragged.
   */
  private static Term symmetryLabel =
    Term.create( "Symmetry",
    "A condition that block dragging the location of a pallet piece." );

  private static TextPiece[ ] centerWidthPieces =
  {
    new TextPiece( 0, "There is not enough room in the center for a board of width" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * Shown by transferPiece with the formatted width when the center's free space is smaller than
   * the piece.
   */
  private static MessageTemplate centerWidthMessage = MessageTemplate.create(
    centerWidthPieces,
    "Insert is the user specified board width which is too large for the space available in the pallet center." );

  /**
   * Shown by moveCenterFirstToLeftEnd when the low end cannot take the center's first piece.
   */
  private static MessageTemplate lowEndRoomMessage = MessageTemplate.create(
    "There is not enough room to insert a", "board in the low pallet end.",
    "Insert is the user specified board width which is too large for the space available outside of the notches in a partial 4-way" );

  /**
   * Shown by moveCenterLastToRight when the high end cannot take the center's last piece.
   */
  private static MessageTemplate highEndRoomMessage = MessageTemplate.create(
    "There is not enough room to insert a", "board in the high pallet end.",
    "Insert is the user specified board width which is too large for the space available outside of the notches in a partial 4-way" );

  private static final TextPiece[ ] endWidthPieces =
  {
    new TextPiece( 0, "There is not enough room in an end for a board of width" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * Shown by moveCenterFirstToEnds when the low end refuses the center's first piece.
   */
  private static MessageTemplate endWidthMessage = MessageTemplate.create(
    endWidthPieces,
    "Insert is a requested value for a new width of a bottom quanenor\nthat is placed in the area outside of the stringer notches." );

  /**
   * Title of each yes/no question asked through askConfirm.
   */
  private static Term notchDragTitle =
    Term.create( "Checking drag across notch",
    "Title for question pop-up when bottom deckboad is dragged into a notch." );

  /**
   * Questions asked by resolveDrag; the singular forms cover one piece moving, the plural forms a
   * mirrored pair.
   */
  private static Term sendToCenterQuestion =
    Term.create( "Do you want to send quanenor to center?",
    "Question text when bottom quanenor has been dragged from a pallet end into a notch area." );

  private static Term sendToCentersQuestion =
    Term.create( "Do you want to send deckboards to center?",
    "Question text when bottom quanenor has been dragged from a pallet end into a notch area." );

  private static Term sendToEndQuestion =
    Term.create( "Do you want to send quanenor to pallet end?",
    "Question text when bottom quanenor has been dragged from the center into a notch area." );

  private static Term sendToEndsQuestion =
    Term.create( "Do you want to send deckboards to pallet end?",
    "Question text when bottom quanenor has been dragged from the center into a notch area." );

  private static Term sendToHighEndQuestion =
    Term.create( "Do you want to send quanenor to high pallet end?",
    "Question text when bottom quanenor has been dragged from the center into a notch area." );

  private static Term sendToLowEndQuestion =
    Term.create( "Do you want to send quanenor to low pallet end?",
    "Question text when bottom quanenor has been dragged from the center into a notch area." );

  /**
   * resolveDrag shows this when the dragged piece matches none of its transfer cases.
   */
  private static Term manualPlacementBlocked =
    Term.create( "Manual board placement is blocked by equal spaced setting",
    "Provides reason that deckboards can not be dragged" );

  /**
   * dragBoundary shows this after it pulls a piece back so that each end keeps one.
   */
  private static Term excludeEndWarning =
    Term.create( "At least one quanenor is required in each pallet end.",
    "Warning message at attempt to exclude deckboards outside of notches." );

  private static final TextPiece[ ] centerAcceptPieces =
  {
    new TextPiece( 0, "The pallet center can not accept an additional quanenor of width" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * Used by moveRightEndPairToCenter and dragBoundary when the center has no room for the piece.
   */
  private static MessageTemplate centerAcceptMessage = MessageTemplate.create(
    centerAcceptPieces, "Insert provides user entered quanenor width." );

  private static final TextPiece[ ] lowEndWidthPieces =
  {
    new TextPiece( 0, "The low pallet end can not accept an additional quanenor of width" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * dragBoundary warnings when a piece lying in a notch cannot be packed into the low or the high
   * end.
   */
  private static MessageTemplate lowEndWidthMessage = MessageTemplate.create(
    lowEndWidthPieces, "Insert provides user entered quanenor width." );

  private static final TextPiece[ ] highEndWidthPieces =
  {
    new TextPiece( 0, "The high pallet end can not accept an additional quanenor of width" ),
    new TextPiece( 1, 2, null )
  };

  private static MessageTemplate highEndWidthMessage = MessageTemplate.create(
    highEndWidthPieces, "Insert provides user entered quanenor width." );

  private static TextPiece[ ] notchWidthPieces =
  {
    new TextPiece( 0, "Quanenor of width" ),
    new TextPiece( "will not fit in center with width" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * Two inserts: the piece width and the current center span between the notches.
   */
  private static MessageTemplate notchWidthMessage = MessageTemplate.create(
    notchWidthPieces,
    "First insert is requested quanenor width.\nSecond insert if current spacing between stringer notches.\nWarning when notch increase conficts with current center board." );

  /**
   * Completes the messages returned by validateLeftEdge and validateRightEdge.
   */
  private static Term wingLengthPreventedLabel =
    Term.create( "is prevented by other wing length and stringer widths.",
    "Follows statement indicated wing length change." );

  private static Term wingUnsupportedLabel =
    Term.create( "is not supported with current pallet and stringer widths.",
    "Follows statement indicated wing length change." );

  private static final TextPiece[ ] blockedPieces =
  {
    new TextPiece( 1, "is blocked by" ),
    new TextPiece( "at" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * validatePlacement inserts the piece name and the formatted left edge of the neighbor in the
   * way.
   */
  private static MessageTemplate blockedMessage = MessageTemplate.create(
    blockedPieces,
    "Comes after a description of a pallet change.\nFirst insert is the name of a pallet part.\nLast insert is the location of first insert." );

  private static final TextPiece[ ] blockedPartPieces =
  {
    new TextPiece( 1, "is blocked by" ),
    new TextPiece( 1, 2, null )
  };

  /**
   * validatePlacement inserts lowEndName or highEndName when the end of the part blocks the move.
   */
  private static MessageTemplate blockedPartMessage = MessageTemplate.create(
    blockedPartPieces,
    "Comes after a description of a failed pallet change.\nFirst insert is the name of a pallet component.\nSecond insert is a location value to identify the component." );

  /**
   * validatePlacement returns one of these when a move would leave a piece in a notch.
   */
  private static Term lowNotchLabel =
    Term.create( "would place a quanenor in the low side notch",
    "Text will follow description of pallet change." );

  private static Term highNotchLabel =
    Term.create( "would place a quanenor in the high side notch",
    "Text will follow description of pallet change." );

  /**
   * validateWidth appends a period to these and returns them as the reason a widening fails.
   */
  private static Term sideConstraintLabel =
    Term.create( "side constraints",
    "Provides a reason why a quanenor change is being blocked." );

  private static Term openSpaceLabel =
    Term.create( "lack of open space",
    "Provides a reason why change to quanenor width is being blocked." );

/****************************************************************************/

  public QuanenorLayout( )
  {

    // Both end names start as the same phrase.
    lowEndName = palletEndLabel.getLabel( );    // shared display strings
    highEndName = palletEndLabel.getLabel( );
    quanenorName = quanenorLabel.getLabel( );

  }

/****************************************************************************/

  public QuanenorLayout( int action )
  {

    // Runs the default constructor first so the display names are set.
    this( );

    // A nonzero value makes notifyChanged also refresh other views.
    postAction = action;

  }

/****************************************************************************/

  public final void setLength( double newLength )
  {

    // Only the field changes: pieces, edges and children keep their values and nothing is
    // notified.
    length = newLength;

  }

/****************************************************************************/

  public final void restoreBase( double total, double[ ] offsets )
  {

    // offsets holds the leading then the trailing offset, and the length is what remains of the
    // total. Example: total 1200 with offsets 50 and 30 gives 1120.
    leadingOffset = offsets[ 0 ];
    trailingOffset = offsets[ 1 ];

    length = total - leadingOffset - trailingOffset;

    if ( leftPart != null )
    {

      // The low end keeps its far boundary: its length changes by its old minus the new leading
      // offset, so a leading offset going from 0 to 50 shortens it by 50.
      leftPart.length += leftPart.leadingOffset - offsets[ 0 ];
      leftPart.leadingOffset = offsets[ 0 ];

    }

    if ( rightPart != null )
    {

      // The high end does the same with the trailing offset, keeping its start where it was.
      rightPart.length += rightPart.trailingOffset - offsets[ 1 ];
      rightPart.trailingOffset = offsets[ 1 ];

    }

  }

/***************************************************************************/

  private void createChildren( )
  {

    // Builds the children only when leftPart is null; existing children are left in place.
    QuanenorLayout p1;

    if ( leftPart == null )
    {

      // The low end anchors at 0 and shares this layout's spacing and butting boxes; its asymmetry
      // box is the preselected one, so it does not mirror pieces within itself.
      p1 = leftPart = new QuanenorLayout( );

      p1.anchorsLeft = true;
      p1.isEndPart = true;
      p1.equalSpacingBox = this.equalSpacingBox;
      p1.endBoardsButtedBox = this.endBoardsButtedBox;
      p1.allowAsymmetry = checkedCheckBox;

      // The center keeps its own new spacing and asymmetry boxes until setChildren links them to
      // this layout's.
      centerPart = new QuanenorLayout( );
      centerPart.endBoardsButtedBox = centerButtedBox;
      // The high end leaves anchorsLeft false, so its single piece or butted pair sits against its
      // far end.
      p1 = rightPart = new QuanenorLayout( );
      p1.isEndPart = true;
      p1.equalSpacingBox = this.equalSpacingBox;
      p1.endBoardsButtedBox = this.endBoardsButtedBox;
      p1.allowAsymmetry = checkedCheckBox;

    }

  }

/****************************************************************************/

 public final void balanceChildren( boolean fromLeft )
  {

    // Does nothing without notches. Example with leading offset 0, length 1200, end length 300 and
    // notch 100: the low end is 300 long, the center starts at 400 and is 400 long, the high end
    // starts at 900 and is 300 long.
    if ( AnalysisSettings.hasNotches( ) )
    {

      createChildren( );

      // The low end starts where this layout starts.
      leftPart.leadingOffset = leadingOffset;

      // With fromLeft the children are resized through resizeTo, which may drop pieces and
      // notifies; otherwise lengths are assigned directly and this layout's current edges are
      // handed down.
      if ( fromLeft )
      {

        leftPart.resizeTo( false,
          AnalysisSettings.getEndLength( ) - leadingOffset );

      }
      else
      {

        leftPart.length = AnalysisSettings.getEndLength( )
          - leadingOffset;

      }

      double gap = AnalysisSettings.getNotchWidth( );
      centerPart.leadingOffset = leadingOffset + leftPart.length + gap;
      // The high end is placed so that it ends where this layout ends and matches the low end's
      // length.
      rightPart.leadingOffset = leadingOffset + length - leftPart.length;

      if ( fromLeft )
      {

        // The high end is sized to match the low end, then the center takes the rest less both
        // notches, before setChildren rebuilds this layout from the three.
        rightPart.resizeTo( false, leftPart.length );
        centerPart.resizeTo( false, length - leftPart.length - rightPart.length
          - gap - gap );
        setChildren( leftPart, centerPart, rightPart );

      }
      else
      {

        // Gives the same center length as the other branch, 1200 - 2 * (300 + 100) = 400 in the
        // example.
        centerPart.length = this.length - 2.0 * ( leftPart.length + gap );
        rightPart.length = leftPart.length;
        // Splits the current edges among the children by position instead of resizing them.
        updateChildLayouts( );

      }

    }

  }

/****************************************************************************/

  /**  Tests whether the piece may be dragged, and warns when symmetry or
  *    equal spacing blocks it.
  */

  public final boolean validateDrop( String excludedLabel,
    String notAllowedLabel, int index )
  {

    // Returns true when the drag may go ahead; otherwise a dialog names the reason and false is
    // returned.
    String s = null;

    // 2 * index + 1 equal to the count picks the middle piece of an odd count, which has no
    // partner to move with. Under equal spacing each piece is blocked, except the first and last
    // when the layout is marked asymmetric. Example: five pieces, index 2, asymmetry off, gives
    // the symmetry reason.
    if ( !allowAsymmetry.isSelected( ) && ( ( 2 * index + 1 ) == widths.length ) )
      s = symmetryLabel.getLabel( );
    else if ( equalSpacingBox.isSelected( ) &&
      ( !asymmetric || ( ( index != 0 ) && ( index != ( widths.length - 1 ) ) ) ) )
      s = equalSpacingBox.getText( );

    if ( s != null )
    {

      // The insert order matches dragBlockedMessage: reason, excluded label, not-allowed label.
      String[ ] message = { s, excludedLabel, notAllowedLabel };
      JOptionPane.showMessageDialog( null, dragBlockedMessage.format( message ) );

    }

    return s == null;

  }

/****************************************************************************/

  /**  Allows asymmetry when the layout is not already symmetric.
    */

  public final void enforceSymmetry( )
  {

    // A symmetric layout leaves the box as it is; otherwise selecting it stops later edits from
    // mirroring pieces.
    if ( !isSymmetric( ) )
      allowAsymmetry.setSelected( true );

  }

/****************************************************************************/

  /**  Tests whether all of the pallet pieces have a mirror in the layout.
  */

  public final boolean isSymmetric( )
  {

    // Compares pairs from the outside in; each pair needs widths equal within 1e-9 and centers
    // that add up to length - trailingOffset + leadingOffset. Example with no offsets and length
    // 1000: equal widths centered at 100 and 900 match. An empty layout counts as symmetric.
    boolean b = true;

    int i = 0, j = widths.length - 1;

    while ( i < j )
    {

      b = ( Math.abs( widths[ i ] - widths[ j ] ) < 1.0e-9 )
        && ( Math.abs( centers[ i ] + centers[ j ] - length + trailingOffset
        - leadingOffset ) < 1.0e-9 );

      // The first mismatch sets i past j, which ends the loop and skips the middle test with b
      // false.
      if ( b )
      {

        ++i;
        --j;

      }
      else
        i = j + 1;

    }

    // With an odd count the loop stops on the middle piece, which must sit on the same midpoint.
    if ( i == j )
      b = Math.abs( 2.0 * centers[ i ] - length
        + trailingOffset - leadingOffset ) < 1.0e-09;

    return b;

  }

/****************************************************************************/

  /**  Connects this component to the model components of the UI panel.
    *
    *  @param counter listener for changes to the number of deckboards.
    *
    *  @param position list of the quanenor center lines.
    *
    *  @param width list of the quanenor widths.
    */

  public final void bind( CountListener counter, DoubleArrayModel position,
    DoubleArrayModel width, Millimeter unit )
  {

    // Reads widths and centers from the models and rebuilds edges without notifying anyone.
    countListener = counter;

    positionModel = position;
    widthModel = width;

    widths = widthModel.getValues( );
    centers = positionModel.getValues( );

    // The position model holds frame positions; subtracting a positive leading offset makes them
    // part-relative, while a zero or negative offset leaves them as read.
    if ( 0.0 < leadingOffset )
      for ( int i = 0; i < centers.length; ++i ) centers[ i ] -= leadingOffset;

    recomputeEdges( );

  }

/****************************************************************************/

  /**  Takes the positions and widths back from the bound inputs, as a loaded file set them.
    */

  public final void rebind( )
  {

    // Without a prior bind there is no width model and nothing happens.
    if ( widthModel != null )
      bind( countListener, positionModel, widthModel, null );

  }

/****************************************************************************/

  /**  Returns the total length of the deck assembly, including two offsets.
    */

  public final double getTotalLength( )
  {

    return length + leadingOffset + trailingOffset;

  }

/****************************************************************************/

  public final double[ ] getEdges( )
  {

    // Returns the edges shifted by leadingOffset as frame positions; a zero offset skips the loop.
    double[ ] cloneEdges = AppUtils.cloneDoubles( edges );

    if ( leadingOffset == 0.0 )
      return cloneEdges;

    for ( int i = 0; i < edges.length; ++i )
      cloneEdges[ i ] += leadingOffset;

    return cloneEdges;

  }

/****************************************************************************/

  public final double[ ] getCenteredEdges( )
  {

    double[ ] cloneEdges = AppUtils.cloneDoubles( edges );
    // startX is the middle of the full length including both offsets, in part-relative terms.
    // Example: length 1000 with no offsets gives 500, so edges 0 and 100 become -500 and -400.
    double startX = 0.5 * ( length + trailingOffset - leadingOffset );

    for ( int i = 0; i < cloneEdges.length; ++i )
      cloneEdges[ i ] -= startX;

    return cloneEdges;

  }

/****************************************************************************/

  /**  Returns the distance from the first to the last edge.
    */

  public final double getSpan( )
  {

    // Needs at least one piece; with an empty edges array the index is out of range.
    return edges[ edges.length - 1 ] - edges[ 0 ];

  }

/****************************************************************************/

  /**  Tests whether equal spacing is selected.
    */

  public final boolean isEqualSpaced( )
  {

    return equalSpacingBox.isSelected( );

  }

/****************************************************************************/

  /**  Tests for the display of end boards lined up at the pallet ends.
    */

  public final boolean isEndsButted( )
  {

    return endBoardsButtedBox.isSelected( );

  }

/****************************************************************************/

  /**  Clears the display of end boards lined up at the pallet ends.
    */

  public final void clearEndsButted( boolean b )
  {

    // Only deselects the shared box; pieces stay where they are and nothing is notified.
    endBoardsButtedBox.setSelected( false );

  }

/****************************************************************************/

  public final boolean isAllowAsymmetry( )
  {

    return allowAsymmetry.isSelected( );

  }

/****************************************************************************/

  public final boolean setAllowAsymmetry( boolean b )
  {

    // Normalizing happens only when mirroring is being switched on, that is b is false and the box
    // was selected; the result tells whether normalizeWidths changed any width or center.
    boolean normalize = !b && ( b != allowAsymmetry.isSelected( ) );
    allowAsymmetry.setSelected( b );

    if ( normalize )
      normalize = normalizeWidths( );

    return normalize;

  }

/****************************************************************************/

  public final void setCheckStates( boolean b1, int n, boolean b2, int m, int o,
    ArrayList list )
  {

    // For each positive number a CheckBoxFactory entry pairing it with the matching box is added
    // to the list; the asymmetry box state itself is not changed here.
    equalSpacingBox.setSelected( b1 );

    if ( 0 < n )
      list.add( new CheckBoxFactory( n, equalSpacingBox ) );

    endBoardsButtedBox.setSelected( b2 );

    if ( 0 < m )
      list.add( new CheckBoxFactory( m, endBoardsButtedBox ) );

    if ( 0 < o )
      list.add( new CheckBoxFactory( o, allowAsymmetry ) );

  }

/****************************************************************************/

  public final boolean assignOrResize( double requestedLength,
    double[ ] priorOffset )
  {

    boolean requestIsLarger;

    // An empty layout takes the requested length, builds its pieces from priorOffset read as edge
    // pairs, and reports true; otherwise the result is whether resizeTo changed the layout.
    if ( requestIsLarger = ( centers.length == 0 ) )
    {

      length = requestedLength;
      setFromEdges( priorOffset );

    }
    else
      requestIsLarger = resizeTo( false, requestedLength );

    return requestIsLarger;

  }

/****************************************************************************/

  public final void shiftBoundaries( double shiftX )
  {

    // A negative shiftX narrows each piece by its size: the first keeps its low edge, the last
    // keeps its high edge, inner pieces shrink about their centers, and a piece that would vanish
    // keeps its old edges. A positive shiftX widens each piece by shiftX, taking room first from
    // the inner gaps and then from the outer margins.
    double[ ] bounds = AppUtils.cloneDoubles( edges );

    if ( shiftX < 0.0 )
    {

      bounds[ 1 ] += shiftX;

      if ( bounds[ 1 ] <= bounds[ 0 ] )
        bounds[ 1 ] = edges[ 1 ];

      // i is the left edge index of the last piece, so the loop covers only the inner pieces.
      int i = edges.length - 2;

      for ( int j = 2; j < i; j += 2 )
      {

        bounds[ j ] -= shiftX * 0.5;
        bounds[ j + 1 ] += shiftX * 0.5;

        if ( bounds[ j + 1 ] <= bounds[ j ] )
        {

          bounds[ j ] = edges[ j ];
          bounds[ j + 1 ] = edges[ j + 1 ];

        }

      }

      bounds[ i ] -= shiftX;

      if ( bounds[ i + 1 ] <= bounds[ i ] )
        bounds[ i ] = edges[ i ];

    }
    else
    {

      // deltaX is the total widening needed; startX first holds all the free space.
      double deltaX = shiftX * widths.length;
      double startX = getFreeSpace( );

      // Not enough free space: each piece is widened by an equal share of it and the pieces touch.
      // Example: length 1000, four pieces of 100, shift 200: 800 needed, 600 free, so each becomes
      // 250 wide from 0 to 1000.
      if ( startX <= deltaX )
        fillEdges( 0.0, startX / widths.length, bounds );
      else
      {

        // startX now holds only the gaps between pieces, without the two outer margins.
        startX -= edges[ 0 ] + getTrailingSpace( );

        // The inner gaps are used up; the rest comes from the outer margins in proportion, and the
        // pieces are packed from the reduced low margin. Example: margins 50 and 50, gaps 500,
        // shift 150: 100 left over, newDelta 1, so packing starts at 0.
        if ( startX <= deltaX )
        {

          deltaX -= startX;
          double newDelta = deltaX / ( edges[ 0 ]
            + getTrailingSpace( ) );
          fillEdges( edges[ 0 ] - newDelta * edges[ 0 ], shiftX, bounds );

        }
        else
        {

          // Enough inner space: deltaX becomes the factor that scales each inner gap. Example:
          // gaps of 500 and 200 needed give 0.6; the first left edge and the high margin stay as
          // they were.
          deltaX = ( startX - deltaX ) / startX;

          int index = 0;

          for ( int j = 2; j < edges.length; j += 2 )
          {

            // Each piece keeps the left edge set by the previous step, grows by shiftX, and is
            // followed by its scaled gap.
            bounds[ j - 1 ] = shiftX + bounds[ j - 2 ] + widths[ index++ ];
            bounds[ j ] = bounds[ j - 1 ]
              + deltaX * ( edges[ j ] - edges[ j - 1 ] );

          }

        }

      }

    }

    // setFromEdges rebuilds widths and centers and notifies.
    setFromEdges( bounds );

  }

/***************************************************************************/

  private void fillEdges( double start, double shift, double[ ] bounds )
  {

    // Packs the pieces from start with no gaps, each widened by shift; bounds must hold two values
    // per piece.
    bounds[ 0 ] = start;
    bounds[ 1 ] = start + shift + widths[ 0 ];

    for ( int i = 1, j = 2; i < widths.length; ++i, j += 2 )
    {

      bounds[ j ] = bounds[ j - 1 ];
      bounds[ j + 1 ] = bounds[ j ] + shift + widths[ i ];

    }

  }

/***************************************************************************/

  public final void setFromEdges( double[ ] bounds )
  {

    // Reads the array as (left, right) pairs, ignoring an odd last value; notifyChanged then
    // rebuilds edges and informs the listeners.
    double startX = 0.0;

    widths = new double[ bounds.length / 2 ];
    centers = new double[ widths.length ];

    if ( 0 < widths.length )
    {

      int j = 0;

      for ( int i = 0; i < widths.length; ++i )
      {

        startX = bounds[ j++ ];
        double endX = bounds[ j++ ];

        widths[ i ] = endX - startX;
        centers[ i ] = 0.5 * ( startX + endX );

      }

    }

    notifyChanged( );

  }

/****************************************************************************/

  public final boolean hasEnoughPieces( )
  {

    // Split layouts need more than one piece in each end; an unsplit layout needs more than three
    // pieces. The non-short-circuit and reads rightPart whenever leftPart is set.
    return ( leftPart != null ) ? ( 1 < leftPart.widths.length )
      & ( 1 < rightPart.widths.length ) : ( 3 < widths.length );

  }

/****************************************************************************/

  public final double[ ] getCentersAbsolute( )
  {

    // Adds leadingOffset to each part-relative center; a zero offset skips the loop.
    double[ ] cloneX = AppUtils.cloneDoubles( centers );

    if ( leadingOffset == 0.0 )
      return cloneX;

    for ( int i = 0; i < cloneX.length; ++i )    // from part-relative
      cloneX[ i ] += leadingOffset;

    return cloneX;

  }

/****************************************************************************/

  public final double[ ] getWidths( )
  {

    // Returns the field itself, so changes made through it bypass recomputeEdges and
    // notifyChanged.
    return widths;

  }

/****************************************************************************/

  public final double getWidthSum( )
  {

    double totalX = 0.0;

    for ( int i = 0; i < widths.length; ++i )
      totalX += widths[ i ];

    return totalX;

  }

/****************************************************************************/

  public final void notifyChanged( )
  {

    // Edges are rebuilt first so that the listeners below, and the parent through copyFrom, see
    // edges that match the new widths and centers.
    recomputeEdges( );

    if ( countListener != null )
      countListener.countChanged( widths.length );

    if ( widthModel != null )
      widthModel.setValues( widths );

    // The model gets frame positions either way: the raw centers when the offset is zero, shifted
    // values otherwise.
    if ( positionModel != null )
      if ( leadingOffset == 0.0 )
        positionModel.setValues( centers );
      else
        positionModel.setValues( getCentersAbsolute( ) );

    // copyFrom updates the parent's models but does not call the parent's notifyChanged, so the
    // update goes one level up only.
    if ( parentLayout != null )
      parentLayout.copyFrom( this );

    // Case 3 is the last label, so it needs no break.
    switch ( postAction )
    {

      case 1 :
        ComponentBoards.refreshLayout( true );
        break;
      case 2 :
        ComponentBoards.refreshDrawing( true );
        break;
      case 3 :
        AnalysisSettings.refresh( false );

    }

  }

/***************************************************************************/

  public final void setParent( QuanenorLayout parentPart )
  {

    // Copies this layout into the new parent at once instead of waiting for the next change.
    parentLayout = parentPart;

    if ( parentLayout != null )
      parentLayout.copyFrom( this );

  }

/****************************************************************************/

  public final boolean setEqualSpacing( boolean b )
  {

    // Lays out only when spacing is being turned on; turning it off, or selecting it again, just
    // sets the box. Returns whether a layout ran.
    boolean placeIt = b && equalSpacingBox.isSelected( ) != b;

    equalSpacingBox.setSelected( b );

    if ( placeIt )
      layoutAll( );

    return placeIt;

  }

/****************************************************************************/

  public final boolean setEndsButted( boolean b )
  {

    // The XOR is true only when the requested state differs from the current one; otherwise
    // nothing happens and false is returned.
    boolean butt = b ^ endBoardsButtedBox.isSelected( );

    if ( butt )
    {

      endBoardsButtedBox.setSelected( b );

      if ( b )
      {

        // Turning butting on moves the second piece to touch the first and the second-to-last to
        // touch the last; in a split layout the low end's front pair and the high end's back pair
        // get the same treatment.
        alignFirstPiece( );
        alignLastPiece( );

        if ( leftPart != null )
        {

          leftPart.alignFirstPiece( );
          leftPart.recomputeEdges( );
          rightPart.alignLastPiece( );
          rightPart.recomputeEdges( );

        }

      }

      // Equal spacing then respreads the pieces under the new butting rule before the
      // notification.
      if ( equalSpacingBox.isSelected( ) )
        layoutAll( );

      notifyChanged( );

    }

    return butt;

  }

/***************************************************************************/

  /**  Returns half of the count, rounded up if extra is one and down if
    *  extra is zero.
    */

  private static int centerIndex( int extra, int count )
  {

    // Example: count 7 gives 4 with extra 1 and 3 with extra 0; count 6 gives 3 either way.
    int total = count / 2;

    return total + extra * ( count & 1 );

  }

/***************************************************************************/

  public final int locateIndex( double[ ] limits, int i, double width )
  {

    // Returns the change in piece count from resizePieces. Limits that are null or cover the whole
    // length resize the whole layout; otherwise pieces are added or removed inside a sub-range.
    if ( isOutsideRange( limits ) )
      i = resizePieces( i, width );
    else 
    {
      
      // The limits pulled inward by a third of the first and last widths. Example: limits 100 and
      // 900 with first width 90 and last width 60 give 130 and 880.
      double[ ] borderX = { limits[ 0 ] + widths[ 0 ] / 3.0, 
        limits[ 1 ] - getLastWidth( ) / 3.0 };

      int j;

      // When the first piece starts before the inner low bound, or the last piece's right edge as
      // getLastCenter gives it lies past the inner high bound, the full limits are used; otherwise
      // the inner bounds.
      if ( ( edges[ 0 ] < borderX[ 0 ] ) || ( borderX[ 1 ] < getLastCenter( ) ) )
        j = placeAndRebase( i, width, limits );
      else
        j = placeAndRebase( i, width, borderX );

      i = j;

    }

    return i;

  }

/***************************************************************************/

  private int placeAndRebase( int i, double width, double[ ] limits )
  {

    // Works in the coordinates of the sub-range, then restores the base, which recomputes and
    // notifies.
    double val = rebaseTo( limits );
    int j = resizePieces( i, width );
    restoreBase( limits[ 0 ], val );

    return j;

  }

/***************************************************************************/

  private double rebaseTo( double[ ] limits )
  {

    // Shifts centers so limits[0] becomes 0 and sets the length to the limit span; pieces outside
    // the limits keep negative or too large centers. Returns the old length for the private
    // restoreBase.
    double shiftX = limits[ 0 ];

    for ( int i = 0; i < centers.length; ++i )
      centers[ i ] -= shiftX;

    double lengthX = length;
    length = limits[ 1 ] - limits[ 0 ];

    recomputeEdges( );

    return lengthX;

  }

/***************************************************************************/

  private void restoreBase( double shiftX, double lengthX )
  {

    // Undoes rebaseTo; it must get the same shift and the length rebaseTo returned.
    for ( int i = 0; i < centers.length; ++i )
      centers[ i ] += shiftX;

    length = lengthX;

    recomputeEdges( );
    notifyChanged( );

  }

/***************************************************************************/

  /**  Changes the number of pallet pieces, removing pieces from the middle
    * or inserting pieces of the given width there.
    *
    * @return the change in the number of pieces.
    */

  public final int resizePieces( int newCount, double value )
  {

    // A zero delta changes nothing and sends no notification.
    int delta = newCount - widths.length;

    if ( delta < 0 )
    {

      // An unsplit shrink keeps the first ceil(n/2) and the last floor(n/2) pieces of the new
      // count, dropping pieces from the middle. Example: 7 pieces to 5 keeps indices 0 to 2 and 5
      // to 6.
      if ( leftPart == null )
      {

        double[ ] newWidths = new double[ newCount ];
        int i = newCount / 2;
        int j = i + ( newCount & 1 );

        System.arraycopy( widths, 0, newWidths, 0, j );

        System.arraycopy( widths, widths.length - i, newWidths, j, i );

        widths = newWidths;

        double[ ] newX = new double[ newCount ];

        System.arraycopy( centers, 0, newX, 0, j );

        System.arraycopy( centers, centers.length - i, newX, j, i );

        centers = newX;

        // layoutAll respreads the pieces; its asymmetric branch reads the copied first and last
        // centers to keep the outer margins.
        layoutAll( );

      }
      else
      {

        // A split shrink shares the new total among the three parts before each part resizes
        // itself.
        int total = newCount;

        QuanenorLayout p1 = leftPart;
        int countLeft = p1.widths.length;

        QuanenorLayout p2 = centerPart;
        int count = p2.widths.length;

        QuanenorLayout p3 = rightPart;
        int countRight = p3.widths.length;
        int minEnd = Math.min( countLeft, countRight );

        // Flag set when the center holds no pieces.
        boolean hasNoEndPieces = count == 0;

        if ( !hasNoEndPieces )
        {

          // If the total fits in two ends of the smaller end count plus the center, both ends get
          // min(minEnd, total / 2) and the center the rest; otherwise the center gets what the
          // ends leave, and a negative result empties the center.
          if ( total <= ( 2 * minEnd + count ) )
          {

            countLeft = countRight = Math.min( minEnd, total / 2 );
            count = total - countLeft - countRight;

          }
          else
            if ( ( count = total - countLeft - countRight ) < 0 )
            {

              count = 0;
              hasNoEndPieces = true;

            }

        }

        // With an empty center, an end below half keeps its count and the other end takes the
        // rest; otherwise the total is halved with an odd extra going to the high end. Example:
        // total 7 with ends of 4 and 4 gives 3 and 4.
        if ( hasNoEndPieces )
        {

          int j = total / 2;

          if ( countLeft < j )
            countRight = total - countLeft;
          else if ( countRight < j )
            countLeft = total - countRight;
          else if ( ( total & 1 ) == 0 )
            countLeft = countRight = j;
          else
          {

            countLeft = j;
            countRight = j + 1;

          }

        }

        // The ends resize by their own policy and the center by the unsplit rule; setChildren then
        // rebuilds this layout from them.
        p1.resizeFromPolicy( countLeft, 0.0 );
        p2.resizePieces( count, 0.0 );
        p3.resizeFromPolicy( countRight, 0.0 );
        setChildren( p1, p2, p3 );

      }

      notifyChanged( );

    }
    else if ( delta > 0 )
    {

      // Unsplit growth inserts pieces of the given value at the middle.
      if ( leftPart == null )
      {

        int half = widths.length / 2;
        double[ ] newWidths = new double[ newCount ];

        // Even count: the new pieces go between the two halves. Example: 4 to 6 keeps old 0 and 1
        // and moves old 2 and 3 to 4 and 5.
        if ( ( widths.length & 1 ) == 0 )
        {

          System.arraycopy( widths, 0, newWidths, 0, half );
          Arrays.fill( newWidths, half, half + delta, value );
          System.arraycopy( widths, half, newWidths,
            newWidths.length - half, half );

        }
        else if ( ( delta & 1 ) == 0 )
        {

          // Odd count, even delta: the new pieces surround the old middle piece, which stays at
          // the new middle. Example: 5 to 7 puts old 2 at 3 and old 3 and 4 at 5 and 6.
          System.arraycopy( widths, 0, newWidths, 0, half );
          Arrays.fill( newWidths, half, half + delta + 1, value );
          newWidths[ newWidths.length / 2 ] = widths[ widths.length / 2 ];
          System.arraycopy( widths, half + 1, newWidths,
            newWidths.length - half, half );

        }
        else
        {

          // Odd count, odd delta gives an even count with no middle: the old middle width goes to
          // both middle slots when the net added width fits in the free space, to the upper one
          // alone when asymmetry is allowed, and otherwise the inserted slots keep the value.
          // Example: 5 to 6 puts the old middle width at 2 and 3 when it fits.
          int i = newWidths.length / 2;
          double firstWidth = widths[ half ];

          System.arraycopy( widths, 0, newWidths, 0, half );
          System.arraycopy( widths, half + 1, newWidths,
            newWidths.length - half, half );

          Arrays.fill( newWidths, half, newWidths.length - half, value );

          if ( ( delta * value ) + firstWidth - value <= getFreeSpace( ) )
            newWidths[ i ] = newWidths[ i - 1 ] = firstWidth;
          else if ( allowAsymmetry.isSelected( ) )
            newWidths[ i ] = firstWidth;

        }

        widths = newWidths;
        centers = new double[ newCount ];

        // Empty edges clear the asymmetric flag; otherwise an asymmetric layout keeps its outer
        // margins below.
        if ( edges.length == 0 )
          asymmetric = false;
        else if ( asymmetric )
        {

          // Asymmetric growth keeps the outer margins, shrunk in proportion when the new widths
          // leave less room, and seeds the first and last centers from them for layoutAll to read.
          // Example: length 1000, margins 40 and 20, new widths 960: the 60 of margin shrinks to
          // 40, about 26.7 and 13.3.
          double total = 0.0;

          for ( int j = 0; j < widths.length; ++j )
            total += widths[ j ];

          value = edges[ 0 ] + length - edges[ edges.length - 1 ];
          double leftX, rightX;

          if ( ( leftX = length - total ) < value )
          {

            edges[ 0 ] *= leftX / value;
            rightX = leftX * ( ( length - edges[ edges.length - 1 ] ) / value );
            edges[ edges.length - 1 ] = length - rightX;

          }
          else
            rightX = length - edges[ edges.length - 1 ];

          centers[ 0 ] = edges[ 0 ] + 0.5 * widths[ 0 ];
          // half is reused here as the last index.
          centers[ half = newCount - 1 ] = length - rightX - 0.5 * widths[ half ];

        }

        layoutAll( );

      }
      else
      {

        // Split growth: countPiecesAt gives how many pieces each part could hold if its free space
        // were filled with pieces of the new width.
        int total = newCount;
        double defaultWidth = value;

        QuanenorLayout p1, p2, p3;

        int countLeft = ( p1 = this.leftPart ).widths.length;
        int centerLeft = p1.countPiecesAt( defaultWidth );

        int count = ( p2 = this.centerPart ).widths.length;
        int center = p2.countPiecesAt( defaultWidth );

        int countRight = ( p3 = this.rightPart ).widths.length;
        int centerRight = p3.countPiecesAt( defaultWidth );

        // max is the larger current end count or the ends' share of what the center cannot hold;
        // min is the smaller end capacity or half of what the center does not hold. Example: total
        // 10, ends of 2 with capacity 4, center of 4 with capacity 6: max 2, min 3, so each end
        // gets 3 and the center 4.
        int max = Math.max( Math.max( countLeft, countRight ),
          centerIndex( 1, total - center ) );

        int min = Math.min( Math.min( centerLeft, centerRight ),
          centerIndex( 0, total - count ) );

        if ( max > min )
        {

          int i;

          // When equal ends do not work, each step moves one more piece into the center, taking it
          // from the end with more spare capacity, ties from the low end, until the center reaches
          // its current count.
          for ( i = total - centerLeft - centerRight; i < count; ++i )
            if ( centerLeft - countLeft < centerRight - countRight )
              --centerRight;
            else
              --centerLeft;

          countLeft = centerLeft;
          count = i;
          countRight = centerRight;

        }
        else
        {

          countLeft = countRight = min;
          count = total - 2 * countLeft;

        }

        p1.resizeFromPolicy( countLeft, defaultWidth );
        p2.resizePieces( count, defaultWidth );
        p3.resizeFromPolicy( countRight, defaultWidth );
        setChildren( p1, p2, p3 );

      }

      notifyChanged( );

    }

    // Positive when pieces were added, negative when removed.
    return delta;

  }

/****************************************************************************/

  /**  Positions a pallet piece from the location of its leading edge.
    */

  public final int[ ] placePieceCenter( int pieceIndex, double centerX )
  {

    // The given x is the left edge; adding half the width gives the center placePiece expects.
    // Example: width 100 at 200 gives center 250.
    return placePiece( pieceIndex, centerX + 0.5 * widths[ pieceIndex ] );

  }

/****************************************************************************/

  /**  Collects indices of the pallet pieces that move with a selected piece.

    * @param i index of the selected piece.

    * @return Array containing

    * <br>( 0 ) same as the method parameter,

    * <br>( 1 ) the "mirror" index,

    * <br>( 2 - 3 ) indices of any connected butt-end piece and its "mirror",

    * <br>( 4 - 5 ) first and last index of the connected pieces,

    */

  public final int[ ] getNeighborIndices( int i )
  {

    // -2 marks an unused slot, so callers test for values of at least 0.
    int[ ] indices = new int[ 6 ];
    Arrays.fill(  indices, -2 );
    indices[ 0 ] = i;
    int im = widths.length - 1 - i;

    // A mirror index is set only while asymmetry is not allowed; for the middle piece of an odd
    // count it equals i.
    if ( !allowAsymmetry.isSelected( ) )
      indices[ 1 ] = im;

    indices[ 4 ] = indices[ 5 ] = i;

    if ( endBoardsButtedBox.isSelected( ) )
    {

      // First butted pair: the group is pieces 0 and 1, slot 2 holds the other piece of the pair
      // and slot 3 its mirror; i is flipped in place so the mirror is computed for the partner.
      if ( i < 2 )
      {

        indices[ 4 ] = 0;
        indices[ 5 ] = 1;
        indices[ 2 ] = i ^= 1;

        if ( indices[ 1 ] >= 0 )
          indices[ 3 ] = widths.length - 1 - i;

      }
      else if ( im < 2 )
      {

        // Last butted pair: the partner is the piece before the last or after the second-to-last,
        // and im ^ 1 is the partner's mirror. Example: six pieces, i 4: group 4 to 5, partner 5,
        // partner's mirror 0.
        if ( im == 0 )
        {

          indices[ 5 ] = i;
          --i;
          indices[ 4 ] = i;
          indices[ 2 ] = i;

        }
        else
        {

          indices[ 4 ] = i;
          ++i;
          indices[ 5 ] = i;
          indices[ 2 ] = i;

        }

        if ( indices[ 1 ] >= 0 )
          indices[ 3 ] = im ^ 1;

      }

    }

    return indices;

  }

/****************************************************************************/

  private void updateNeighbor( int mode, int[ ] indices )
  {

    // Mode 0 moves the partner of the selected piece, mode 1 the partner of its mirror; the
    // partner is placed to touch. Example: widths 100 and 80 put the centers 90 apart.
    int i = indices[ mode ];
    int j = indices[ mode + 2 ];

    if ( ( i >= 0 ) && ( j >= 0 ) )
    {

      double shiftX = 0.5 * ( widths[ i ] + widths[ j ] );

      if ( j < i )    // update preceding neighbor
        shiftX = -shiftX;

      centers[ j ] = centers[ i ] + shiftX;

    }

  }

/****************************************************************************/

  /**  Takes the pieces that lie within this part from a list of edges.

    * @param shiftX offset of the layout that owns the edges.

    * @param imin index of the first edge to take.

    * @param bounds edges of all pallet pieces in the frame.

    * @return index of the first edge that was not taken.

    */

  private int shiftEdgeRange( double shiftX, int imin, double[ ] bounds )
  {

    // shiftX becomes where this part starts in the owner's coordinates; pairs are taken while
    // their left edge lies before this part's end, then made relative and passed to setFromEdges,
    // which notifies.
    shiftX = leadingOffset - shiftX;
    double right = shiftX + length;

    int imax = imin;

    while ( ( imax < bounds.length ) && ( bounds[ imax ] < right ) )
      imax += 2;

    double[ ] relative = new double[ imax - imin ];

    for ( int i = 0; i < relative.length; ++i )
      relative[ i ] = bounds[ imin++ ] - shiftX;

    setFromEdges( relative );

    return imin;

  }

/********************************************************************
 * Passes the edges of this layout on to the child layouts.
 */
 
  private void updateChildLayouts( )
  {

    if ( leftPart != null )
  {
    // Order matters: each child starts taking edges where the previous one stopped.
    int imax = leftPart.shiftEdgeRange( leadingOffset, 0, edges );
    imax = centerPart.shiftEdgeRange( leadingOffset, imax, edges );
    rightPart.shiftEdgeRange( leadingOffset, imax, edges );
  }

  }

/****************************************************************************/

  public final int[ ] placePiece( int pieceIndex, double centerX )
  {

    // centerX is a frame position and is made part-relative before use.
    int[ ] indices = getNeighborIndices( pieceIndex );

    centerX -= leadingOffset;
    centers[ pieceIndex ] = centerX;

    updateNeighbor( 0, indices );

    int i = indices[ 1 ];

    // The mirror is reflected about length / 2 and its own butted partner follows; the middle
    // piece of an odd count is its own mirror and is skipped.
    if ( ( i >= 0 ) && ( pieceIndex != i ) )
    {

      centers[ i ] = length - centerX;
      updateNeighbor( 1, indices );

    }

    // Under equal spacing refresh respreads the pieces, which can override the placement just
    // made.
    refresh( );

    return indices;

  }

/***************************************************************************/

  public final void refresh( )
  {

    // Without equal spacing the children are reloaded from this layout's edges, so the parent's
    // arrays are the source; with it, layoutAll in a split layout rebuilds the parent from the
    // children.
    if ( equalSpacingBox.isSelected( ) )
      layoutAll( );
    else
    {

      recomputeEdges( );
      updateChildLayouts( );

      notifyChanged( );

    }

  }

/****************************************************************************/

  private QuanenorLayout selectChildFor( int[ ] indices )
  {

    // Translates a whole-layout index in indices[0] into a child index and returns that child; an
    // unsplit layout returns itself with the index unchanged. Example: a low end of 3 and a center
    // of 4 pieces: index 5 gives center index 2, index 8 gives high end index 1.
    QuanenorLayout partLayout = this;

    if ( leftPart != null )
    {

      QuanenorLayout p1 = leftPart;
      int i = indices[ 0 ] - p1.widths.length;

      if ( i < 0 )
        partLayout = leftPart;
      else
      {

        indices[ 0 ] = i;
        p1 = centerPart;
        i -= p1.widths.length;

        if ( i < 0 )
          partLayout = centerPart;
        else
        {

          indices[ 0 ] = i;
          partLayout = rightPart;

        }

      }

    }

    return partLayout;

  }

/****************************************************************************/

  /**  Sets pallet piece width and identifies any other pieces that change
    *  their centers (if mirroring is selected or if edges are butted).
    */

  public final int[ ] placeWithin( double[ ] limits, int pieceIndex,
    double width )
  {

    // Same rebase pattern as placeAndRebase, used for a width change.
    int[ ] indices;

    if ( isOutsideRange( limits ) )
      indices = setPieceWidth( pieceIndex, width );
    else
    {

      double val = rebaseTo( limits );
      indices = setPieceWidth( pieceIndex, width );
      restoreBase( limits[ 0 ], val );

    }

    return indices;

  }

/****************************************************************************/

  private boolean isOutsideRange( double[ ] limits )
  {

    // True means work on the whole layout: no limits, or limits reaching both 0 and the length
    // within 1e-9.
    boolean b = ( limits == null );

    if ( !b )
      b = limits[ 0 ] < 1.0e-09 && length - 1.0e-09 < limits[ 1 ];

    return b;

  }

/****************************************************************************/

  /**  Sets pallet piece width and identifies any other pieces that change
    *  their centers (if mirroring is selected or if edges are butted).
    */

  public final int[ ] setPieceWidth( int pieceIndex, double width )
  {

    // The group and mirror indices come from getNeighborIndices and are returned to the caller.
    int[ ] indices = getNeighborIndices( pieceIndex );

    if ( leftPart == null )
    {

      double oldWidth = widths[ pieceIndex ];
      widths[ pieceIndex ] = width;
      // The middle piece of an odd mirrored count stays centered.
      if ( pieceIndex == indices[ 1 ] )
        centers[ pieceIndex ] = 0.5 * length;
      else
      {

        // A narrower piece that touched an end before the change stays against that end; the edge
        // test reads the old edges, which are not yet recomputed, and includes leadingOffset.
        if ( width < oldWidth )
          if ( getLeftEdgeOf( pieceIndex ) < 1.0e-09 )
            centers[ pieceIndex ] = width * 0.5;
          else if ( length - 1.0e-09 < getRightEdgeOf( pieceIndex ) )
            centers[ pieceIndex ] = length - width * 0.5;

        // The mirror gets the same width and the reflected center.
        if ( indices[ 1 ] >= 0 )
        {

          widths[ indices[ 1 ] ] = width;
          centers[ indices[ 1 ] ] = length - centers[ pieceIndex ];

        }

      }

      // Equal spacing respreads everything; otherwise settleAround drags the butted partner along
      // and nudges the group out of any overlap.
      if ( equalSpacingBox.isSelected( ) )
        layoutAll( );
      else
        settleAround( pieceIndex, indices );

    }
    else
    {

      // Split: the index is translated to the owning child; mirroring between the ends is done by
      // copying the edited end onto the other.
      int[ ] subIndices = new int[ ] { pieceIndex };

      QuanenorLayout partLayout = selectChildFor( subIndices );

      if ( ( partLayout ) == leftPart )
      {

        leftPart.widths[ pieceIndex ] = width;

        if ( equalSpacingBox.isSelected( ) )
          leftPart.relayoutSelf( );
        else
        {

          // The mirror slot is cleared because the mirror lives in the other end; low end indices
          // already equal whole-layout indices.
          int[ ] relativeIndices = AppUtils.cloneInts( indices );
          relativeIndices[ 1 ] = -2;

          leftPart.settleAround( pieceIndex, relativeIndices );

        }

        // The high end is rebuilt as the mirror image of the low end.
        if ( indices[ 1 ] >= 0 )
          leftPart.mirror( rightPart );

      }
      else if ( partLayout == centerPart)
        centerPart.setPieceWidth( subIndices[ 0 ], width );
      else
      {

        pieceIndex = subIndices[ 0 ];
        rightPart.widths[ pieceIndex ] = width;

        if ( equalSpacingBox.isSelected( ) )
          rightPart.relayoutSelf( );
        else
        {

          int[ ] relativeIndices = AppUtils.cloneInts( indices );
          relativeIndices[ 1 ] = -2;

          // The group range is shifted by the pieces before the high end so settleAround sees high
          // end indices.
          int j = leftPart.widths.length + centerPart.widths.length;

          relativeIndices[ 4 ] -= j;
          relativeIndices[ 5 ] -= j;

          rightPart.settleAround( pieceIndex, relativeIndices );

        }

        if ( indices[ 1 ] >= 0 )
          rightPart.mirror( leftPart );

      }

      // setChildren rebuilds this layout from the children before the final recompute and
      // notification.
      setChildren( leftPart, centerPart, rightPart );

    }

    recomputeEdges( );
    notifyChanged( );

    return indices;

  }

/****************************************************************************/

  private double getGapAfter( int i )
  {

    // Gaps are computed from centers and widths, so they reflect changes not yet copied into
    // edges; a negative gap means overlap.
    return getLeftEdge( i + 1 ) - getRightEdge( i );

  }

/****************************************************************************/

  private double getLeftEdge( int i )
  {

    return centers[ i ] - 0.5 * widths[ i ];

  }

/****************************************************************************/

  private double getRightEdge( int i )
  {

    return centers[ i ] + 0.5 * widths[ i ];

  }

/****************************************************************************/

  private double getGapBefore( int i )
  {

    // For the first piece the gap is its distance from the part start.
    if ( i > 0 )
      return getGapAfter( i - 1 );
    else
      return centers[ 0 ] - 0.5 * widths[ 0 ];

  }

/****************************************************************************/

  private double getTrailingGap( int i )
  {

    double gap;

    // For the last piece the gap runs to the end of the length.
    if ( widths.length == i + 1 )
      gap = length - centers[ i ] - 0.5 * widths[ i ];
    else
      gap = getGapAfter( i );

    return gap;

  }

  /**
   * Returns the free space before and after a piece and the pieces
   * that move with it.
   */
  private double[ ] getGapAllowance( int pieceIndex )
  {

    // Uses the group and mirror indices from getNeighborIndices for the piece.
    return getRangeFor( pieceIndex, getNeighborIndices( pieceIndex ) );

  }

/****************************************************************************/

  private void fillGapBounds( boolean embedded, int isLeft, int i, int iz,
    double[ ] deltas )
  {

    // embedded means mirroring is on; isLeft is im minus the index, which is 1 or -1 only for the
    // two middle pieces of an even count. Their shared gap closes from both sides at once, so each
    // may use half. Example: six pieces, index 2: im 3, difference 1, trailing gap halved.
    deltas[ 0 ] = getGapBefore( i );
    deltas[ 1 ] = getTrailingGap( iz );

    if ( embedded && ( i == iz ) )
      if ( isLeft == 1 )
        deltas[ 1 ] *= 0.5;
      else if ( isLeft == -1 )
        deltas[ 0 ] *= 0.5;

  }

/****************************************************************************/

  private static double[ ] removeAt( int index, double[ ] x )
  {

    // An index out of range returns the same array unchanged.
    if ( ( index >= 0 ) && ( index < x.length ) )
    {

      double[ ] y = x;
      x = new double[ y.length - 1 ];

      System.arraycopy( y, 0, x, 0, index );

      System.arraycopy( y, index + 1, x, index, x.length - index );

    }

    return x;

  }

/****************************************************************************/

  private void removePiece( int pieceIndex )
  {

    // Without equal spacing nothing is notified; the callers here follow with setChildren, which
    // notifies.
    widths = removeAt( pieceIndex, widths );
    centers = removeAt( pieceIndex, centers );

    if ( equalSpacingBox.isSelected( ) )
      layoutAll( );

    recomputeEdges( );

  }

/****************************************************************************/

  private static double[ ] insertElement( double newX, int index, double[ ] x )
  {

    // index may equal the array length, which appends.
    double[ ] y = x;

    x = new double[ y.length + 1 ];

    System.arraycopy( y, 0, x, 0, index );

    x[ index ] = newX;

    System.arraycopy( y, index, x, index + 1, y.length - index );

    return x;

  }

/****************************************************************************/

  private boolean transferPiece( int pieceIndex, QuanenorLayout partLayout,
    boolean first )
  {

    // Moves piece pieceIndex of an end part to the front (first) or back of the center when the
    // center's free space holds it; otherwise a dialog gives the width and nothing changes.
    double width = partLayout.widths[ pieceIndex ];

    boolean b = width <= centerPart.getFreeSpace( );

    if ( b )
    {

      if ( first )
        centerPart.prependPiece( width );
      else
        centerPart.appendPiece( width );

      partLayout.removePiece( pieceIndex );

      setChildren( leftPart, centerPart, rightPart );

    }
    else
    {

      String s = centerWidthMessage.format( Millimeter.formatLength( width ) );
      JOptionPane.showMessageDialog( null, s );

    }

    return b;

  }

/****************************************************************************/

  private boolean moveRightEndPairToCenter( )
  {

    QuanenorLayout partLayout;
    // Used while mirroring: the two pieces next to the notches move together, so twice the width
    // must fit in the center.
    double width = ( partLayout = this.rightPart ).widths[ 0 ];

    boolean b = width * 2.0 <= centerPart.getFreeSpace( );

    if ( b )
    {

      width = rightPart.widths[ 0 ];

      // The low end loses its last piece, the center gains one at each end, and the high end is
      // then rebuilt as the low end's mirror, which drops its first piece too.
      leftPart.removePiece(  leftPart.widths.length - 1 );
      centerPart.prependPiece( width );
      centerPart.appendPiece( width );

      leftPart.mirror( rightPart );
      setChildren( leftPart, centerPart, rightPart );

    }
    else
    {

      String s = centerAcceptMessage.format( Millimeter.formatLength( width ) );
      JOptionPane.showMessageDialog( null, s + "." );

    }

    return b;

  }

/****************************************************************************/

  private boolean prependPiece( double pieceWidth )
  {

    // A new first piece is put against the part start; a layout runs under equal spacing or when
    // it overlaps the next piece. Returns false, changing nothing, when the free space is too
    // small.
    boolean b = pieceWidth <= getFreeSpace( );

    if ( b )
    {

      centers = insertElement( pieceWidth * 0.5, 0, centers );
      widths = insertElement( pieceWidth, 0, widths );

      recomputeEdges( );

      if ( equalSpacingBox.isSelected( ) || ( ( 2 < edges.length ) && ( edges[ 2 ] < edges[ 1 ] ) ) )
        layoutAll( );

    }

    return b;

  }

/****************************************************************************/

  private boolean appendPiece( double pieceWidth )
  {

    int i;

    // The new last piece is also inserted with its center at half its width; i << 1 is its left
    // edge index, so an overlap with the piece before it, or equal spacing, triggers layoutAll.
    boolean b = pieceWidth <= getFreeSpace( );

    if ( b )
    {

      i = widths.length;

      centers = insertElement( pieceWidth * 0.5, i, centers );
      widths = insertElement( pieceWidth, i, widths );

      recomputeEdges( );

      i <<= 1;

      if ( equalSpacingBox.isSelected( ) || ( ( 0 < i ) && ( edges[ i ] < edges[ i - 1 ] ) ) )
        layoutAll( );

    }

    return b;

  }

/****************************************************************************/

  private boolean moveCenterFirstToEnds( )
  {

    QuanenorLayout p1 = centerPart;

    double width = p1.widths[ 0 ];

    // The center's first width goes to the end of the low end and the start of the high end, then
    // the center loses its last and its first piece.
    boolean b = leftPart.appendPiece( width );

    if ( b )
    {

      rightPart.prependPiece( width );

      p1.removePiece( p1.widths.length - 1 );
      p1.removePiece( 0 );

      setChildren( leftPart, centerPart, rightPart );

    }
    else
    {

      String s = endWidthMessage.format( Millimeter.formatLength( width ) );
      JOptionPane.showMessageDialog( null, s + "." );

    }

    return b;

  }

/****************************************************************************/

  private boolean moveCenterFirstToLeftEnd( )
  {

    QuanenorLayout p1 = centerPart;

    double width = p1.widths[ 0 ];

    boolean b = leftPart.appendPiece( width );

    if ( b )
    {

      p1.removePiece( 0 );

      setChildren( leftPart, centerPart, rightPart );

    }
    else
      JOptionPane.showMessageDialog( null,
        lowEndRoomMessage.format( Millimeter.formatLength( width ) ) );

    return b;

  }

/****************************************************************************/

  private boolean moveCenterLastToRight( )
  {

    QuanenorLayout p1 = centerPart;

    int index = p1.widths.length - 1;
    double width = p1.widths[ index ];

    boolean b = rightPart.prependPiece( width );

    if ( b )
    {

      p1.removePiece( p1.widths.length - 1 );

      setChildren( leftPart, centerPart, rightPart );

    }
    else
      JOptionPane.showMessageDialog( null,
        highEndRoomMessage.format( Millimeter.formatLength( width ) ) );

    return b;

  }

/****************************************************************************/

  public final boolean isAlignedWithFreeSpace( )
  {

    boolean b = false;

    // True when the margin before the first piece equals the margin after the last within 1e-9;
    // needs at least one piece.
    if ( Math.abs( edges[ 0 ] - getTrailingSpace( ) ) < 1.0e-09 )
      b = true;

    return b;

  }

/****************************************************************************/

  private static boolean askConfirm( String message )
  {

    Term title = notchDragTitle;
    boolean b;

    // Only a yes answer returns true; no, or closing the dialog, returns false.
    if ( JOptionPane.showConfirmDialog( null, message, title.getLabel( ),
      JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
      b = true;
    else
      b = false;

    return b;

  }

/****************************************************************************/

  /**  Asks whether a quanenor dragged into a notch should be sent to the
  *    neighboring part, and moves it there if so.
  */

  public final boolean resolveDrag(  int i )
  {
    
    // j codes the case: 0 low end's last piece to center, 1 center's first to low end, 2 center's
    // last to high end, 3 high end's first to center, 4 mirrored pair from the ends to the center,
    // 5 center's outer pair to the ends, 6 a lone center piece to either end, 7 no case.
    boolean b = false;
    
    int j = 7, k, m;
    
    if ( leftPart != null )
    {
      
      // k is the index within the center: -1 is the low end's last piece and m the high end's
      // first.
      k = i - leftPart.widths.length;
      m = centerPart.widths.length;
      
      // While mirroring only pairs move: the end pieces next to the notches give case 4, the
      // center's first or last piece case 5 when the center has more than one. Otherwise single
      // pieces move by the side they touch. Example: low end of 2, center of 3, index 1: k is -1,
      // case 4 or 0.
      if ( !( allowAsymmetry.isSelected( ) ) )
        if ( ( k == -1 ) || ( k == m ) )
          j = 4;
        else if ( ( 1 < m ) && ( ( k == 0 ) || ( k == ( m - 1 ) ) ) )
          j = 5;
        else ;
      else if ( k == -1 )
        j = 0;
      else if ( k == m )
        j = 3;
      else if ( 1 == m )
      {
        
        if ( k == 0 )
          j = 6;
        
      }
      else if ( k == 0 )
        j = 1;
      else if ( k == ( m - 1 ) )
        j = 2;
      
    }
    
    // m keeps the move to perform; case 6 changes it to 1 or 2 from the answers.
    m = j;
    switch ( j )
    {
      
      case 0 :
      case 3 :
        
        b = askConfirm( sendToCenterQuestion.getLabel( ) );
        break;
        
      case 1 :
      case 2 :
        
        b = askConfirm( sendToEndQuestion.getLabel( ) );
        break;
        
      case 4 :
        
        b = askConfirm( sendToCentersQuestion.getLabel( ) );
        break;
        
      case 5 :
        
        b = askConfirm( sendToEndsQuestion.getLabel( ) );
        break;
        
      case 6 :
        
        // A no for the low end leads to a second question for the high end.
        b = askConfirm( sendToLowEndQuestion.getLabel( ) );
        
        if ( b )
          m = 1;
        else
          if ( b = askConfirm( sendToHighEndQuestion.getLabel( ) ) )
            m = 2;
        break;
        
      case 7 :
        
        // Case 7 shows the message and leaves b false, so nothing moves.
        JOptionPane.showMessageDialog( null, manualPlacementBlocked.getLabel( ) 
          + "." );
      
    }
    
    // Each move reports its own success, which becomes the result.
    if ( b )
      switch ( m )
      {
        
        case 0 :
          
          b = transferPiece( leftPart.widths.length - 1, leftPart, true );
          
          break;
          
          
        case 1 :
          
          b = moveCenterFirstToLeftEnd( );
          
          break;
          
          
        case 2 :
          
          b = moveCenterLastToRight( );
          
          break;
          
          
        case 3 :
          
          b = transferPiece( 0, rightPart, false );
          
          break;
          
          
        case 4 :
          
          b = moveRightEndPairToCenter( );
          
          break;
          
          
        case 5 :
          
          b = moveCenterFirstToEnds( );
          
          break;
          
      }
    
    return b;
    
  }

/****************************************************************************/
  /**  Forces mirror-image widths and centers.
    */

  public final boolean normalizeWidths( )
  {

   // Returns true if anything changed. Pairs from the outside in take the smaller of their two
   // widths, and unequal mirrored centers are replaced by their average distance from the ends, on
   // the side each piece was on. Example: length 1000, widths 100 and 80, centers 150 and 880:
   // widths 80, centers 135 and 865.
   boolean b = false;

    double dif;
    
    int i = 0, j = widths.length - 1;
    
    while ( i < j )
    {

      if ( 0.0 < Math.abs( widths[ i ] - widths[ j ] ) )
        if ( widths[ i ] < widths[ j ] )
        {

          b = true;
          widths[ j ] = widths[ i ];

        }
        else if ( widths[ j ] < widths[ i ] )
        {

          b = true;
          widths[ i ] = widths[ j ];

        }

      dif = length - centers[ j ];

      if ( centers[ i ] != dif )
      {

        b = true;
        dif = ( dif + centers[ i ] ) * 0.5;

        if ( dif < 0.5 * length )
        {

          centers[ i ] = dif;
          centers[ j ] = length - dif;

        }
        else if ( 0.5 * length < dif )
        {

          centers[ i ] = length - dif;
          centers[ j ] = dif;

        }

      }

      ++i;
      --j;

    }

    // An odd middle piece off center by more than 1e-8 is centered.
    if ( ( i == j ) && ( 1.0e-8 < Math.abs( length - 2.0 * centers[ i ] ) ) )
    {
      centers[i] = 0.5 * length;
      b = true;
    }
    
    // After changes the result is checked again; if a pair still differs by more than 1e-8, a
    // split layout mirrors its low end and normalizes its center, and an unsplit one is laid out
    // again with its widths.
    if ( b )
    {

      double difMax = 0.0;
      
      i = 0;
      j = widths.length - 1;
      
      while ( i < j )
      {

        difMax = Math.max( difMax, Math.abs( widths[ j ] - widths[ i ] ) );
        dif = ( length - centers[ j ] ) - centers[ i ];
        difMax = Math.max( difMax, Math.abs( dif ) );

        ++i;
        --j;

      }
      
      if ( i == j )
        difMax = Math.max( difMax, Math.abs( centers[ i ] - 0.5 * length ) );

      if ( 1.0e-8 < difMax )
      {

        if ( leftPart != null )
        {
          leftPart.mirror(rightPart);
          centerPart.normalizeWidths( );
          setChildren( leftPart, centerPart, rightPart );
        }
        else
          setWidthsAndLength( length, widths );

      }

    }

    // Edges are rebuilt; no notification is sent here.
    recomputeEdges( );

    return b;

  }

/****************************************************************************/

  private void moveEdgeLeft( int edgeIndex, double value )
  {

    // edgeIndex is a right edge; the piece moves so that edge is at value, keeping its width.
    double width = edges[ edgeIndex ] - edges[ edgeIndex - 1 ];
    edges[ edgeIndex ] = value;
    edges[ edgeIndex - 1 ] = value - width;

  }

/****************************************************************************/

  private int moveEdgeRight( int edgeIndex, double value )
  {

    // edgeIndex is a left edge; the piece moves so that edge is at value, keeping its width.
    // Returns the left edge index of the next piece.
    double width = edges[ edgeIndex + 1 ] - edges[ edgeIndex ];
    edges[ edgeIndex ] = value;
    edges[ edgeIndex + 1 ] = value + width;

    return edgeIndex + 2;

  }

/****************************************************************************/

  private int findEdgeAtOrAfter( int edgeIndex, double value )
  {

    // Starting from a left edge index, skips pieces that end at or before value; a piece ending
    // after value must exist.
    while ( edges[ edgeIndex + 1 ] <= value )
      edgeIndex += 2;

    return edgeIndex;

  }

/****************************************************************************/

  private boolean pushLeft( int edgeIndex, int startIndex, double[ ] bounds )
  {

    // Packs the piece at edgeIndex, together with the earlier pieces that reach past
    // bounds[startIndex - 2], into the span from bounds[startIndex - 1] to bounds[startIndex].
    // Returns false, moving nothing, when their widths exceed the span.
    double startX = bounds[ startIndex ];
    double right = bounds[ startIndex - 1 ];
    double left = bounds[ startIndex - 2 ];

    double altWidth = 0.0;

    int index = edgeIndex;

    while ( ( index >= 0 ) && ( left <= edges[ index + 1 ] ) )
    {

      altWidth += edges[ index + 1 ] - edges[ index ];
      index -= 2;

    }

    // index now is the left edge of the first piece in the group.
    index += 2;

    boolean b = altWidth < 1.0e-9 + ( startX - right );

    if ( b )
    {

      // The piece's right edge goes to the span end, then earlier pieces are pushed left until no
      // two overlap.
      moveEdgeLeft(  edgeIndex + 1, startX);

      while ( index < edgeIndex && edges[ edgeIndex ] < edges[ edgeIndex - 1 ] )
      {

       moveEdgeLeft(  edgeIndex - 1, edges[ edgeIndex ] );
        edgeIndex -= 2;

      }

      // If the group now starts before the span, its first piece moves up to the span start and
      // later pieces are pushed right to clear overlaps.
      if ( edges[ index ] < right )
      {

        moveEdgeRight( index, right );
        index += 2;

        while ( index < edgeIndex && edges[ index ] < edges[ index - 1 ] )
         {

          moveEdgeRight( index, edges[ index - 1 ] );
          index += 2;

        }

      }

    }

    return b;

  }

/****************************************************************************/

  private boolean pushRight( int edgeIndex, int startIndex, double[ ] bounds )
  {

    // Counterpart of pushLeft: packs the piece at edgeIndex with the following pieces that end by
    // bounds[startIndex + 2] into the span from bounds[startIndex] to bounds[startIndex + 1].
    double left = bounds[ startIndex ];
    double right = bounds[ startIndex + 1 ];
    double altRight = bounds[ startIndex + 2 ];

    double altWidth = 0.0, w = right - left;

    int index = edgeIndex;

    while ( ( index < edges.length ) && ( edges[ index + 1 ] <= altRight ) )
    {

      altWidth += edges[ index + 1 ] - edges[ index ];
      index += 2;

    }

    // Fits when the collected widths do not exceed the span.
    boolean b = altWidth <= w;

    if ( b )
    {

      // The piece goes to the span start and later pieces are pushed right; if the last then runs
      // past the span end it is moved back and earlier ones are pushed left.
      moveEdgeRight( edgeIndex, left );
      edgeIndex += 2;

      while ( edgeIndex < index && edges[ edgeIndex ] < edges[ edgeIndex - 1 ] )
      {

        moveEdgeRight( edgeIndex, edges[ edgeIndex - 1 ] );
        edgeIndex += 2;

      }

      index -= 2;

      if ( right < edges[ index + 1 ] )
      {

        moveEdgeLeft( index + 1, right );

        while ( edgeIndex < index && edges[ index ] < edges[ index - 1 ] )
        {

          moveEdgeLeft( index - 1, edges[ index ] );
          index -= 2;

        }

      }

    }

    return b;

  }

/****************************************************************************/

  private void applyLeftEdges( int edgeIndex, double[ ] bounds )
  {

    // Returns the piece at edgeIndex to the low end with its right edge at bounds[2]; as the
    // second piece of a butted pair it takes the first piece with it. While mirroring, the mirror
    // goes to the start of the high end, bounds[7], with its partner.
    moveEdgeLeft( edgeIndex + 1, bounds[ 2 ] );

    boolean b = edgeIndex == 2 && endBoardsButtedBox.isSelected( );

    if ( b )
      moveEdgeLeft(  1, edges[ 2 ] );

    if ( !allowAsymmetry.isSelected( ) )
    {

      edgeIndex = edges.length - 2 - edgeIndex;
      moveEdgeRight(  edgeIndex, bounds[ 7 ] );

      if ( b )
        moveEdgeRight(  edgeIndex + 2, edges[ edgeIndex + 1 ] );

    }

  }

/****************************************************************************/

  private void applyRightEdges( int edgeIndex, double[ ] bounds )
  {

   // Returns the piece to the high end with its left edge at bounds[7]; as the second-to-last of a
   // butted pair, the last piece follows.
   moveEdgeRight(  edgeIndex, bounds[ 7 ] );

    boolean b = edgeIndex + 4 == edges.length && endBoardsButtedBox.isSelected( );

    if ( b )
     moveEdgeRight(  edgeIndex + 2, edges[ edgeIndex + 1 ] );

  }

/****************************************************************************/

  private boolean pushEdges( int edgeIndex, double[ ] bounds )
  {

    // Packs the piece into the center from the low side and, while mirroring, its mirror into the
    // center from the high side; only the first push decides the result.
    boolean b = pushRight( edgeIndex, 4, bounds );

    if ( b )
      if ( !allowAsymmetry.isSelected( ) )
      {

        edgeIndex = edges.length - 2 - edgeIndex;
        pushLeft( edgeIndex, 5, bounds );

      }

    return b;

  }

/****************************************************************************/

  /**  Moves pieces that lie in a notch out of it after a drag, keeping at
    * least one piece in each pallet end, and warns where there is no room.
    *
    * @return true if edges were changed.
    */

  public final boolean dragBoundary( int handleIndex, double fromX )
  {

    // Split layouts only. counter is the current center minus the drag start, part-relative:
    // positive for a move toward the high end, zero meaning no move and no work. Returns true when
    // edges were changed or a piece was pulled back.
    fromX -= this.leadingOffset;
    double counter = centers[ handleIndex ] - fromX;

    boolean b = ( leftPart != null ) && ( counter != 0.0 );

    if ( b )
    {

      boolean excluded = false;
      int i = 1, j = edges.length - 2;

      // With butting and at least four pieces, the end checks use the inner piece of each butted
      // pair.
      if ( endBoardsButtedBox.isSelected( ) && ( 7 < edges.length ) )
      {    // skip the butted pairs at the ends
        i = 3;
        j -= 2;
      }

      // A low end piece whose right edge passed the low end's length is pulled back to end there,
      // its butted partner following, so the low end keeps a piece; the high end gets the same
      // test.
      if ( leftPart.length < edges[ i ] )
      {

        moveEdgeLeft( i, leftPart.length );

        if ( 1 < i )
          moveEdgeLeft( 1, edges[ 2 ] );

        excluded = true;

      }

      double highX = length - rightPart.length;

      if ( edges[ j ] < highX )
      {

        if ( ( j = moveEdgeRight( j, highX ) ) < edges.length )
          moveEdgeRight( j, edges[ j - 1 ] );

        excluded = true;

      }

      if ( excluded )
        JOptionPane.showMessageDialog( null, excludeEndWarning.getLabel( ) );

      b = excluded;

      // bounds: [2] end of the low end, [3] middle of the low notch, [4] and [5] the center span,
      // [6] middle of the high notch, [7] start of the high end, [8] and [9] the length, [0] and
      // [1] stay 0. Example: length 1200, ends 300, notches 100: 0, 0, 300, 350, 400, 800, 850,
      // 900, 1200, 1200.
      double[ ] bounds = new double[ 10 ];
      bounds[ 2 ] = leftPart.length;
      bounds[ 4 ] = centerPart.leadingOffset - leadingOffset;
      bounds[ 3 ] = 0.5 * ( bounds[ 2 ] + bounds[ 4 ] );

      bounds[ 5 ] = bounds[ 4 ] + centerPart.length;
      bounds[ 7 ] = rightPart.leadingOffset - leadingOffset;
      bounds[ 6 ] = 0.5 * ( bounds[ 5 ] + bounds[ 7 ] );

      bounds[ 8 ] = bounds[ 9 ] = length;

      // k is the first piece ending after the low end; it lies in the low notch when its left edge
      // is before the center start.
      int k = findEdgeAtOrAfter( 0, bounds[ 2 ] );

      if ( edges[ k ] < bounds[ 4 ] )
      {

        b = true;

        double width = edges[ k + 1 ] - edges[ k ];

        // The dragged piece moving up: short of the notch middle it returns to the low end; past
        // it, it goes into the center, or back to the low end with a warning when the center is
        // full.
        if ( ( 0.0 < counter ) && ( 2 * handleIndex == k ) )
        {

          if ( edges[ k + 1 ] < bounds[ 3 ] )
            applyLeftEdges( k, bounds );
          else if ( !pushEdges( k, bounds ) )
          {

            String s = centerAcceptMessage.format( Millimeter.formatLength( width ) );
            JOptionPane.showMessageDialog( null, s );

            applyLeftEdges( k, bounds );

          }

        }
        else if ( edges[ k ] <= bounds[ 3 ] )
        {

          // A piece starting at or before the notch middle is packed into the low end, with its
          // mirror into the high end; failing that, a warning, then the center, then the span from
          // bounds[7].
          if ( pushLeft( k, 2, bounds ) )
          {

            if ( !allowAsymmetry.isSelected( ) )
              pushRight( edges.length - 2 - k, 7, bounds );

          }
          else
          {

            String s = lowEndWidthMessage.format(
              Millimeter.formatLength( width ) );
            JOptionPane.showMessageDialog( null, s );

            if ( !pushEdges( k, bounds ) )
              pushRight( k, 7, bounds );

          }

        }
        else if ( !pushRight( k, 4, bounds ) )
        {

          // A piece past the notch middle that the center cannot take: a warning with its width
          // and the center span, and the mirrored piece is packed into the high end.
          String[ ] message =
          {
            Millimeter.formatLength( width ),
            Millimeter.formatLength( bounds[ 5 ] - bounds[ 4 ] )
          };

          String s = notchWidthMessage.format( message );
          JOptionPane.showMessageDialog( null, s );

          pushRight( edges.length - 2 - k, 7, bounds );

        }

      }

      // With asymmetry allowed, the high notch is checked the same way from the high side; while
      // mirroring, the mirror moves above already covered it.
      if ( allowAsymmetry.isSelected( ) )
      {

        int m = findEdgeAtOrAfter( k, bounds[ 5 ] );

        if ( edges[ m ] < bounds[ 7 ] )
        {

          b = true;

          double width = edges[ m + 1 ] - edges[ m ];

          // Moving down: past the notch middle it returns to the high end, otherwise into the
          // center, or back to the high end with a warning.
          if ( counter < 0.0 )
          {

            if ( bounds[ 6 ] < edges[ m ] )
              applyRightEdges( m, bounds );
            else if ( !pushLeft( m, 5, bounds ) )
            {

              String s = centerAcceptMessage.format(
                Millimeter.formatLength( width ) );

              JOptionPane.showMessageDialog( null, s );

              applyRightEdges( m, bounds );

            }

          }
          else if ( bounds[ 6 ] <= edges[ m + 1 ] )
          {

            // Ending at or past the notch middle: packed into the high end, else a warning, then
            // the center, then the low end.
            if ( !pushRight( m, 7, bounds ) )
            {

              String s = highEndWidthMessage.format(
                Millimeter.formatLength( width ) );

              JOptionPane.showMessageDialog( null, s );

              if ( !pushLeft( m, 5, bounds ) )
                pushLeft( m, 2, bounds );

            }

          }
          else if ( !pushLeft( m, 5, bounds ) )
          {

            String[ ] message = { Millimeter.formatLength( width ),
              Millimeter.formatLength( bounds[ 5 ] - bounds[ 4 ] ) };

            String s = notchWidthMessage.format( message );
            JOptionPane.showMessageDialog( null, s );

            // Center full: a warning, and the piece goes to the low end.
            pushLeft( m, 2, bounds );

          }

        }

      }

      // Widths are unchanged by the edge moves, so only centers are rebuilt; the children then
      // take their pieces from the edges, and this layout itself is not notified here.
      int n = 0;

      for ( i = 0; i < edges.length; i += 2 )
        centers[ n++ ] = 0.5 * ( edges[ i ] + edges[ i + 1 ] );

      updateChildLayouts( );

    }

    return b;

  }

/****************************************************************************/

  /**  Returns the free space before and after a piece and the pieces that
    *  move with it, limited to half the length when the piece is mirrored.
    */

  public final double[ ] getSpacingRange( boolean isEndDrag, int handleIndex )
  {

    // Returns the room before and after the group around handleIndex; the middle piece of a
    // mirrored odd count gets 0 and 0.
    double[ ] delta = new double[ 2 ];
 
    int[] neighbors = getNeighborIndices(handleIndex);
    int im = neighbors[1];
    
    if (handleIndex == im )
      return delta;

    int i = neighbors[4];
    int j = neighbors[5];

    QuanenorLayout partLayout;

    if ( ( leftPart == null ) || isEndDrag )
    {

      delta[ 0 ] = getGapBefore(i );
      delta[ 1 ] = getTrailingGap( j );

      if (im >= 0 )
      {
      
        // A mirrored piece may not cross the middle: on the low side its room after is capped at
        // length / 2 minus its right edge. Example: length 1000, right edge 450, gap 120: room 50.
        if ( handleIndex < im )
          delta[ 1 ] = Math.min( delta[ 1 ], 0.5 * length - getRightEdge( j ) );
        else
          delta[ 0 ] = Math.min( delta[ 0 ], getLeftEdge( i ) - 0.5 * length );
          
      }

    }
    else
    {
    
      // In a split layout each gap is measured inside the child holding the group's first or last
      // piece, so the notches bound the room.
      neighbors = new int[] { i };
    
     partLayout = selectChildFor(neighbors);
      
      delta[ 0 ] = partLayout.getGapBefore( neighbors[ 0 ] );
     neighbors[ 0 ] = j;
     partLayout = selectChildFor(neighbors);
      delta[ 1 ] =  partLayout.getTrailingGap( neighbors[ 0 ] );

    }

    return delta;

  }

/****************************************************************************/

  private double[ ] getRangeFor( int handleIndex, int[ ] indices )
  {

    // Like getSpacingRange but with the mirror-aware gap halving of fillGapBounds, and the room of
    // an end piece measured in the owning end when split.
    double[ ] delta = new double[ 2 ];

    int im = widths.length - handleIndex - 1;
    boolean canMirror = !allowAsymmetry.isSelected( );

    if ( handleIndex != im || !canMirror )
    {

      int i = indices[ 4 ];
      int j = indices[ 5 ];

      QuanenorLayout p1;

      if ( leftPart == null )
        fillGapBounds( canMirror, im - handleIndex, i, j, delta );
      else
      {

        indices = new int[] { handleIndex };

        if ( ( p1 = selectChildFor( indices ) ) == leftPart )
        {

          delta[ 0 ] = getGapBefore(  i );
          delta[ 1 ] = leftPart.getTrailingGap(  j );

        }
        else if ( p1 == centerPart )
        {

          im -= handleIndex;
          i = indices[ 0 ];

          centerPart.fillGapBounds( canMirror, im, i, i, delta );

        }
        else
        {

          // im becomes the offset from whole-layout indices to high end indices.
          im = indices[ 0 ] - handleIndex;    // translate to subset indices

          delta[ 0 ] = rightPart.getGapBefore( i + im );
          delta[ 1 ] = getTrailingGap(  j );

        }

      }

    }

    return delta;

  }

/****************************************************************************/

  /**  Helps update drawings for a whole pallet piece.
    */

  private void addToPiece( double changeX, int indexMode, int[ ] indices )
  {

    // Negative slots are skipped.
    int i = indices[ indexMode ];

    if ( i >= 0 )
      centers[ i ] += changeX;

  }

/****************************************************************************/

  /**  Moves a butted neighbor along with a piece and shifts the group back
    *  into its free space.
    */

  private void settleAround( int pieceIndex, int[ ] indices )
  {

    double[] range;
    double changeX;

    // For a butted pair, the piece at the pallet end stays and the inner one moves to touch it,
    // whichever of the two was edited.
    if ( indices[ 4 ] < indices[ 5 ] )
    {

      int n;

      if ( pieceIndex == indices[ 4 ] )
      {

        n = indices[ 5 ];

        if ( pieceIndex == 0 )
          centers[ n ] = centers[ pieceIndex ]
            + 0.5 * ( widths[ pieceIndex ] + widths[ n ] );
        else
          centers[ pieceIndex ] = centers[ n ]
            - 0.5 * ( widths[ pieceIndex ] + widths[ n ] );

      }
      else
        if ( ( n = indices[ 4 ] ) == 0 )
          centers[ pieceIndex ] = centers[ n ]
            + 0.5 * ( widths[ pieceIndex ] + widths[ n ] );
        else
          centers[ n ] = centers[ pieceIndex ]
            - 0.5 * ( widths[ pieceIndex ] + widths[ n ] );

      // Mirrors are reflected about length / 2.
      if ( indices[ 1 ] >= 0 )
      {

        centers[ indices[ 1 ] ] = length - centers[ pieceIndex ];
        centers[ indices[ 3 ] ] = length - centers[ n ];

      }

      recomputeEdges( );

    }

    // A negative gap before moves the group right by the overlap, otherwise a negative gap after
    // moves it left. Example: a gap before of -15 shifts it by 15.
    range = getRangeFor( pieceIndex, indices );
    changeX = 0.0;

    if ( range[ 0 ] < 0.0 )
      changeX = -range[ 0 ];
    else if ( range[ 1 ] < 0.0 )
      changeX = range[ 1 ];

    if ( 0.0 != changeX )
    {

      addToPiece( changeX, 4, indices );

      if ( indices[ 4 ] < indices[ 5 ] )
        addToPiece( changeX, 5, indices );

      int i;

      if ( ( i = indices[ 1 ] ) >= 0 )
        if ( pieceIndex != i )
        {

          changeX = -changeX;    // mirrored pieces move the other way

          addToPiece( changeX, 1, indices );
          addToPiece( changeX, 3, indices );

        }

    }

    recomputeEdges( );
    updateChildLayouts( );
    notifyChanged( );

  }

/****************************************************************************/

  public final String validateLeftEdge( double minLength )
  {

    int i;
    String s = null;

    // Under equal spacing the free space plus the high margin, less the first piece's frame left
    // edge, must reach minLength; otherwise the last piece is tested with its right edge minLength
    // before the end. Example: length 1000, minLength 50, last width 100: left edge 850.
    if ( equalSpacingBox.isSelected( ) )
    {

      double gap = getFreeSpace( );
      double originalX = gap + getTrailingSpace( ) - getLeftEdgeOf( 0 );

      if ( originalX < minLength )
        s = wingLengthPreventedLabel.getLabel( );

    }
    else
    {

      i = widths.length - 1;
      s = validatePlacement( i, this.length - minLength - widths[ i ] );

    }

    return s;

  }

/****************************************************************************/

  /**  Places the last piece so that it ends the given distance before the
    *  end of the length.
    */

  public final void placeRightEdge( double x )
  {

    // x is the gap after the last piece; its left edge goes to length - x - width.
    int i = widths.length - 1;
    placePieceCenter( i, this.length - x - widths[ i ] );

  }

/****************************************************************************/

  /**  Tests whether the first piece can start at the given position.
    */

  public final String validateRightEdge( double minLength )
  {

    String s = null;

    // Under equal spacing the free room on the low side must reach minLength, doubled for both
    // sides while mirroring; otherwise the first piece is tested at minLength.
    if ( equalSpacingBox.isSelected( ) )
    {

      double w = getFreeSpace( );

      if ( allowAsymmetry.isSelected( ) )
      {

        double originalX = w + getLeftEdgeOf( 0 );

        if ( originalX - getTrailingSpace( ) < minLength )
          s = wingLengthPreventedLabel.getLabel( );

      }
      else if ( w + 2.0 * getLeftEdgeOf( 0 ) < minLength * 2.0 )
        s = wingUnsupportedLabel.getLabel( );

    }
    else
      s = validatePlacement( 0, minLength );

    return s;

  }

/****************************************************************************/

  public final String validateAt( double[ ] limits, int pieceIndex, double centerX )
  {

    String s;

    // Like placeWithin: the position is made relative to limits[0] while the layout is rebased.
    if ( isOutsideRange( limits ) )
      s = validatePlacement( pieceIndex, centerX );
    else
    {

      double lengthX = rebaseTo( limits );
      s = validatePlacement( pieceIndex, centerX - limits[ 0 ] );
      restoreBase( limits[ 0 ], lengthX );

    }

    return s;

  }

/****************************************************************************/

  /**  Tests whether a piece can be moved so that its leading edge lies at
    *  the given position, and returns the reason if it can not.
    */

  public final String validatePlacement( int pieceIndex, double centerX )
  {

    // centerX is the left edge as a frame position; delX is how far the piece would move.
    String s = null;

    centerX -= leadingOffset;
    double delX = centerX - getLeftEdge( pieceIndex );

    if ( delX != 0.0 )
    {

      // The room comes from getSpacingRange, so butted partners and mirror limits count.
      double[] range =
        getSpacingRange( false, pieceIndex );

      if ( delX < 0.0 )
      {

        if ( range[ 0 ] < -delX )
          if ( pieceIndex > 0 )
          {

            // Blocked by the previous piece, whose left edge is named.
            String[ ] message =
            {
              quanenorName,
              Millimeter.formatLength( edges[ 2 * pieceIndex - 2 ] )
            };

            s = blockedMessage.format( message );

          }
          else
            s = blockedPartMessage.format(  lowEndName  );

      }
      else if ( range[ 1 ] < delX )
        if ( pieceIndex + 1 == widths.length )
          s = blockedPartMessage.format( highEndName  );
        else
        {

          String[ ] message =
          {
            quanenorName,
            Millimeter.formatLength( edges[ 2 * pieceIndex + 2 ] )
          };

          s = blockedMessage.format( message );

        }

    }

    // Split layouts also reject a position that would leave a piece in a notch: the new edges are
    // written in place, the regions are scanned, and recomputeEdges at the end restores the edges
    // from the unchanged centers.
    if ( ( s == null ) && ( leftPart != null ) )
    {

      edges[ 2 * pieceIndex ] = centerX;
      edges[ 2 * pieceIndex + 1 ] = centerX + widths[ pieceIndex ];

      int[ ] indices = new int[ 4 ];

      int i = 0;

      // indices[0] is the first piece ending past the low end and indices[1] the first starting at
      // or after the center, so a difference means a piece sits in the low notch; indices[2] and
      // [3] do the same for the high notch.
      while ( edges[ i + 1 ] <= leftPart.length )
        i += 2;

      indices[ 0 ] = i;

      double lowX = centerPart.leadingOffset - leadingOffset;

      while ( edges[ i ] < lowX )
        i += 2;

      indices[ 1 ] = i;

      double highX = lowX + centerPart.length;

      while ( edges[ i + 1 ] <= highX )
        i += 2;

      indices[ 2 ] = i;

      double rightX = rightPart.leadingOffset - leadingOffset;

      while ( edges[ i ] < rightX )
        i += 2;

      indices[ 3 ] = i;

      if ( ( indices[ 0 ] < indices[ 1 ] ) && ( pieceIndex < indices[ 1 ] ) )
        s = lowNotchLabel.getLabel( );
      else if ( indices[ 2 ] < indices[ 3 ] )
        s = highNotchLabel.getLabel( );

      recomputeEdges( );

    }

    return s;

  }

/****************************************************************************/

  public final void setWidthsAndLength( double requestedLength, double[ ] array )
  {

    // Centers are reused when the count is unchanged; layoutAll recomputes them.
    widths = AppUtils.cloneDoubles( array );

    if ( centers.length != widths.length )
      centers = new double[ widths.length ];

    length = requestedLength;
    layoutAll( );
    notifyChanged( );

  }

/****************************************************************************/

  public final void setCentersAbsolute( double[ ] array )
  {

    // Reads as many values as there are pieces; the array must be at least that long.
    for ( int i = 0; i < centers.length; ++i )
      centers[ i ] = array[ i ] - leadingOffset;    // to part-relative

    recomputeEdges( );
    notifyChanged( );

  }

/****************************************************************************/

  public final void setCentersFromEdges( double[ ] bounds )
  {

    // Inverse of getCenteredEdges: midpoints of the pairs shifted back from the middle. Example:
    // middle 500, edges -500 and -400 give center 50.
    double[ ] x = new double[ bounds.length / 2 ];

    int j = 0;

    for ( int i = 0; i < bounds.length; i += 2 )
      x[ j++ ] = 0.5 * ( bounds[ i ] + bounds[ i + 1 ] );

    double centerX = 0.5 * ( this.length + trailingOffset - leadingOffset );

    for ( int i = 0; i < this.centers.length; ++i )
      this.centers[ i ] = centerX + x[ i ];

    recomputeEdges( );
    notifyChanged( );

  }

/****************************************************************************/

  private void distributeLeft( )
  {

    // Butted pair at the start, the other pieces packed from the end of the length downward with
    // equal gaps. Needs at least two pieces; with exactly two the gap is not used. Example: length
    // 1000, four pieces of 100: centers 50, 150, 550, 950.
    centers[ 0 ] = 0.5 * widths[ 0 ];
    centers[ 1 ] = widths[ 0 ] + 0.5 * widths[ 1 ];

    double startX;

    int n = widths.length;

    if ( 0 < widths.length )
    {

      double dif = getFreeSpace( ) / ( n - 2 );
      startX = this.length;

      while ( 2 < n )
      {

        --n;
        centers[ n ] = startX - 0.5 * widths[ n ];
        startX -= widths[ n ] + dif;

      }

    }

    recomputeEdges( );

  }

/****************************************************************************/

  private void alignFirstPiece( )
  {

    // Moves the second piece to touch the first using the current edges; edges must be recomputed
    // afterwards.
    if ( 1 < widths.length )
      centers[ 1 ] = edges[ 1 ] + 0.5 * widths[ 1 ];

  }

/****************************************************************************/

  private void alignLastPiece( )
  {

    // Moves the second-to-last piece to touch the last using the current edges.
    int i = centers.length - 2;

    if ( i >= 0 )
      centers[ i ] = edges[ edges.length - 2 ] - 0.5 * widths[ i ];

  }

/****************************************************************************/

  private void distributeRight( )
  {

    // Counterpart of distributeLeft: butted pair at the end, other pieces from 0 upward with equal
    // gaps. Example: length 1000, four pieces of 100: centers 50, 450, 850, 950.
    int i, j = widths.length - 1;

    centers[ j ] = length - 0.5 * widths[ j ];
    centers[ --j ] = length - 0.5 * widths[ j ];
    centers[ j ] -= widths[ j + 1 ];

    if ( j > 0 )
    {

      double dif = getFreeSpace( ) / j;
      double originalX = 0.0;

      for ( i = 0; i < j; ++i )
      {

        centers[ i ] = originalX + 0.5 * widths[ i ];
        originalX += widths[ i ] + dif;

      }

    }

    recomputeEdges( );

  }

/****************************************************************************/

  private int resizeFromPolicy( int newCount, double value )
  {

    // Resize rule for end parts: in butted mode pieces are removed from or added on the side away
    // from the anchored end, otherwise at the middle.
    int delta = newCount - widths.length;

    if ( delta < 0 )
    {

      double[ ] newWidths = new double[ newCount ];
      centers = new double[ newCount ];

      // Down to one piece keeps the one at the anchored end, placed against it; down to zero
      // empties the part. Case 1 falls through to case 0, which only reassigns the same array.
      if ( newCount < 2 )
      {

        switch ( newCount )
        {

          case 1 :

            if ( anchorsLeft )
            {

              newWidths[ 0 ] = widths[ 0 ];
              centers[ 0 ] = 0.5 * widths[ 0 ];

            }
            else
            {

              newWidths[ 0 ] = widths[ widths.length - 1 ];
              centers[ 0 ] = length - 0.5 * newWidths[ 0 ];

            }

            widths = newWidths;

          case 0 :
            widths = newWidths;
        }

        recomputeEdges( );

      }
      else if ( endBoardsButtedBox.isSelected( ) )
      {

        // Butted: keeps the pieces nearest the anchored end.
        if ( anchorsLeft )
        {

          System.arraycopy( widths, 0, newWidths, 0, newCount );

          widths = newWidths;
          distributeLeft( );

        }
        else
        {

          System.arraycopy( widths, widths.length - newCount, newWidths, 0, newCount );

          widths = newWidths;
          distributeRight( );

        }

      }
      else
      {

        // Otherwise keeps the first ceil and the last floor half of the new count.
        int half = newCount / 2, centerIndex = half
          + ( newCount & 1 );

        System.arraycopy( widths, 0, newWidths, 0, centerIndex );

        System.arraycopy( widths, widths.length - half, newWidths,
          centerIndex, half );

        widths = newWidths;
        layoutAll( );

      }

    }
    else if ( delta > 0 )
    {

      double[ ] newWidths = new double[ newCount ];
      centers = new double[ newCount ];

      // A single new piece of the given width sits against the anchored end.
      if ( newCount == 1 )
      {

        newWidths[ 0 ] = value;
        widths = newWidths;

        if ( anchorsLeft )
          centers[ 0 ] = value * 0.5;
        else
          centers[ 0 ] = length - value * 0.5;

        recomputeEdges( );

      }
      else if ( endBoardsButtedBox.isSelected( ) )
      {

        // Butted growth adds the new pieces on the inner side: after the old ones for the low end,
        // before them for the high end.
        if ( anchorsLeft )
        {

          System.arraycopy( widths, 0, newWidths, 0, widths.length );

          Arrays.fill( newWidths, widths.length, newCount, value );

          widths = newWidths;
          distributeLeft( );

        }
        else
        {

          Arrays.fill( newWidths, 0, delta, value );

          System.arraycopy( widths, 0, newWidths, delta, widths.length );

          widths = newWidths;
          distributeRight( );

        }

      }
      else
      {

        // Otherwise the new pieces go after the first ceil(n/2) old ones.
        int centerIndex, half = widths.length / 2;
        centerIndex = half + ( widths.length & 1 );

        System.arraycopy( widths, 0, newWidths, 0, centerIndex );

        Arrays.fill( newWidths, centerIndex, centerIndex + delta, value );

        System.arraycopy( widths, centerIndex, newWidths, centerIndex + delta, half );

        widths = newWidths;
        centers = new double[ newCount ];
        layoutAll( );

      }

    }

    return delta;

  }

/****************************************************************************/

  public final void copyFrom( QuanenorLayout object )
  {

    // Copies the source's values and, recursively, its children; models and the count listener are
    // updated as in notifyChanged, but there is no parent forwarding or post action. A source
    // without children clears only leftPart.
    leadingOffset = object.leadingOffset;
    trailingOffset = object.trailingOffset;

    length = object.length;
    centers = AppUtils.cloneDoubles( object.centers );
    widths = AppUtils.cloneDoubles( object.widths );

    recomputeEdges( );

    if ( ( object.leftPart ) == null )
      leftPart = null;
    else
    {

      createChildren( );

      leftPart.copyFrom(object.leftPart );
      centerPart.copyFrom(object.centerPart );
      rightPart.copyFrom(object.rightPart );

    }

    if ( this.countListener != null )
      countListener.countChanged( widths.length );

    if ( widthModel != null )
      widthModel.setValues( widths );

    if ( positionModel != null )
      if ( leadingOffset == 0.0 )
        positionModel.setValues( centers );
      else
        positionModel.setValues( getCentersAbsolute( ) );

  }

/****************************************************************************/

  public final void setFromStringers( ComponentBoards[ ] x )
  {

    setStringerLayout( length, x );

  }

/****************************************************************************/

  public final void setStringerLayout( double newLength, ComponentBoards[ ] x )
  {

    // Takes each board's width and center as given and only rebuilds edges; nothing is notified.
    this.length = newLength;
    widths = new double[ x.length ];
    centers = new double[ x.length ];

    for ( int i = 0; i < widths.length; ++i )
    {

      ComponentBoards b;

      widths[ i ] = ( b = x[ i ] ).getWidth( );
      centers[ i ] = b.getCenter( );

    }

    recomputeEdges( );

  }

/****************************************************************************/

  public final void refreshFromGlobal( )
  {

    setFromGlobal( length );

  }

/****************************************************************************/

  public final void setFromGlobal( double newLength )
  {

    this.length = newLength;

    // The shared settings list must hold AnalysisSettings elements, each giving a width and a
    // center.
    ArrayList globalBoards = AnalysisSettings.boards;

    widths = new double[ globalBoards.size( ) ];
    centers = new double[ widths.length ];

    for ( int i = 0; i < widths.length; ++i )
    {

      AnalysisSettings b = (AnalysisSettings)(
        globalBoards.get( i ) );

      widths[ i ] = b.getWidth( );
      centers[ i ] = b.getCenter( );

    }

    recomputeEdges( );

  }

/****************************************************************************/

  /**  Copies a mirror image of this layout into the given layout.
    */

  public final void mirror( QuanenorLayout layout )
  {

    // Copies the length, reverses the piece order and reflects each center about the middle.
    // Example: length 300, centers 50 and 200 become 100 and 250. Offsets are not copied, nothing
    // is notified, and the target's reversed flag becomes the opposite of this one's.
    layout.length = this.length;

     double[ ] x = this.widths;
     int i = widths.length - 1, j = 0;
    layout.widths = new double[ x.length ];

    for ( ; i >= 0; --i )
       layout.widths[ j++ ] = x[ i ];

    x = this.centers;
    i = centers.length - 1;
    j = 0;
    layout.centers = new double[ x.length ];

    for ( ; i >= 0; --i, ++j )
      layout.centers[ j ] = layout.length - x[ i ];

    layout.recomputeEdges( );
    layout.reversed = !reversed;

  }

/****************************************************************************/

  /**  Fills the length with up to the given number of pieces of one width.
    *
    *  @param newPieceCount the largest number of pallet pieces.
    *
    *  @param proposedWidth the width for all of the deckboards.
    *
    *  @param totalLength the frame length.
    *
    */

  public final void setEvenPieces( int newPieceCount, double proposedWidth,
    double totalLength )
  {

    // Butted branch: needs more than three pieces requested and room for four widths; the count is
    // half the widths that fit beyond four, plus four, capped by newPieceCount. Example: length
    // 1200, width 100: 8 fit beyond four, count 8.
    this.length = totalLength;

    if ( endBoardsButtedBox.isSelected( ) && ( 3 < newPieceCount )
      && ( proposedWidth * 4.0 <= totalLength ) )
    {

      int n = (int)((totalLength - proposedWidth * 4.0) / proposedWidth);

      int half = n / 2;
      int count = half + 4;

      count = count < 4 ? 4 : Math.min( count, newPieceCount );
      centers = new double[ count ];
      widths = new double[ count ];
      Arrays.fill( widths, proposedWidth );

      layoutAll( );

    }
    else if ( proposedWidth * 2.0 <= totalLength )
    {

      // Two-width branch: half of what fits beyond two, plus two, capped. Example: length 1200,
      // width 100: 10 beyond two give 7. A count of zero still becomes one piece when one width
      // fits.
      int n = (int)( ( totalLength - proposedWidth * 2.0) / proposedWidth );

      int half = n / 2;
      int count = half + 2;

      count = Math.min( count, newPieceCount );
      count = ( count == 0 ) && ( proposedWidth <= totalLength ) ? 1 : count;
      centers = new double[ count ];
      widths = new double[ count ];
      Arrays.fill( widths, proposedWidth );

      layoutAll( );

    }
    else if ( proposedWidth <= totalLength )
    {

      // Only one width fits: a single piece in the middle.
      widths = new double[ 1 ];
      widths[ 0 ] = proposedWidth;
      centers = new double[ 1 ];
      centers[ 0 ] = totalLength * 0.5;

    }
    else
    {

      // Nothing fits: the layout is emptied.
      widths = new double[ 0 ];
      centers = new double[ 0 ];
      edges = new double[ 0 ];

    }

    notifyChanged( );

  }

/****************************************************************************/

  /**  Fills the length with pieces of one width that follow a first piece
    *  of its own width.
    *
    *  @param place the width of the first piece.
    *
    *  @param proposedWidth the width for the other deckboards.
    *
    *  @param totalLength the frame length.
    */

  public final void setNotchPieces( int n, double place, double proposedWidth,
    double totalLength )
  {
     // The first piece has width place and the rest proposedWidth; the count is capped at 20.
     length = totalLength;

    if ( endBoardsButtedBox.isSelected( ) && ( proposedWidth * 2.0 <= totalLength ) )
    {

      // Butted: a first piece that leaves no room for a second falls back to the common width.
      // Example: length 1000, place 150, width 100: 10 fit, count 7, free 250, step 150, centers
      // 75, 200, then 350 up to 950.
      if ( totalLength < place + proposedWidth )
        place = proposedWidth;

      int i = (int)((totalLength - proposedWidth + place) / proposedWidth);

      int half = i / 2;

      int count = half + 2;
      count = Math.min( count, 20 );

      centers = new double[ count ];
      widths = new double[ count ];
      Arrays.fill( widths, proposedWidth );

      widths[ 0 ] = place;

      centers[ 0 ] = place * 0.5;
      centers[ 1 ] = place + 0.5 * proposedWidth;

      if ( 2 < count )
      {

        double dif = getFreeSpace( ) / ( count - 2 );
        place = totalLength - 0.5 * proposedWidth;
        dif += proposedWidth;    // advance by full board plus gap

        --count;

        // Pieces from the last down to index 2 are placed one step apart from the end.
        while ( 1 < count )
        {

          centers[ count-- ] = place;

          place -= dif;

        }

      }

    }
    else
    {

      // Otherwise half of what fits beyond the first piece, plus one; layoutAll spaces them.
      if ( totalLength < place )
        place = proposedWidth;

      int i = (int)( (totalLength - place) / proposedWidth );

      int half = i / 2;
      int count = half + 1;

      count = Math.min( count, 20 );
      centers = new double[ count ];
      widths = new double[ count ];
      Arrays.fill( widths, proposedWidth );

      widths[ 0 ] = place;

      if ( 1 < count )
        layoutAll( );
      else if ( count > 0 )
        centers[ 0 ] = place * 0.5;

    }

    notifyChanged( );

  }

/****************************************************************************/

  /**  Calculates the limiting value for a new X-value of a mouse drag
  *    operation.
  *
  *  @param index the selected quanenor handle number.
  *
  *  @param requestedX the requested value.
  *
  *  @return the requested value, limited to the range allowed for the piece.
  */

  public final double getAllowanceAt( int index, double requestedX )
  {

    // Limits a dragged edge position to the piece's edges widened by its room in the owning child.
    // Example: center 500, width 100, room 30 before and 40 after: results are clamped to 420
    // through 590.
    int[ ]  values = { index };
    double limitingX;
    QuanenorLayout partLayout = selectChildFor( values );
    double[ ] bounds = partLayout.getGapAllowance( values[ 0 ] );
    limitingX = 0.5 * widths[ index ];
    double lowX = centers[ index ] - limitingX - bounds[ 0 ];
    limitingX = requestedX <= lowX ? lowX : Math.min( requestedX,
      centers[ index ] + limitingX + bounds[ 1 ] );
    return limitingX;

  }

/****************************************************************************/

  /**  Tests a new piece width, either for the entire layout or for the
  *  part of it that lies within the given limits.
  */

  public final String validateWithin( double[ ] limits, int pieceIndex,
    double width )
  {

    String s;

    if ( isOutsideRange( limits ) )
      s = validateWidth( pieceIndex, width );
    else
    {

      double lengthX = rebaseTo( limits );
      s = validateWidth( pieceIndex, width );
      restoreBase( limits[ 0 ], lengthX );

    }

    return s;

  }

/****************************************************************************/

  /**  Tests whether a piece can be widened to the requested width, and
  *  returns the reason if it can not.
  */

  public final String validateWidth( int pieceIndex, double requestedW )
  {

    double[ ]  bounds;
    int l, j = pieceIndex;
    String s = null;
    // Only widening is tested; equal or narrower widths return null.
    double deltaW = requestedW - widths[ j ];

    if ( 0.0 < deltaW )
     {

      int[ ]  values = { j };
      QuanenorLayout partLayout = selectChildFor( values );
      double originalX, originalW;

      // Equal spacing: the extra width, doubled for a mirrored piece other than the part's middle
      // one, must fit in the owning part's free space.
      if ( equalSpacingBox.isSelected( ) )
      {

        originalW = deltaW;

        if ( !allowAsymmetry.isSelected( ) )
        {

          l = 2 * values[ 0 ] + 1;

          if ( l != partLayout.widths.length )
         originalW += deltaW;

        }

        originalX = partLayout.getFreeSpace( );

        if ( originalX < originalW )
          s = openSpaceLabel.getLabel( ) + ".";

      }
      else if ( !allowAsymmetry.isSelected( ) && ( 2 * pieceIndex + 1 == widths.length ) )
      {

        // Middle piece of a mirrored odd count: the space between its neighbors in the owning
        // part, as frame positions, must hold the requested width.
        l = values[ 0 ];
        originalX = partLayout.length;

        if ( l + 1 < partLayout.widths.length )
          originalX = partLayout.getLeftEdgeOf( l + 1 );

        if ( l > 0 )
          originalX -= partLayout.getRightEdgeOf( l - 1 );

        if ( originalX + 1.0e-09 < requestedW )
          s = sideConstraintLabel.getLabel() + ".";
      }
      else
      {

        // Otherwise the room before and after must cover the extra width. Example: room of 20 and
        // 15 blocks a widening of 40.
        bounds = getGapAllowance( pieceIndex );

        if ( bounds[ 0 ] + bounds[ 1 ] + 1.0e-09 < deltaW )
          s = sideConstraintLabel.getLabel() + ".";

      }

    }

    return s;

  }

/****************************************************************************/

  public final int countAllPieces( double spacing )
  {

    int n;

    // Split layouts add each part's count at the given width.
    if ( leftPart != null )
    {

      n = leftPart.countPiecesAt( spacing );

      n += centerPart.countPiecesAt( spacing );
      n += rightPart.countPiecesAt( spacing );

    }
    else
      n = countPiecesAt( spacing );

    return n;

  }

/****************************************************************************/

  /**  Creates a layout for the pieces lying wholly between two bounds.
  *    When there are none, one piece of the smallest width is placed at
  *    the low bound, at the high bound or in the middle.
  *
  *  @param x selects the low bound, the high bound or the middle.
  *
  *  @param lowBound transferred to new subLayout
  *
  *  @param highBound transferred to new subLayout
  *
  *  @return a layout controller for the subset of centerline data.
  */

  private QuanenorLayout createSubLayout( double x, double lowBound,
    double highBound )
  {

    // The new part spans lowBound to highBound with lowBound as its offset; pairs are taken in
    // order from the first starting at or after lowBound until one ends past highBound.
    QuanenorLayout partLayout;

    ( partLayout = new QuanenorLayout( ) ).length = highBound - lowBound;
    partLayout.leadingOffset = lowBound;
    ArrayList x1 = new ArrayList( );

    for ( int i = 0; i < edges.length; i += 2 )
      if ( lowBound <= edges[ i ] )
        if ( edges[ i + 1 ] <= highBound )
        {

          double[ ] bounds =
          {
            edges[ i ],
            edges[ i + 1 ]
          };

          x1.add( bounds );

        }
        else
          i = edges.length;

    // No pieces: one of the smallest width, at most the span, at the chosen place; with no pieces
    // in this layout getMinWidth gives Double.MAX_VALUE, so the span width is used. Example for
    // the middle: 400 to 800 with width 100 gives 550 to 650.
    if ( x1.size( ) == 0 )
    {

      double minWidth = Math.min( getMinWidth( ), highBound - lowBound );

      double[ ] x0 = new double[ 2 ];

      if ( x == lowBound )
      {

        x0[ 0 ] = lowBound;
        x0[ 1 ] = lowBound + minWidth;

      }
      else
        if ( x == highBound )
        {

          x0[ 0 ] = highBound - minWidth;
          x0[ 1 ] = highBound;

        }
        else
        {

          x0[ 0 ] = lowBound + highBound - minWidth;
          x0[ 1 ] = lowBound + highBound + minWidth;
          x0[ 0 ] *= 0.5;
          x0[ 1 ] *= 0.5;

        }

      x1.add( x0 );

    }

    partLayout.setFromRanges( lowBound, x1 );

    return partLayout;

  }

/****************************************************************************/

  private void setFromRanges( double leadingOffset, ArrayList x0 )
  {

    // The parameter, not the field, is subtracted to make centers relative; edges are left for a
    // later recompute.
    widths = new double[ x0.size( ) ];
    centers = new double[ widths.length ];

    for ( int i = 0; i < widths.length; ++i )
    {

      double[ ] x1 = (double[ ])x0.get( i );

      widths[ i ] = x1[ 1 ] - x1[ 0 ];
      centers[ i ] = 0.5 * ( x1[ 0 ] + x1[ 1 ] ) - leadingOffset;

    }

  }

/****************************************************************************/

  public final void reset( )
  {

    // Only leftPart is cleared; the notification reports a count of zero.
    leftPart = null;
    widths = new double[ 0 ];
    centers = new double[ 0 ];
    edges = new double[ 0 ];

    notifyChanged( );

  }

/****************************************************************************/

  /**  Splits the layout into two end parts and a center part that are
    *  separated by the notches.
    */

  public final void buildChildren( double frameLength )
  {

    // Example: frame 1200, end length 300, notch 100: center length 400, center offset 400, high
    // end offset 900.
    double w = AnalysisSettings.getEndLength( );
    double dif = AnalysisSettings.getNotchWidth( );
    double length = frameLength - 2.0 * ( w + dif );

    if ( leftPart != null )
    {

      // Existing children are resized: the low end with its own offsets counted in w, the others
      // to the plain lengths.
      leftPart.resizeTo( true, w );
      centerPart.resizeTo( false, length );
      rightPart.resizeTo( false, leftPart.length );

    }
    else
    {

      // New children are cut from this layout's edges; a first argument equal to a bound places a
      // fallback piece there, otherwise in the middle.
      leftPart = createSubLayout( 0.0, 0.0, w );
      centerPart = createSubLayout( -1.0, w + dif, w + dif + length );
      rightPart = createSubLayout( frameLength, frameLength - w, frameLength );

    }

    centerPart.leadingOffset = w + dif;
    rightPart.leadingOffset = centerPart.leadingOffset + centerPart.length + dif;

    setChildren( leftPart, centerPart, rightPart );

  }

/****************************************************************************/

  private void relinkChildren( )
  {

    setChildren( leftPart, centerPart, rightPart );

  }

/****************************************************************************/

  /**  Re-calculates combined values from the children values and connects
    *  the children to the check boxes of this layout.
    */

  public final void setChildren( QuanenorLayout p0, QuanenorLayout p1,
    QuanenorLayout p2 )
  {

    // The ends share spacing and butting with this layout but get the preselected asymmetry box;
    // the center shares spacing and this layout's asymmetry box, so mirroring inside the center
    // follows this layout, and gets the separate butting box.
    this.leftPart = p0;
    leftPart.anchorsLeft = true;
    leftPart.isEndPart = true;
    leftPart.equalSpacingBox = this.equalSpacingBox;
    leftPart.endBoardsButtedBox = this.endBoardsButtedBox;
    leftPart.allowAsymmetry = checkedCheckBox;
    centerPart = p1;
    centerPart.equalSpacingBox = this.equalSpacingBox;
    centerPart.allowAsymmetry = this.allowAsymmetry;
    centerPart.endBoardsButtedBox = centerButtedBox;
    rightPart = p2;
    rightPart.isEndPart = true;
    rightPart.equalSpacingBox = this.equalSpacingBox;
    rightPart.endBoardsButtedBox = this.endBoardsButtedBox;
    rightPart.allowAsymmetry = checkedCheckBox;

    int n = leftPart.widths.length;

    n += centerPart.widths.length;
    n += rightPart.widths.length;

    centers = new double[ n ];
    widths = new double[ n ];

    leadingOffset = leftPart.leadingOffset;
    // This layout spans from the low end's start to the high end's end.
    length = rightPart.length + rightPart.leadingOffset - leftPart.leadingOffset;

    // Child centers move into this layout's coordinates by each child's offset minus the low
    // end's. Example: center offset 400 with the low end at 0 turns a center piece at 50 into 450.
    n = leftPart.copyRange( 0, 0, centers, widths );

   n = centerPart.copyRange( centerPart.leadingOffset - leftPart.leadingOffset,
      n, centers, widths );

   rightPart.copyRange( rightPart.leadingOffset - leftPart.leadingOffset, n, centers,
      widths );

    leadingOffset = leftPart.leadingOffset;

    recomputeEdges( );

    notifyChanged( );

  }

/****************************************************************************/

  /**  Drops the child layouts.
    */

  public final void clearChildren( )
  {

    leftPart = centerPart = rightPart = null;

  }

/****************************************************************************/

  /**  Copies the centers and widths of this layout into larger arrays.
    *
    *  @param x to be added to all centers
    *
    *  @param index at which the copy will begin in destinations
    *
    *  @param destX first array, getting center values
    *
    *  @param destW second array to get all widths
    *
    *  @return index after the last copied element.
    *
    */

  private int copyRange( double x, int index, double[ ] destX, double[ ] destW )
  {

    for ( int i = 0; i < widths.length; ++i )
    {

      destX[ index ] = x + centers[ i ];
      destW[ index++ ] = widths[ i ];

    }

    return index;

  }

/****************************************************************************/

  public final void setPositionsAndWidths( double[ ] x, double[ ] w )
  {

    // Centers are taken as part-relative.
    centers = AppUtils.cloneDoubles( x );
    widths = AppUtils.cloneDoubles( w );

    notifyChanged( );

  }

/****************************************************************************/

  public final int getPieceCount( )
  {

   return widths.length;

  }

/****************************************************************************/

  public final double getMinWidth( )
  {

    // Double.MAX_VALUE for an empty layout.
    double w = Double.MAX_VALUE;

    for ( int i = 0; i < widths.length; ++i )
       w = Math.min( w, widths[ i ] );

    return w;

  }

/****************************************************************************/

  /**  Calculates the number of pallet pieces that fit into the frame when
    *  the free space is filled with pieces of the proposed width.
    */

  public final int countPiecesAt( double proposedWidth )
  {

    // The cast truncates toward zero, and negative free space can lower the result. Example: 350
    // free at width 100 adds 3.
    double totalSpace = getFreeSpace( );

    return widths.length + (int)( totalSpace / proposedWidth );

  }

/****************************************************************************/

  /**  Recalculates the piece edges from the centers and widths.
    */

  private void recomputeEdges( )
  {

    int k = 0;

    // Edges follow piece order and are ascending only when pieces do not overlap.
    edges = new double[ 2 * widths.length ];

    if ( edges.length > 0 )
    {

      for ( int i = 0; i < widths.length; ++i )
      {

        double w = 0.5 * widths[ i ];

        double x = centers[ i ];
        edges[ k++ ] = x - w;
        edges[ k++ ] = x + w;

      }

    }

  }

/***************************************************************************/

  public final double getLeftEdgeOf( int index )
  {

    // Frame position of the left edge; an index past the last piece gives 0.0 instead of an error.
    index <<= 1;

    double val = index < edges.length ? edges[ index ] + leadingOffset : 0.0;

    return val;

  }

/***************************************************************************/

  public final double getRightEdgeOf( int index )
  {

    index = 2 * index + 1;

    double val = index < edges.length ? edges[ index ] + leadingOffset : 0.0;

    return val;

  }

/***************************************************************************/

  public final double getLastEdge( )
  {

    // Part-relative, unlike getRightEdgeOf; 0.0 when empty.
    double val = 0.0;

    if ( edges.length > 0 )
      val = edges[ edges.length - 1 ];

    return val;

  }

/***************************************************************************/

  public final double[ ] getOuterEdges( )
  {

    // Part-relative first and last edges; needs at least one piece.
    double[ ] x = { edges[ 0 ], edges[ edges.length - 1 ] };

    return x;

  }

/***************************************************************************/

  public final double getRightMargin( )
  {

    // The margin after the last piece plus leadingOffset.
    double x = 0.0;

    if ( edges.length > 0 )
      x = length - edges[ edges.length - 1 ];

    x += leadingOffset;

    return x;

  }

/***************************************************************************/

  private double getTrailingSpace( )
  {

    // Part-relative margin after the last piece; 0.0 when empty.
    double x = 0.0;

    if ( edges.length > 0 )
      x = length - edges[ edges.length - 1 ];

    return x;

  }

/***************************************************************************/

  public final double getCenterOf( int index )
  {

    return centers[ index ] + leadingOffset;

  }

/***************************************************************************/

  public final double getWidthOf( int index )
  {

    return widths[ index ];

  }

/***************************************************************************/

  public final double getLastWidth( )
  {

    double x = 0.0;

    if ( widths.length > 0 )
      x = widths[ widths.length - 1 ];

    return x;

  }

/***************************************************************************/

  public final double getLastCenter( )
  {

    double x;

    // Gives the frame position of the last piece's right edge, or half the length when empty.
    if ( widths.length > 0 )
      x = getRightEdgeOf( widths.length - 1 );
    else
      x = 0.5 * length;

    return x;

  }

/***************************************************************************/

  public final void setEdgesFrom( double[ ] bounds )
  {

    // Keeps the length; the pairs replace the pieces and listeners are notified.
    setEdges( length, bounds );

  }

/****************************************************************************/

  /**  Returns pairs of distances from the middle at which the pieces on the
  *    low side, mirrored, overlap the pieces on the high side.
  */

  public final double[ ] getFreeRanges( )
  {

    // Works on edges centered on the middle, which must be ascending for the binary search. inside
    // ends on the right edge of the last low-side piece and i on the left edge of the first
    // high-side piece; a piece across the middle belongs to neither.
    double[ ] bounds = getCenteredEdges( );

    int i = Arrays.binarySearch( bounds, 0.0 );
    int inside;

    if ( i >= 0 )
    {

      // A left edge exactly at 0 leaves the previous right edge as inside; a right edge at 0 is
      // itself inside.
      if ( ( i & 1 ) == 0 )
        inside = i - 1;
      else
      {

        inside = i;
        ++i;

      }

    }
    else
    {

      // An even insertion point means 0 lies in a gap; an odd one means 0 lies within a piece,
      // which is skipped.
      if ( ( i = -1 - i ) % 2 == 0 )    inside = i - 1;
      else
      {

        inside = i - 2;
        ++i;

      }

    }

    ArrayList<double[ ]> b = new ArrayList<>( );

    // The low piece is mirrored to [-right, -left] and compared with the high piece; the one
    // ending first advances, and an overlap is recorded with both ends. Example: edges -500, -400,
    // -100, 100, 380, 480 give the overlap 400 to 480.
    while ( ( inside > 0 ) && ( i < bounds.length ) )
      if ( -bounds[ inside - 1 ] <= bounds[ i ] )
      {

        inside -= 2;

      }
      else if ( bounds[ i + 1 ] < -bounds[ inside ] )
      {

        i += 2;

      }
      else
      {

        double outside = Math.max( -bounds[ inside ], bounds[ i ] );
        double range = Math.min( -bounds[ inside - 1 ], bounds[ i + 1 ] );

        b.add( new double[ ] { outside, range } );
        // The 1e-9 tolerance advances a side whose end equals the overlap end.
        range += 0.000000001;

        if ( -bounds[ inside - 1 ] <= range )
         inside -= 2;

        if ( bounds[ i + 1 ]  <= range )
         i += 2;

      }

    bounds = new double[ 2 * b.size( ) ];
    i = 0;

    for ( double[ ] x3 : b )
    {

      bounds[ i++ ] = x3[ 0 ];
      bounds[ i++ ] = x3[ 1 ];

    }

    return bounds;

  }

/****************************************************************************/

  /**  Sets the length and the pieces from pairs of edges.
    *
    *  @param x array of edge coordinates.
    */

  public final int getCount( )
  {

    // Same as getPieceCount.
    return getPieceCount( );

  }

/****************************************************************************/

  public final double getEnd( int index )
  {

    // Frame position; 0.0 past the last piece.
    return getRightEdgeOf( index );

  }

/****************************************************************************/

  public final double getStart( int index )
  {

    return getLeftEdgeOf( index );

  }

/****************************************************************************/

  public final double getLeadingOffset( int part )
  {

    return leadingOffset;

  }

/****************************************************************************/

  public final double getTrailingOffset( )
  {

    return trailingOffset;

  }

/****************************************************************************/

  /**  The pieces' start and end edges in pairs, measured from the middle of the
    *  length, as the block pallet builders read them.
    */

  public final double[ ] getPositions( )
  {

    return getCenteredEdges( );

  }

/****************************************************************************/

  /**  Moves the piece nearest to x so that its centre lies at x.
    */

  public final void setPosition( double x )
  {

    // Needs centers in ascending order for the search; the nearest piece is placed with its center
    // at the frame position x. Example: centers 100 and 400, x 260: index 1.
    if ( centers.length > 0 )
      placePiece( findNearestIndex( getCentersAbsolute( ), x ), x );

  }

/****************************************************************************/

  public final void setSymmetric( boolean b )
  {

    asymmetric = !b;

  }

/****************************************************************************/

  /**  True for a layout that is the mirror image of another.
    */

  private boolean reversed = false;

  public final boolean isReversed( )
  {

    return reversed;

  }

/****************************************************************************/

  /**  A copy of the edges, to restore later.
    */

  public final double[ ] copyPositions( )
  {

    // Frame positions from getEdges.
    return getEdges( );

  }

/****************************************************************************/

  /**  Restores edges saved by copyPositions; null restores nothing.
    */

  public final void restorePositions( double[ ] saved )
  {

    if ( saved != null )
      setEdges( length, saved );

  }

/****************************************************************************/

  /**  Takes the pieces from solved spans (start and end pairs).
    */

  public final void applySpacing( double[ ] spans )
  {

    setEdgesFrom( spans );

  }

/****************************************************************************/

  /**  Adds the layout's count, length and total columns (an id of 0 adds none) to the list.
    */

  public final void addColumns( boolean withCount, int countId, boolean withLength, int lengthId,
    int totalId, ArrayList list )
  {

    if ( withCount && countId != 0 )
      list.add( new CheckBoxFactory( true, countId, "Count" ) );

    if ( withLength && lengthId != 0 )
      list.add( new CheckBoxFactory( true, lengthId, "Length" ) );

    if ( totalId != 0 )
      list.add( new CheckBoxFactory( true, totalId, "Total" ) );

  }

/****************************************************************************/

  /**  True when the deck is not flush with the stringers (it has wings).
    */

  public boolean notFlush = false;

/****************************************************************************/

  /**  Sets the edges, keeping the current length.
    */

  public final void setEdges( double[ ] x )
  {

    setEdges( length, x );

  }

/****************************************************************************/

  public final void setWidth( double newLength )
  {

    // Only the length changes; pieces stay and nothing is notified.
    setLength( newLength );

  }

/****************************************************************************/

  public final void clear( )
  {

    reset( );

  }

/****************************************************************************/

  /**  Returns the edges with 0 at the middle of the layout.
    */

  public final double[ ] spans( )
  {

    return getCenteredEdges( );

  }

/****************************************************************************/

  public final double[ ] getSpans( )
  {

    return getCenteredEdges( );

  }

/****************************************************************************/

  public final double[ ] positions( )
  {

    // Frame-position centers.
    return getCentersAbsolute( );

  }

/****************************************************************************/

  /**  Returns the pieces' (start, end) edges centred on the middle, as the stress view lays its
    *  rows of fasteners across them.
    */

  public final double[ ] getSpacings( )
  {

    return getCenteredEdges( );

  }

/****************************************************************************/

  public final void setEdges( double requestedLength, double[ ] x )
  {

    // Pairs are (start, end), part-relative; an odd last value is ignored.
    this.length = requestedLength;
    int j = 0;
    int n = x.length / 2;
    widths = new double[ n ];
    centers = new double[ n ];

    for ( int i = 0; i < n; ++i )
    {

     widths[ i] = x[ j + 1 ] - x[ j ];
      centers[ i] = 0.5 * ( x[ j ] + x[ j + 1 ] );
      j += 2;

    }

    notifyChanged( );

  }

/****************************************************************************/

  private void setRange( int imin, int imax, double[ ] x, double shiftX )
  {

    // Copies pairs imin up to imax of x into this part, moved by shiftX, and sets edges directly;
    // nothing is notified.
    imax = ( imax - imin) / 2;
    widths = new double[ imax ];
    centers = new double[ imax ];
    edges = new double[ 2 * imax ];
    int j = 0;

    for ( int i = 0; i < imax; ++i )
    {

      edges[ j] = x[ imin++] - shiftX;
      widths[ i] = x[ imin++] - x[ imin - 2 ];

       edges[j + 1 ] = edges[ j ] + widths[ i ];
      j += 2;
      centers[ i ] = 0.5 * ( x[ imin - 2 ] + x[ imin - 1 ] ) - shiftX;

    }

  }

/****************************************************************************/

  public final void scaleTo( double newLength )
  {

    // Each edge is multiplied by the ratio; the high-side formula gives the same value because
    // ratio times length equals newLength. Example: 1000 to 1200 turns edge 100 into 120, and
    // widths grow too.
    double ratio = newLength / this.length;
    double[ ] x = new double[ edges.length ];

    int iMax = edges.length - 1;

    for ( int i = 0, j = iMax; i < iMax; ++i, --j )
    {

      x[ i] = ratio * edges[ i ];
      x[ j ] = newLength - ratio * ( this.length - edges[ j ] );

    }

    setEdges( newLength, x );

  }

/****************************************************************************/

 public final void commitOffsets( )
  {

    // Folds the offsets into the layout so part-relative and frame positions agree. Example:
    // offsets 50 and 30 with length 1120: length 1200 and centers raised by 50.
    for ( int i = 0; i < centers.length; ++i )
     centers[ i ] += this.leadingOffset;

    this.length += this.leadingOffset + this.trailingOffset;

    this.leadingOffset = 0.0;
    this.trailingOffset = 0.0;

    recomputeEdges( );

    if ( leftPart != null )
      updateChildLayouts( );

  }

/****************************************************************************/

  public final boolean fitToEdges( double[ ] x )
  {

    // Brings the pieces inside x[0] to x[1] when they stick out; nothing happens when they already
    // lie inside within 1e-9 or when there are none.
    boolean b = false;
    double[ ] pieceBorders2 = null;

    double difX, addedWidth;

    if ( edges.length > 0 )
    {

      pieceBorders2 = new double[2];
      pieceBorders2[ 0 ] = edges[ 0 ];
      pieceBorders2[ 1 ] = edges[ edges.length - 1 ];

    }

    if ( ( pieceBorders2 != null ) && ( ( edges[ 0 ] + 0.000000001 < x[ 0 ] )
      || ( x[ 1 ] + 0.000000001 < pieceBorders2[ 1 ] ) ) )
    {

      double obstructedX = x[ 1 ] - x[ 0 ];
      double startX = pieceBorders2[ 1 ] - edges[ 0 ];

      // Half the spare room: non-negative means the group fits as it is and is centered in the
      // window. Example: window 0 to 1000, pieces 150 to 1050: a shift of -100 gives 50 to 950.
      double dif = 0.5 * ( obstructedX - startX );

      if ( 0.0 <= dif )
      {

        dif += x[ 0 ];
        dif -= edges[ 0 ];

        for ( int j = 0; j < widths.length; ++j )
          centers[ j ] += dif;

      }
      else
      {

        // Too long: the inner gaps shrink in proportion when dropping them all would be enough.
        // Example: a span of 1100 in 1000 with gaps of 300: each gap keeps 2/3.
        addedWidth = 0.0;

        for ( int j = 2; j < edges.length; j += 2 )
          addedWidth += edges[ j ] - edges[ j - 1 ];

        if ( startX <= ( obstructedX + addedWidth + 0.000000001 ) )
        {

          int index = 0;

          double gaps = addedWidth;
          addedWidth -= startX - obstructedX;
          difX = addedWidth / gaps;

          dif = x[ 0 ];

          for ( int j = 2; j < edges.length; j += 2 )
          {

            centers[ index ] = dif + 0.5 * widths[ index ];
            dif += widths[ index++ ];
            dif += difX * ( edges[ j ] - edges[ j - 1 ] );

          }

          centers[ index ] = dif + 0.5 * widths[ index ];

        }
        else
        {

          // Still too long without gaps: widths are scaled so the pieces fill the window edge to
          // edge.
          addedWidth = 0.0;

          for ( int j = 0; j < widths.length; ++j )
            addedWidth += widths[ j ];

          difX = obstructedX / addedWidth;
          dif = x[ 0 ];

          for ( int j = 0; j < widths.length; ++j )
          {

            widths[ j ] *= difX;
            centers[ j ] = dif + 0.5 * widths[ j ];
            dif += widths[ j ];

          }

        }

      }

      recomputeEdges( );
      notifyChanged( );

    }

    return b;

  }

/****************************************************************************/

  private int findEdgeIndex( int imin, double x )
  {

    double difX;

    // Returns the left edge index of the first piece from imin whose midpoint is at least x, or
    // the edge count when there is none.
    for ( int i = imin; i < edges.length; i += 2 )
      if ( ( difX = 0.5 * ( edges[ i ] + edges[ i + 1 ] ) ) < x )
        imin = i + 2;
      else
        i = edges.length;

    return imin;

  }

/****************************************************************************/

  private void normalizeEdges( )
  {

    boolean b;

    recomputeEdges( );

    if ( edges.length > 0 )
    {

      // Valid when the first piece starts at 0 or later within 1e-9, pieces are at least 0.5 wide,
      // neighbors do not overlap and later pieces end within the length; any failure respreads
      // with layoutAll.
      b = ( -1.0e-9 < edges[ 0 ] ) & ( 0.5 <= edges[ 1 ] - edges[ 0 ] );

      int i = 2;

      while ( b && ( i < edges.length ) )
      {

        b = ( -1.0e-9 < edges[ i ] - edges[ i - 1 ] ) & ( 0.5 <= edges[ i + 1 ] - edges[ i ] )
          & ( edges[ i + 1 ] <= this.length + 1.0e-9 );

       i += 2;

      }

      if ( !b )
        layoutAll( );

    }

  }

/****************************************************************************/

  /**  Sets the length and offsets from outer edges and, when notch edges are
    *  given, splits the pieces among the child layouts.
    *
    * @param edges bounds of the part, or of the low end, center and high end.
    *
    * @param offsets leading and trailing offsets.
    *
    */

  public final void setFromEdgesAndOffsets( double[ ] edges, double[ ] offsets )
  {

    // The parameter edges shadows the field; two values describe one part, six describe the low
    // end, center and high end in that order.
    leadingOffset = offsets[ 0 ];
    trailingOffset = offsets[ 1 ];
    this.length = edges[ edges.length - 1 ] - edges[ 0 ];

    recomputeEdges( );
    double[ ] pieceBorders2 = { 0.0, this.length };

    // The current pieces are first fitted into the new length.
    fitToEdges( pieceBorders2 );

    int imin, imax;
    double difX;

    if ( edges.length <= 2 )
    {

      leftPart = null;
      normalizeEdges( );

    }
    else
    {

      createChildren( );

      // Pieces are assigned by their midpoints relative to the middle of each notch, with 1e-9 of
      // slack, and each child then fits its pieces into its own length.
      difX = 0.5 * ( edges[ 1 ] + edges[ 2 ] );
      imin = findEdgeIndex( 0, difX - 1.0e-9 );

      leftPart.leadingOffset = leadingOffset;
      leftPart.length = edges[ 1 ] - edges[ 0 ];
      leftPart.setRange( 0, imin, this.edges, 0.0 );
      pieceBorders2[ 1 ] = leftPart.length;

      leftPart.fitToEdges( pieceBorders2 );

      imin = findEdgeIndex( imin, difX + 1.0e-9 );

      difX = 0.5 * ( edges[ 3 ] + edges[ 4 ] )
        - this.leadingOffset;

      imax = findEdgeIndex( imin, difX - 1.0e-9 );

      centerPart.leadingOffset = edges[ 2 ];
      centerPart.length = edges[ 3 ] - edges[ 2 ];
      centerPart.setRange( imin, imax, this.edges, edges[ 2 ] - edges[ 0 ] );
      pieceBorders2[ 1 ] = centerPart.length;

      centerPart.fitToEdges( pieceBorders2 );

      imin = findEdgeIndex( imax, difX + 1.0e-9 );

      rightPart.leadingOffset = edges[ 4 ];
      rightPart.length = edges[ 5 ] - edges[ 4 ];

      pieceBorders2[ 1 ] = rightPart.length;

      rightPart.setRange( imin, this.edges.length, this.edges, edges[ 4 ]
        - edges[ 0 ] );

      rightPart.fitToEdges( pieceBorders2 );

      // Invalid results are respread.
      normalizeEdges( );

    }

  }

/****************************************************************************/

  /**  Changes the length, shrinking or spreading the gaps and dropping
    *  pieces that no longer fit.
    *
    *  @return true if the layout was changed.
    */

  public final boolean resizeTo( boolean pieceCountChanges, double toLength )
  {

    // With pieceCountChanges the target also counts both offsets. Acts when the length changes by
    // more than 1e-9 or pieces stick out of 0 to length.
    double changeX = toLength - this.length;

    if ( pieceCountChanges )
      changeX -= leadingOffset + trailingOffset;

    boolean b = 1.0e-9 < Math.abs( changeX );

    if ( !b && ( edges.length > 0 ) )
    {

      b = ( edges[ 0 ] < 0.0 ) || ( this.length < edges[edges.length - 1] );

    }

    if ( b )
    {

      if ( leftPart != null )
      {

        double shiftLeft = 0.0, shiftRight = 0.0;
        this.length += changeX;

        // Split growth: both ends grow by half the change and the center keeps its length.
        if ( 0.0 <= changeX )
          shiftLeft = changeX * -0.5;
        else
        {

          // Shrink: margin is how much longer the center is than an end. The center shrinks first,
          // up to margin, and the rest is shared in thirds; a shorter center leaves the shrinking
          // to the ends until they match it. Example: center 400, ends 300, shrink 250: ends 250,
          // center 250.
          changeX = -changeX;
          double margin = centerPart.length - leftPart.length;

          if ( 0.0 <= margin )
            if ( changeX <= margin )
              shiftRight = changeX;
            else
            {

              shiftLeft = ( changeX - margin ) / 3.0;
              shiftRight = margin + shiftLeft;

            }
          else
            if ( changeX <= margin * -2.0 )
              shiftLeft = changeX * 0.5;
            else
            {

              shiftRight = ( changeX + margin * 2.0 ) / 3.0;
              shiftLeft = shiftRight - margin;

            }

        }

        leftPart.resizeTo( false, leftPart.length - shiftLeft );
        // The center stays centered in the new length and the high end ends at the end of this
        // layout.
        centerPart.leadingOffset = 0.5 * ( this.length
          - centerPart.length + shiftRight );

        centerPart.resizeTo( false, centerPart.length - shiftRight );
        rightPart.leadingOffset = leadingOffset + this.length - rightPart.length + shiftLeft;
        rightPart.resizeTo( false, rightPart.length - shiftLeft );
        relinkChildren( );

      }
      else
      {

        // Unsplit: pieces are dropped one at a time until the free space after the change is not
        // negative or one piece is left.
        double spaceLeft;
        double delX = spaceLeft = getFreeSpace( );
        delX = delX + toLength - this.length;
        int j = widths.length;

        while ( ( 1 < j ) && ( delX < 0.0 ) )
        {

          --j;

          if ( isEndPart )
          {

            resizeFromPolicy( j, 0.0 );

          }
          else
            resizePieces( j, 0.0 );
          spaceLeft = getFreeSpace( );
          delX = spaceLeft + toLength - this.length;

        }

        // Even one piece is wider than the target, so its width becomes the target length.
        if ( delX < 0.0 )
        {    // a single piece fills the whole length

          widths[ 0 ] = toLength;
          centers[ 0 ] = toLength * 0.5;

          edges = new double[ 2 ];
          edges[ 0 ] = 0.0;
          edges[ 1 ] = toLength;
          this.length = toLength;

        }
        else
        {    // scale the gaps

          double newSpace = toLength;

          spaceLeft = getFreeSpace( );
          double originalX = this.length;

          this.length = newSpace;
          double space = getFreeSpace( );
          double scale;

          // No free space to scale: layoutAll runs instead of dividing by zero.
          if ( spaceLeft == 0.0 )
         layoutAll( );

          else
          {

            // Gaps are scaled by new free space over old while widths are kept, placing pieces
            // from both ends inward with the last from the low side. Example: 1000 to 800 with
            // pieces of 100 at 0, 450 and 900: free 700 becomes 500, pieces at 0, 350 and 700.
            scale = space / spaceLeft;
            double[ ] x = new double[ edges.length ];
            int k = edges.length - 1;
            double priorX = 0.0, borderX = 0.0;

            for ( j = 0; j < k; )
            {

              double startX = borderX + scale * ( edges[ j ] - priorX );
              x[ j ] = startX;
              priorX = edges[ j + 1 ];
              borderX = startX + ( priorX - edges[ j ] );
              x[ j + 1 ] = borderX;
              j += 2;

              if ( j < k ) {

                double endX = newSpace - scale * ( originalX - edges[ k ] );
                x[ k ] = endX;
                originalX = edges[ k - 1 ];
                newSpace = endX - ( edges[ k ] - originalX );
                x[ k - 1 ] = newSpace;
                k -= 2;

              }

            }

            edges = x;

            int l = 0;

            for ( int i = 0; i < edges.length; i += 2 )
              centers[ l++ ] = 0.5 * ( edges[ i ] + edges[ i + 1 ] );

          }

        }

      }

      notifyChanged( );

    }

    return b;

  }

/****************************************************************************/

  public final double getFreeSpace( )
  {

    // Negative when the widths exceed the length.
    double val = 0.0;

    for ( int i = 0; i < widths.length; ++i )
      val += widths[ i ];

    val = this.length - val;

    return val;

  }

/****************************************************************************/

  private void spreadWidths( int minDex, double minEdge, double sepX,
    int maxDex, double maxEdge )
  {

    // Places pieces from both ends inward with sepX between them; an odd middle piece is centered
    // between the remaining edges.
    while ( minDex < maxDex )
    {

      centers[ minDex ] = minEdge + 0.5 * widths[ minDex ];
      minEdge += widths[ minDex++ ] + sepX;
      centers[ maxDex ] = maxEdge - 0.5 * widths[ maxDex ];
      maxEdge -= widths[ maxDex-- ] + sepX;

    }

    if ( minDex == maxDex )
      centers[ minDex ] = 0.5 * ( minEdge + maxEdge );

  }

/****************************************************************************/

  private void relayoutSelf( )
  {

    // End part layout: butted pieces pack toward the anchored end, otherwise an even spread; a
    // single piece sits against the anchored end.
    if ( 1 < widths.length )
      if ( endBoardsButtedBox.isSelected( ) )
        if ( anchorsLeft )
          distributeLeft( );
        else
          distributeRight( );
      else    // float end pieces
        distributeEvenly( );
    else if ( widths.length == 1 )
      if ( anchorsLeft )
        centers[ 0 ] = 0.5 * widths[ 0 ];
      else
        centers[ 0 ] = length - 0.5 * widths[ 0 ];

    recomputeEdges( );

  }

/****************************************************************************/

  /**  Returns the free space that is left after applying new offsets, for
    *  each end part or for the whole layout.
    */

  public final double[ ] getOverflow( double[ ] x1, double x0 )
  {

    // x1 holds new leading and trailing offsets and x0 the total length; each value is the free
    // space left after the offsets change, negative meaning pieces would overflow. Example
    // unsplit: length 1000, free 200, total 1100, offsets 80 and 70: 150.
    double[ ] overlaps;

    if ( leftPart != null )
    {

      overlaps = new double[2];
      overlaps[ 0 ] = ( leftPart.leadingOffset + leftPart.length ) + leftPart.getFreeSpace( )
        - x1[ 0 ] - leftPart.length;

      overlaps[ 1 ] = rightPart.getFreeSpace( ) + x0 - rightPart.leadingOffset
        - x1[ 1 ] - rightPart.length;

    }
    else
    {

      overlaps = new double[ 1 ];
      overlaps[ 0 ] = getFreeSpace( );
      overlaps[ 0 ] += x0 - x1[ 0 ] - x1[ 1 ] - this.length;

    }

    return overlaps;

  }

/****************************************************************************/

  /**  Applies new leading and trailing offsets within the given total
    *  length, keeping pieces that touched an end against it.
    */

  public final void rebalanceEdges( double[ ] newOffsets, double resolvedLength )
  {

    if ( leftPart == null )
    {

      // Unsplit: edges become frame positions over the whole total length, are fitted between the
      // new offsets, then made relative again with the new length. newOffsets[1] is turned into a
      // position and back, so the caller's array ends unchanged.
      for ( int i = 0; i < edges.length; ++i )
       edges[ i ] += leadingOffset;

      this.length = resolvedLength;

      setEdgesFrom(  edges );

      double originalX = resolvedLength - newOffsets[ 0 ] - newOffsets[ 1 ];
      newOffsets[ 1 ] = resolvedLength - newOffsets[ 1 ];

      fitToEdges( newOffsets );
      newOffsets[ 1 ] = resolvedLength - newOffsets[ 1 ];

      leadingOffset = newOffsets[ 0 ];

      for ( int i = 0; i < edges.length; ++i )
       edges[ i ] -= newOffsets[ 0 ];

      trailingOffset = newOffsets[ 1 ];

      this.length = originalX;

      setEdgesFrom(  edges );

      if ( this.equalSpacingBox.isSelected( ) )
        layoutAll( );

    }
    else
    {

      // Split: each end is resized by the change of its offset, and an end whose outer piece
      // touched its outer edge has its pieces shifted back to keep that contact.
      QuanenorLayout p1 = leftPart;
      QuanenorLayout p2;
      boolean b = true;

      if ( p1.edges.length > 0 )
        b = p1.edges[ 0 ] < 1.0e-9;

      leftPart.resizeTo( false, leftPart.length + leadingOffset - newOffsets[ 0 ] );

      if ( b && ( p1 = leftPart ).edges.length > 0)
      {

        double originalX = -p1.edges[ 0 ];

        for ( int i = 0; i < p1.edges.length; ++i )
        p1.edges[ i ] += originalX;

        p1.setEdgesFrom( p1.edges );

      }

      leadingOffset = newOffsets[ 0 ];
      leftPart.leadingOffset = newOffsets[ 0 ];

      b = true;

      if ( ( p1 = rightPart ).edges.length > 0)
        b = p1.length - p1.edges[ p1.edges.length - 1] < 1.0e-9;

      rightPart.resizeTo( false, resolvedLength - rightPart.leadingOffset - newOffsets[ 1 ] );

      if ( b  && ( p2 = rightPart ).edges.length > 0 )
      {

        double originalX = p2.length - p2.edges[ p2.edges.length - 1 ];

        for ( int i = 0; i < p2.edges.length; ++i )
          p2.edges[ i ] += originalX;

        p2.setEdgesFrom( p2.edges );

      }

      rightPart.trailingOffset = newOffsets[ 1 ];
      relinkChildren( );

    }

    trailingOffset = newOffsets[ 1 ];

    recomputeEdges( );

    notifyChanged( );

  }

/****************************************************************************/

  /**  Calculates new centers spread evenly between the two ends of the part.
    */

  private void distributeEvenly( )
  {

    // Gaps equal free / (n - 1), so the outer pieces touch both ends. Example: length 1000 with
    // three of 100: 0 to 100, 450 to 550, 900 to 1000. One piece ends centered.
    double dif = getFreeSpace( ) / ( widths.length - 1 );

    spreadWidths( 0, 0.0, dif, widths.length - 1, this.length );

  }

/****************************************************************************/

  private void removeNegativeWidths( )
  {

    // While the widths exceed the length, the widest piece, first among equals, is removed, and a
    // single remaining piece is shrunk by the overflow. Example: length 500 with 200, 300, 100:
    // 300 goes. centers gets a new array only when shorter than widths.
    double danglingX = getFreeSpace( );

    while ( ( danglingX <= -1.0e-9 ) && ( 1 < widths.length ) )
    {

      int k = 0;

      for ( int i = 1; i < widths.length; ++i )
        if ( widths[ k ] < widths[ i ] )
          k = i;

      danglingX += widths[ k ];

      double[ ] x1 = new double[ widths.length - 1 ];

      if ( k > 0 )
        System.arraycopy( widths, 0, x1, 0, k );

      int j;

      if ( ( j = widths.length - k - 1 ) > 0 )
        System.arraycopy( widths, k + 1, x1, k, j );

      widths = x1;

    }

    if ( danglingX <= -1.0e-9 )
      widths[ 0 ] += danglingX;

    if ( centers.length < widths.length )
      centers = new double[ widths.length ];

  }

/****************************************************************************/

  /**  Spreads the pieces over the length according to the layout options.
    */

  public final void layoutAll( )
  {

    // Drops pieces that cannot fit, then spreads them by mode.
    removeNegativeWidths( );

    if ( leftPart != null )
    {

      leftPart.removeNegativeWidths( );
      leftPart.relayoutSelf( );

      centerPart.removeNegativeWidths( );
      centerPart.distributeEvenly( );

      rightPart.removeNegativeWidths( );
      rightPart.relayoutSelf( );

      setChildren( leftPart, centerPart, rightPart );

    }
    else if ( this.isEndPart )
    {

      relayoutSelf( );

    }
    else if ( asymmetric )
    {
 
       // Asymmetric: keeps the current outer margins, scaled down when free space is smaller than
       // their sum, and splits the rest into n - 1 equal gaps. Example: length 1000, margins 40
       // and 20, four of 100: 540 left, gaps of 180.
       double leftEdge = Math.max( 0.0, centers[ 0 ] - 0.5 * widths[ 0 ] );
      double rightEdge = centers[ centers.length - 1 ] + 0.5 * widths[ centers.length - 1 ];
      rightEdge = Math.max( this.length - rightEdge, 0.0 );

      double freeSpace = getFreeSpace( );
      double space;

      if ( ( space = freeSpace / ( leftEdge + rightEdge ) ) < 1.0 )
      {

        leftEdge *= space;
        rightEdge *= space;
        space = 0.0;

      }
      else
       space = freeSpace - ( leftEdge + rightEdge );

      if ( 1 < centers.length )
        space /= centers.length - 1;

      int index = 0, j;
      rightEdge = this.length - rightEdge;

      for ( j = widths.length - 1; index < j; --j )
      {

        centers[ index ] = leftEdge + 0.5 * widths[ index ];
        leftEdge += widths[ index ] + space;
        centers[ j ] = rightEdge - 0.5 * widths[ j ];
        rightEdge -= widths[ j ] + space;
        ++index;

      }

      if ( index == j )
        centers[ index ] = 0.5 * ( leftEdge + rightEdge );

      recomputeEdges( );

    }
    else
    {

      double space = getFreeSpace( );

      // Symmetric with more than three pieces and butting: the outer pieces sit at the ends, their
      // partners touch them, and the rest share n - 3 equal gaps.
      if ( 3 < widths.length )
        if ( endBoardsButtedBox.isSelected( ) )
        {

          double dif = space / ( widths.length - 3 );

          centers[ 0 ] = 0.5 * widths[ 0 ];
          int n = widths.length - 1;
          centers[ n ] = this.length - 0.5 * widths[ n ];

          spreadWidths( 1, widths[ 0 ], dif, n - 1, this.length - widths[ n ] );

        }
        else
          distributeEvenly( );
      else if ( widths.length == 1 )
        centers[ 0 ] = 0.5 * this.length;
      else
        distributeEvenly( );
    }

    // Each branch ends with this notification; the split branch has already sent one through
    // setChildren.
    notifyChanged( );

  }

/****************************************************************************/

  public static int findNearestIndex( double[ ] array, double x )
  {

    // Needs an ascending array. An exact hit returns its index; otherwise the nearer neighbor of
    // the insertion point, the higher one on a tie, or the last past the end. Arrays of zero or
    // one element give 0.
    int i = 0;

    if ( 1 < array.length )
      if ( ( i = Arrays.binarySearch( array, x ) ) < 0 )
      {

        i = -i - 1;

        if ( array.length <= i )
          --i;
        else if ( i > 0 )
          if ( x - array[ i - 1 ] < array[ i ] - x )
            --i;

      }

    return i;

  }

/***************************************************************************/

}    // end QuanenorLayout

/***************************************************************************/
