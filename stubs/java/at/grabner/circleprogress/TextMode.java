/*
 * Stand-in for at.grabner.circleprogress.TextMode of CircleProgressView (not served by a registry).
 * What the middle of the ring shows; the app uses only the value.
 */
package at.grabner.circleprogress;

public enum TextMode {
    /** The current value, formatted with the view's DecimalFormat. */
    VALUE
}
