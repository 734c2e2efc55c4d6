/*
 * Pairs a packed int key with an array of float values, and keeps two static registries of such
 * keys, global and local, held as arrays sorted by key. register and unregister insert, replace or
 * remove entries by binary search, and compareTo supplies the key order that the search needs.
 * applyCachedValues scans the registries and copies matching values into AnalysisSettings
 * overrides and the board colour table. A key is read from and written to a data stream as the
 * key, a count, then that many floats.
 */
package app.deck;

import java.io.IOException;
import java.util.Arrays;

import app.design.DataStream;
import app.design.DataWriter;
import app.geometry.AnalysisSettings;
import app.geometry.Segment2;
import app.hardware.ColoringTool;
import app.license.AppUtils;
import app.pallet3.BoardSettings;

/**
 * The key packs a type id (bits 20-29), a mid id (bits 10-19) and a sub id (bits 0-9).
 */
public final class StyleKey implements Comparable {
  /**
   * Left null by the (Segment2, int) and (int, int) constructors, and by the (int, float[])
   * constructor when its data is null.
   */
  public float[] values = null;
  
  public int key = -1;
  
  public static ColoringTool globalStyles = new ColoringTool(64600);
  
  public static ColoringTool localStyles = new ColoringTool(64700);
  
  /**
   * getType keeps only the low 6 bits of the 10-bit type field.
   */
  private static int typeMask = 63;
  
  /**
   * Mid id 10 already shifted into bits 10-19 (10 << 10); altMid is mid id 15 shifted the same
   * way.
   */
  private static int primaryMid = 10240;
  
  private static int altMid = 15360;
  
  /**
   * Reads in the same order that write uses; on an IOException the trace is printed and the fields
   * keep whatever was read before the failure.
   */
  public StyleKey(DataStream in) {
    try {
      this.key = in.readInt();
      this.values = new float[in.readInt()];
      for (int i = 0; i < this.values.length; i++)
        this.values[i] = in.readFloat(); 
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * None of the parts is masked, so an over-wide value spills into its neighbour's bits. Example:
   * typeId 3, layer 2 and subId 5 give (3 << 20) | (2 << 10) | 5 = 3147781.
   */
  public StyleKey(Segment2 s, int skeletalColoringOrLayer) {
    this.key = s.typeId;
    this.key <<= 10;
    this.key |= skeletalColoringOrLayer;
    this.key <<= 10;
    this.key |= s.subId;
  }
  
  /**
   * markID is ORed in unshifted, so it fills the low 20 bits: (7, 21) gives (21 << 20) | 7.
   */
  public StyleKey(int markID, int typeID) {
    this.key = typeID;
    this.key <<= 20;
    this.key |= markID;
  }
  
  /**
   * Returns the mid field, bits 10-19, shifted down; with key (21 << 20) | (8 << 10) | 3 this
   * gives 8.
   */
  private int getTypeId() {
    return (this.key & 0xFFC00) >> 10;
  }
  
  public StyleKey(int key, float[] dataVals) {
    if (dataVals != null)
      this.values = AppUtils.cloneFloats(dataVals); 
    this.key = key;
  }
  
  /**
   * Keeps the type and mid bits and replaces only the sub id; newSubId is not masked.
   */
  public final StyleKey withSubId(int newSubId) {
    StyleKey copy = new StyleKey(this.key & 0xFFFFFC00 | newSubId, null);
    // setValues reads vals.length, so this key must already have values.
    copy.setValues(this.values);
    return copy;
  }
  
  /**
   * The new type is placed at bit 20 without a mask, mid 10 and mid 15 trade places, any other mid
   * is kept, and so is the sub id. Example: key (21 << 20) | (10 << 10) | 4 with newTypeStart 8
   * becomes (8 << 20) | (15 << 10) | 4.
   */
  public final StyleKey withTypeSwapped(int newTypeStart) {
    newTypeStart <<= 20;
    int oldMarkId = this.key & 0xFFC00;
    if (oldMarkId == primaryMid) {
      oldMarkId = altMid;
    } else if (oldMarkId == altMid) {
      oldMarkId = primaryMid;
    } 
    StyleKey copy = new StyleKey(newTypeStart | oldMarkId | this.key & 0x3FF, null);
    copy.setValues(this.values);
    return copy;
  }
  
  public final int getSubId() {
    return this.key & 0x3FF;
  }
  
  /**
   * Copies the array, so later changes to vals do not reach this key.
   */
  public final void setValues(float[] vals) {
    this.values = new float[vals.length];
    System.arraycopy(vals, 0, this.values, 0, this.values.length);
  }
  
  /**
   * Arrays of different length never match. Otherwise each pair must differ by less than 2^-9, and
   * the loop stops at the first pair that does not. Both values arrays must be non-null.
   */
  public final boolean hasSameValues(StyleKey other) {
    boolean same = (this.values.length == other.values.length);
    for (int i = 0; same && i < this.values.length; i++) {
      float errorTol = 0.001953125F;
      same = (Math.abs(this.values[i] - other.values[i]) < errorTol);
    } 
    return same;
  }
  
  public final void write(DataWriter out) throws IOException {
    out.writeInt(this.key);
    out.writeInt(this.values.length);
    for (int i = 0; i < this.values.length; i++)
      out.writeFloat(this.values[i]); 
  }
  
  /**
   * Clears bits 10-19 before ORing, so the old mid never lingers. An id of 1024 or more reaches
   * the type bits.
   */
  public final void setMidId(int guiMarkId) {
    this.key &= ~0xFFC00;
    this.key |= guiMarkId << 10;
  }
  
  private int getType() {
    return this.key >> 20 & typeMask;
  }
  
  /**
   * The argument is compared as-is against the masked type bits, so it must already be shifted,
   * for example by toTypeBits.
   */
  public final boolean isType(int typeOfInterest) {
    return ((this.key & 0x3FF00000) == typeOfInterest);
  }
  
  /**
   * Example: 21 becomes 21 << 20 = 22020096; bits above 29 are dropped.
   */
  public static int toTypeBits(int typeToInsert) {
    return typeToInsert << 20 & 0x3FF00000;
  }
  
  public final boolean hasSubId(int subID) {
    return ((this.key & 0x3FF) == subID);
  }
  
  /**
   * rank becomes the whole starting key, and the mid is then overwritten. The registry array must
   * already be sorted by compareTo: an equal key is replaced in place, and otherwise the key goes
   * in at the insertion point -1 - i. Example: keys [5, 9] and a new key 7 give a search result of
   * -2, so i = 1 and the result is [5, 7, 9].
   */
  public static void register(boolean localPallet, int colorMid, int rank, float[] color) {
    StyleKey key2 = new StyleKey(rank, color);
    key2.setMidId(colorMid);
    ColoringTool source = localPallet ? localStyles : globalStyles;
    StyleKey pivot = key2;
    StyleKey[] dest = source.getKeys();
    int i;
    if ((i = Arrays.binarySearch(dest, pivot)) >= 0) {
      dest[i] = pivot;
    } else {
      StyleKey[] updated = new StyleKey[dest.length + 1];
      if ((i = -1 - i) == 0) {
        System.arraycopy(dest, 0, updated, 1, dest.length);
      } else {
        System.arraycopy(dest, 0, updated, 0, i);
        if (i < dest.length)
          System.arraycopy(dest, i, updated, i + 1, dest.length - i); 
      } 
      updated[i] = pivot;
      dest = updated;
    } 
    source.setKeys(dest);
  }
  
  /**
   * The probe key has no values, which is enough because compareTo looks only at the key. An empty
   * registry or an absent key leaves the array unchanged.
   */
  public static void unregister(boolean localPallet, int colorMid, int rank) {
    StyleKey inPallet = new StyleKey(rank, null);
    inPallet.setMidId(colorMid);
    ColoringTool source = localPallet ? localStyles : globalStyles;
    StyleKey pivot = inPallet;
    StyleKey[] existing = source.getKeys();
    int i;
    if (existing.length > 0 && (i = Arrays.binarySearch(existing, pivot)) >= 0) {
      StyleKey[] smaller = new StyleKey[existing.length - 1];
      if (i > 0)
        System.arraycopy(existing, 0, smaller, 0, i); 
      if (i < smaller.length)
        System.arraycopy(existing, i + 1, smaller, i, smaller.length - i); 
      existing = smaller;
    } 
    source.setKeys(existing);
  }
  
  public static void clearAll() {
    localStyles.reset();
    globalStyles.reset();
  }
  
  /**
   * i must be a negative binarySearch result. The insertion index is -1 - i, so i = -1 puts the
   * key first and i = -(length + 1) appends it.
   */
  public static StyleKey[] insertSorted(int i, StyleKey inPallet, StyleKey[] dest) {
    StyleKey[] updated = new StyleKey[dest.length + 1];
    if ((i = -1 - i) == 0) {
      System.arraycopy(dest, 0, updated, 1, dest.length);
    } else {
      System.arraycopy(dest, 0, updated, 0, i);
      if (i < dest.length)
        System.arraycopy(dest, i, updated, i + 1, dest.length - i); 
    } 
    updated[i] = inPallet;
    return updated;
  }
  
  /**
   * Returns true only when the array is non-empty and every neighbouring pair matches under
   * hasSameValues; a single element gives true.
   */
  public static boolean isSorted(StyleKey[] keys) {
    int i;
    boolean issorted = (keys.length > 0);
    if (issorted && 1 < keys.length)
      for (i = 1; issorted && i < keys.length; i++)
        issorted = keys[i - 1].hasSameValues(keys[i]);  
    return issorted;
  }
  
  /**
   * The override is cleared first, so it stays null when no global key matches. In the global scan
   * the first type-21 key with mid 8 or 9 and a sub id equal to the current number minus one wins,
   * and setting i to the length ends the loop. In the local scan every type-21 key with mid 2
   * whose sub id BoardSettings.indexOf maps to a slot overwrites that colour, so a later key beats
   * an earlier one for the same slot.
   */
  public static void applyCachedValues() {
    StyleKey[] keys = null;
    AnalysisSettings.overrideValues = null;
    StyleKey p1;
    int t, i;
    if ((keys = globalStyles.getKeys()) != null && 
      keys.length > 0)
      for (i = 0, t = AnalysisSettings.getCurrentNumber() - 1; i < keys.length; i++) {
        p1 = keys[i];
        if (p1.getType() == 21) {
          int id = p1.getTypeId();
          if ((id == 8 || id == 9) && 
            p1.getSubId() == t) {
            AnalysisSettings.overrideValues = AppUtils.cloneFloats(p1.values);
            i = keys.length;
          } 
        } 
      }  
    keys = localStyles.getKeys();
    float[][] colorTable = BoardSettings.colorTable;
    if (keys != null && keys.length > 0) {
      for (i = 0; i < keys.length; i++) {
        p1 = keys[i];
        if (p1.getType() == 21 && p1.getTypeId() == 2 && (
          t = BoardSettings.indexOf(p1.getSubId())) >= 0)
          colorTable[t] = AppUtils.cloneFloats(p1.values); 
      } 
      return;
    } 
  }
  
  /**
   * Orders by key alone and ignores values; register and unregister binary-search in this order.
   * Any argument that is not a StyleKey fails the cast.
   */
  @Override
  public final int compareTo(Object b) {
    int thisKey = this.key;
    int bKey = ((StyleKey)b).key;
    return thisKey - bKey;
  }
}
