/*
 * Stand-in for at.grabner.circleprogress.UnitPosition of CircleProgressView (not served by a
 * registry). Where the unit sits next to the value; the app uses only right-bottom.
 */
package at.grabner.circleprogress;

public enum UnitPosition {
    /** Right of the value, sharing its baseline. */
    RIGHT_BOTTOM
}
