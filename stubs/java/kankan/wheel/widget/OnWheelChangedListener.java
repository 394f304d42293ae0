/*
 * Stand-in for kankan.wheel.widget.OnWheelChangedListener of android-wheel (not served by a
 * registry). Told when a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
