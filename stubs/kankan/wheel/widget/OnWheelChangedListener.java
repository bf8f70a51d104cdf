/*
 * Stand-in for the kankan wheel library (kankan.wheel.widget), which no registry here serves:
 * only what the beginner screen calls.
 */
package kankan.wheel.widget;

/**
 * Hears every change of a wheel's current item.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
