package com.selsalia.frets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Opens the screens as the app does, from the launcher's buttons, and plays the host's parts:
 * touch, dialogs, and the sound pools reporting their samples loaded.
 */
abstract class ScreenTestBase {

	private Engine engineToStop;

	@Before
	public void freshProcess() {
		// The engine's statics live as long as the app's process: each test starts a new one.
		Engine.mLoading = false;
		Engine.setCurrentMode(Engine.PIANO);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopSound() {
		if (engineToStop != null)
			engineToStop.stopPlayBack();
	}

	/** Starts the activity that the packaged manifest marks as the launcher. */
	static ChordgenHomeActivity launcher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selsalia.frets");
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (ChordgenHomeActivity) Robolectric.buildActivity(start, launch).setup().get();
	}

	/** Taps a button of the home screen and starts the screen it asks for. */
	static <T extends Activity> T fromHome(ChordgenHomeActivity home, int buttonId, Class<T> screen) {
		home.findViewById(buttonId).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertTrue(started.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	static <T extends Activity> T open(int buttonId, Class<T> screen) throws Exception {
		return fromHome(launcher(), buttonId, screen);
	}

	/** Drags a wheel up or down, a pixel at a time, until the item wanted is in the middle. */
	static void turn(WheelView wheel, int item) {
		long t = SystemClock.uptimeMillis();
		float y = 100;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		float step = item > wheel.getCurrentItem() ? -1 : 1;
		while (wheel.getCurrentItem() != item) {
			y += step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the engine's timers tick in real time until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	Engine engineOf(Activity activity) throws Exception {
		engineToStop = (Engine) field(activity, "eng");
		return engineToStop;
	}

	/** The host's part: every sample the engine loads reports loaded. */
	static void reportSamplesLoaded(Engine eng) {
		while (Engine.mLoading)
			eng.onLoadComplete(null, 0, 0);
	}

	/** The engine's three note pools. */
	static List<ShadowSoundPool> notePools(Engine eng) throws Exception {
		List<ShadowSoundPool> pools = new ArrayList<ShadowSoundPool>();
		for (String pool : new String[] { "soundPool", "soundPool2", "soundPool3" })
			pools.add(shadowOf((SoundPool) field(eng, pool)));
		return pools;
	}

	/** Whether any of the engine's note pools played the sample. */
	static boolean played(Engine eng, int rawId) throws Exception {
		for (ShadowSoundPool pool : notePools(eng))
			if (pool.wasResourcePlayed(rawId))
				return true;
		return false;
	}

	static Object field(Object owner, String name) throws Exception {
		Class<?> c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	static void answerDialog(int editTextId, String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(editTextId)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The chords of the intermediate screen's grid, trimmed. */
	static List<String> chordsOf(IntermediateModeActivity activity) {
		ListAdapter grid = ((GridView) activity.findViewById(R.id.expertGridView)).getAdapter();
		List<String> chords = new ArrayList<String>();
		for (int i = 1; i < grid.getCount(); i += 3)
			chords.add(((String) grid.getItem(i)).trim());
		return chords;
	}

	/** The chords the Add popup offers. */
	static GridView popupChoices() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (GridView) popup.getContentView().findViewById(R.id.notes_popup_layout);
	}
}
