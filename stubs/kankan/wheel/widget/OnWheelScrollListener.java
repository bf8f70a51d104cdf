/*
 * Stand-in for the kankan wheel library (kankan.wheel.widget), which no registry here serves:
 * only what the beginner screen calls.
 */
package kankan.wheel.widget;

/**
 * Hears the start and the end of a drag on a wheel.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
