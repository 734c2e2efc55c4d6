package format2;

/**
 * Base of the area and volume units (square inch, square foot, cubic metre, board foot). A
 * subclass sets scale, primaryUnit and secondaryUnit as the length units do.
 */
public abstract class Face extends UnitField {
}
