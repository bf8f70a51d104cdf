/*
 * Robolectric tests that open the beginner screen through the home screen's beginner button and
 * check its wheels, progression text, chord image strip, playback, tempo controls, menu, Back key
 * and help screen. openBeginner runs before every test and keeps the screen along with the engine
 * that screen holds. engineOf also hands that engine to the base class, which stops it after the
 * test. Playback tests rely on reportSamplesLoaded to clear the engine's loading flag, and on
 * waitFor to let its timers run in real time, so their assertions come after sound has actually
 * played.
 */
package com.selsalia.frets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The beginner screen's wheels, play, tempo, menu and back, help, and the chord highlight. */
@RunWith(RobolectricTestRunner.class)
public class BeginnerScreenTest extends ScreenTestBase {

	/**
	 * A new screen for each test, opened from a new launcher.
	 */
	private MainActivity activity;
	private Engine eng;

	@Before
	public void openBeginner() throws Exception {
		// open starts the launcher first, so its onCreate has already set the engine's static
		// config to C, Ionian, piano when the beginner screen reads it.
		activity = open(R.id.r_chordgen_beginner, MainActivity.class);
		eng = engineOf(activity);
	}

	private WheelView wheel(int id) {
		return (WheelView) activity.findViewById(id);
	}

	/** The text of the chord highlighted orange in the progression text. */
	private String highlighted() {
		// The cast holds only while the screen sets the progression text as a Spanned; plain text
		// would throw ClassCastException here.
		Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.r_progressionOutput)).getText();
		String found = null;
		// Every background span is scanned. If several have the highlight color, the last one
		// wins, and null means no chord is highlighted.
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class))
			if (span.getBackgroundColor() == 0xFFC9720E)
				found = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
		return found;
	}

	@Test
	public void draggingTheModeWheelRefillsTheProgressionsAndRebuildsTheChords() {
		// One step on this wheel turns the default C F G C into minor chords, and both the text
		// and the image strip must follow at once.
		turn(wheel(R.id.r_type), 1);

		assertEquals(1, wheel(R.id.r_type).getCurrentItem());
		// Each chord is followed by two spaces, the last one too.
		assertEquals("Cm  F  Cm  A#  Cm  ", text(activity, R.id.r_progressionOutput));
		// padding, one image a chord, padding
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.horiztonal_outer_layout_id);
		// Five chords plus the two paddings give seven children. Child 1 is the first chord, Cm,
		// so its background must come from cm_piano.
		assertEquals(7, strip.getChildCount());
		assertEquals(activity.getResources().getIdentifier("cm_piano", "drawable", activity.getPackageName()),
				shadowOf(strip.getChildAt(1).getBackground()).getCreatedFromResId());

		// The minor chords stay, and the progression wheel picks that mode's second progression.
		turn(wheel(R.id.r_seq), 1);
		assertEquals("Cm  A#  Cm  A#  Cm  ", text(activity, R.id.r_progressionOutput));
	}

	@Test
	public void playLoadsTheSamplesThenPlaysAndHighlightsEachChord() throws Exception {
		ToggleButton play = (ToggleButton) activity.findViewById(R.id.playtoggle);
		play.performClick();
		assertTrue(play.isChecked());
		// The click starts loading samples, and the flag stays true until every sample has
		// reported loaded.
		assertTrue(Engine.mLoading);

		// The shadowed sound pools never call back on their own, so the test calls onLoadComplete
		// itself until the flag clears.
		reportSamplesLoaded(eng);
		waitFor(() -> "C".equals(highlighted()));
		// C, E and G make the C triad on piano; no F sample proves the second chord has not
		// sounded yet.
		assertTrue(played(eng, R.raw.note1_c_piano) && played(eng, R.raw.note1_e_piano)
				&& played(eng, R.raw.note1_g_piano));
		assertFalse(played(eng, R.raw.note1_f_piano));
		// Child 1, the first chord's image, is animated while its chord plays.
		assertNotNull(((LinearLayout) activity.findViewById(R.id.horiztonal_outer_layout_id))
				.getChildAt(1).getAnimation());

		play.performClick();
		assertFalse(play.isChecked());
	}

	@Test
	public void eachChordOfAPhrygianProgressionIsHighlightedInTurn() {
		// Item 2 of the type wheel with item 4 of the progression wheel gives the progression
		// checked below.
		turn(wheel(R.id.r_type), 2);
		turn(wheel(R.id.r_seq), 4);
		assertEquals("Cm  C#  G#  D#  Cm  ", text(activity, R.id.r_progressionOutput));

		List<String> seen = new ArrayList<String>();
		// notePlayed is called directly with indices 0 to 4, without playback, so the highlight
		// depends only on the index passed in.
		for (int note = 0; note < 5; note++) {
			activity.notePlayed(note);
			seen.add(highlighted());
		}
		assertEquals(List.of("Cm", "C#", "G#", "D#", "Cm"), seen);
	}

	@Test
	public void fasterAndSlowerMoveTheTempoWithinItsRange() {
		// The tempo starts at 120 bpm and each tap adds one. The toggle is checked after the tap.
		activity.findViewById(R.id.r_fast).performClick();
		assertEquals("Tempo:  121 bpm", text(activity, R.id.r_tempotext));
		assertTrue(((ToggleButton) activity.findViewById(R.id.playtoggle)).isChecked());

		// 130 more taps would reach 251, so showing 240 proves the upper clamp. 210 slower taps
		// from 240 would reach 30, so showing 40 proves the lower one.
		for (int i = 0; i < 130; i++)
			activity.findViewById(R.id.r_fast).performClick();
		assertEquals("Tempo:  240 bpm", text(activity, R.id.r_tempotext));
		for (int i = 0; i < 210; i++)
			activity.findViewById(R.id.r_slow).performClick();
		assertEquals("Tempo:  40 bpm", text(activity, R.id.r_tempotext));
	}

	@Test
	public void theTempoDialogTakesOnlyNumbersFrom40To240() {
		// Empty text, letters and the two values just outside the range each leave the tempo at
		// 120.
		for (String refused : new String[] { "", "abc", "39", "241" }) {
			activity.findViewById(R.id.r_tempotext).performClick();
			answerDialog(R.id.setTempo_editText, refused);
			assertEquals("Tempo:  120 bpm", text(activity, R.id.r_tempotext));
		}
		activity.findViewById(R.id.r_tempotext).performClick();
		answerDialog(R.id.setTempo_editText, "60");
		assertEquals("Tempo:  60 bpm", text(activity, R.id.r_tempotext));
		// The accepted value reaches the engine, not only the label.
		assertEquals(60, eng.getTempo());
	}

	@Test
	public void menuTogglesTheBeatAndOpensHelp() {
		Menu menu = new RoboMenu(activity);
		// The screen inflates its own items into the menu, so findItem can resolve them.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.toggleBeat));
		// The icon is read after onPrepareOptionsMenu, which runs after each toggle.
		activity.onPrepareOptionsMenu(menu);
		assertFalse(eng.getBeatEnabled());
		assertEquals(R.drawable.beatoff, shadowOf(menu.findItem(R.id.toggleBeat).getIcon()).getCreatedFromResId());

		activity.onOptionsItemSelected(menu.findItem(R.id.toggleBeat));
		activity.onPrepareOptionsMenu(menu);
		assertTrue(eng.getBeatEnabled());
		assertEquals(R.drawable.beaton, shadowOf(menu.findItem(R.id.toggleBeat).getIcon()).getCreatedFromResId());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backStopsPlaybackAndCloses() {
		activity.findViewById(R.id.playtoggle).performClick();
		// Back during play unchecks the toggle and finishes the screen.
		activity.onBackPressed();
		assertFalse(((ToggleButton) activity.findViewById(R.id.playtoggle)).isChecked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpShowsItsTextAndTheAdBoxThenClosesWhenLeft() {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The help screen is built from the intent the beginner screen started.
		ActivityController<Help> help = Robolectric.buildActivity(Help.class, intent).setup();

		assertEquals(View.VISIBLE, help.get().findViewById(R.id.helpAdView).getVisibility());
		ViewGroup screen = (ViewGroup) help.get().findViewById(R.id.helpAdView).getParent();
		// The help text is the first child of the second child of the ad view's parent. A layout
		// change that moves either one breaks this lookup.
		TextView helpText = (TextView) ((ViewGroup) screen.getChildAt(1)).getChildAt(0);
		assertTrue(helpText.getText().toString().contains("Dorian"));

		// Pausing alone makes the help screen finish.
		help.pause();
		assertTrue(help.get().isFinishing());
	}
}
