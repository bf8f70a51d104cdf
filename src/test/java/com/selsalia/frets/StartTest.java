/*
 * Robolectric tests of the app's start. The activity the manifest marks as the launcher opens both
 * screens on C F G C. A key set on the beginner screen carries over to the intermediate screen,
 * because the engine keeps its config in static state.
 */
package com.selsalia.frets;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

/** The launcher start, and the key handed from the beginner screen to the intermediate screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {

	@Test
	public void launcherOpensBothScreens() throws Exception {
		ChordgenHomeActivity home = launcher();

		MainActivity beginner = fromHome(home, R.id.r_chordgen_beginner, MainActivity.class);
		// Both screens read the config that the launcher's onCreate set.
		assertEquals("C  F  G  C  ", text(beginner, R.id.r_progressionOutput));

		IntermediateModeActivity intermediate = fromHome(home, R.id.r_chordgen_intermediate,
				IntermediateModeActivity.class);
		assertEquals(List.of("C", "F", "G", "C"), chordsOf(intermediate));
	}

	@Test
	public void intermediateOpensInTheKeyChosenOnTheBeginnerScreen() throws Exception {
		ChordgenHomeActivity home = launcher();
		MainActivity beginner = fromHome(home, R.id.r_chordgen_beginner, MainActivity.class);
		// Item 7 of this wheel gives a root of G; with the other two wheels, the chords become
		// power chords.
		turn((WheelView) beginner.findViewById(R.id.r_scale), 7);
		turn((WheelView) beginner.findViewById(R.id.r_type), 1);
		turn((WheelView) beginner.findViewById(R.id.r_mode), 1);
		// Back closes the beginner screen, and the same home screen then opens the intermediate
		// screen in the key left in the engine.
		beginner.onBackPressed();

		IntermediateModeActivity intermediate = fromHome(home, R.id.r_chordgen_intermediate,
				IntermediateModeActivity.class);
		assertEquals(List.of("G5", "C5", "D5", "G5"), chordsOf(intermediate));

		intermediate.findViewById(R.id.add).performClick();
		ListAdapter popup = popupChoices().getAdapter();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < popup.getCount(); i++)
			choices.add(((String) popup.getItem(i)).trim());
		// In this key the popup offers seven chord names, each with and without the 5 suffix,
		// sorted by name with the rest added last.
		assertEquals(List.of("A", "A#", "A#5", "A5", "C", "C5", "D", "D5", "E", "E5", "F", "F5", "G",
				"G5", "-"), choices);
	}
}
