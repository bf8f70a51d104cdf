/*
 * Stand-in for the kankan wheel library (kankan.wheel.widget.adapters), which no registry here
 * serves: only what the beginner screen calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * The items of a wheel, shown as text at the given size in sp.
 */
public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return items[index].toString();
	}

	/**
	 * The text size in pixels for this screen.
	 */
	public float getTextSizePixels() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics());
	}
}
