/*
 * Robolectric tests that open the intermediate screen from the home screen and drive its grid.
 * Each row of the grid is three cells: number, chord and time signature. The tests tap cells, pick
 * chords in the popup, add and delete rows, and play, pause and resume with the engine kept by
 * openIntermediate. They also change the tempo, and save and load a progression through the menu.
 * Helpers from the base class reach the latest popup, dialog and main looper, and click and
 * answerDialog idle the looper so the screen's posted work is done before each assertion.
 */
package com.selsalia.frets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

/** The intermediate screen's rows, playback, tempo, save and load (its first grid: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class IntermediateScreenTest extends ScreenTestBase {

	private IntermediateModeActivity activity;
	private Engine eng;

	@Before
	public void openIntermediate() throws Exception {
		// The launcher runs first, so the grid starts from the C F G C its onCreate set up.
		activity = open(R.id.r_chordgen_intermediate, IntermediateModeActivity.class);
		eng = engineOf(activity);
	}

	private GridView grid() {
		// The adapter holds the rows flattened: for row r counted from 0, position 3r is the
		// number, 3r+1 the chord and 3r+2 the time signature.
		return (GridView) activity.findViewById(R.id.expertGridView);
	}

	private List<String> gridCells() {
		ListAdapter adapter = grid().getAdapter();
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			cells.add(((String) adapter.getItem(i)).trim());
		return cells;
	}

	private void tapCell(int position) {
		// A null view is passed, so only the position and id reach the grid's listener.
		grid().performItemClick(null, position, position);
	}

	/**
	 * Picks a chord in the latest popup by its trimmed label, and fails when it is not offered.
	 */
	private void choose(String chord) {
		ListAdapter choices = popupChoices().getAdapter();
		for (int i = 0; i < choices.getCount(); i++)
			if (((String) choices.getItem(i)).trim().equals(chord)) {
				popupChoices().performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(chord + " is not offered");
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted before the test goes on.
		idle();
	}

	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		// A new menu each time, filled by the screen's own onCreateOptionsMenu.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void addAppendsTheChosenChordOrARest() throws Exception {
		click(R.id.add);
		List<String> offered = new ArrayList<String>();
		ListAdapter choices = popupChoices().getAdapter();
		for (int i = 0; i < choices.getCount(); i++)
			offered.add(((String) choices.getItem(i)).trim());
		// The popup lists the triads and sevenths of C major sorted by name, with the rest "-"
		// added last.
		assertEquals(List.of("Am", "Am7", "Bdim", "C", "CM7", "Dm", "Dm7", "Em", "Em7", "F", "FM7", "G", "G7", "-"),
				offered);
		choose("G7");
		click(R.id.add);
		choose("-");

		// Each added row takes the next number and 4/4.
		assertEquals(List.of("1", "C", "4/4", "2", "F", "4/4", "3", "G", "4/4", "4", "C", "4/4",
				"5", "G7", "4/4", "6", "-", "4/4"), gridCells());

		// the rest has its own image, so the progression plays
		click(R.id.play);
		// Six rows plus two paddings give eight children.
		assertEquals(8, ((LinearLayout) activity.findViewById(R.id.horiztonal_outer_layout_id)).getChildCount());
	}

	@Test
	public void tappingARowsNumberOrChordReplacesItsChord() {
		// Cell 4 is the second row's chord and cell 6 the third row's number; tapping either opens
		// the popup for its row.
		tapCell(4);
		choose("Am");
		tapCell(6);
		choose("Dm7");
		assertEquals(List.of("C", "Am", "Dm7", "C"), chordsOf(activity));

		// a row's popup closed by a touch outside it leaves Add appending
		tapCell(1);
		long t = SystemClock.uptimeMillis();
		popupChoices().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		click(R.id.add);
		choose("Em");
		assertEquals(List.of("C", "Am", "Dm7", "C", "Em"), chordsOf(activity));
	}

	@Test
	public void tappingATimeSignatureTogglesItAndPlaybackFollows() throws Exception {
		// Cell 5 is the second row's time signature; each tap switches it between 4/4 and 2/4.
		// Cell 2 then sets the first row to 2/4.
		tapCell(5);
		assertEquals("2/4", gridCells().get(5));
		tapCell(5);
		assertEquals("4/4", gridCells().get(5));
		tapCell(2);

		click(R.id.play);
		reportSamplesLoaded(eng);
		// waitFor runs the timers in real time until the engine moves to index 1.
		waitFor(() -> eng.playIndex == 1);
		// the first row, 2/4, holds one master tick
		assertEquals(1, field(eng, "fireEvent"));
	}

	@Test
	public void cancellingTheLoadingDialogGivesThePlayAndTempoButtonsBack() {
		// the strips are still loading when Back cancels the dialog
		ShadowPausedAsyncTask.overrideExecutor(task -> {
		});
		click(R.id.play);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		// Cancelling the dialog restores the Play label and enables all three buttons again.
		assertEquals("Play", text(activity, R.id.play));
		for (int id : new int[] { R.id.play, R.id.faster, R.id.slower })
			assertTrue(activity.findViewById(id).isEnabled());
	}

	@Test
	public void deleteDropsTheLastRowAndDoesNothingOnAnEmptyGrid() throws Exception {
		// One Delete drops the last row, the fourth C.
		click(R.id.delete);
		assertEquals(List.of("C", "F", "G"), chordsOf(activity));
		// Three deletes empty the grid, and the fourth checks that an empty grid is left as it is.
		for (int i = 0; i < 4; i++)
			click(R.id.delete);
		assertEquals(0, grid().getAdapter().getCount());
		// The screen's steps list empties along with the rows.
		assertTrue(((Vector<?>) field(activity, "steps")).isEmpty());
	}

	@Test
	public void playShowsTheStripsPlaysTheRowsInOrderPausesResumesAndBackReturns() throws Exception {
		eng.setTempo(240);
		click(R.id.play);
		assertEquals("Pause", text(activity, R.id.play));
		// Play hides the grid and shows the scrolling strips.
		assertEquals(View.GONE, grid().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RL_HScrollView).getVisibility());
		for (int strip : new int[] { R.id.horiztonal_outer_layout_id, R.id.horiztonal_outer_layout_notes_id,
				R.id.horiztonal_outer_layout_timesign_id })
			assertEquals(6, ((LinearLayout) activity.findViewById(strip)).getChildCount());

		reportSamplesLoaded(eng);
		waitFor(() -> eng.playIndex == 2);
		// C (C E G), then F (F A C2), and not yet G (G B D2)
		assertTrue(played(eng, R.raw.note1_e_piano) && played(eng, R.raw.note1_a_piano));
		assertFalse(played(eng, R.raw.note1_b_piano));
		assertNotNull(((LinearLayout) activity.findViewById(R.id.horiztonal_outer_layout_notes_id))
				.getChildAt(2).getAnimation());

		click(R.id.play);
		assertEquals("Play", text(activity, R.id.play));
		// Clearing each pool's record of played samples lets the test see only what the resume
		// plays.
		for (ShadowSoundPool pool : notePools(eng))
			pool.clearPlayed();
		click(R.id.play);
		// Resuming does not load the samples again, so the loading flag stays false.
		assertFalse(Engine.mLoading);
		// resuming plays again the chord that was sounding, then goes on
		waitFor(() -> played(eng, R.raw.note1_a_piano));
		// A comes from F and E only from C, so the resume starts again at F and does not go back
		// to C.
		assertFalse(played(eng, R.raw.note1_e_piano));

		// Back during play returns to the grid instead of finishing the screen.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals("Play", text(activity, R.id.play));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fasterSlowerAndTheTempoDialog() {
		click(R.id.faster);
		// From 120, one faster gives 121, and two slowers then give 119.
		assertEquals("Tempo:  121 bpm", text(activity, R.id.r_inttempotext));
		click(R.id.slower);
		click(R.id.slower);
		assertEquals("Tempo:  119 bpm", text(activity, R.id.r_inttempotext));

		click(R.id.r_inttempotext);
		// 300 is above 240, so it is refused and 119 stays.
		answerDialog(R.id.setTempo_editText, "300");
		assertEquals("Tempo:  119 bpm", text(activity, R.id.r_inttempotext));
		click(R.id.r_inttempotext);
		answerDialog(R.id.setTempo_editText, "60");
		assertEquals("Tempo:  60 bpm", text(activity, R.id.r_inttempotext));
	}

	@Test
	public void saveThenLoadRestoresTheProgressionAndItsSettings() throws Exception {
		// Cell 2 sets the first row to 2/4, so the save has a signature to keep.
		tapCell(2);
		click(R.id.add);
		choose("Am");
		activity.onOptionsItemSelected(menu().findItem(R.id.toggleBeat));
		click(R.id.r_inttempotext);
		answerDialog(R.id.setTempo_editText, "100");
		// The instrument is set in the engine's static state, so the save must record it too.
		Engine.setCurrentMode(Engine.CLEAN_GTR);

		activity.onOptionsItemSelected(menu().findItem(R.id.savesequence));
		// An empty name saves nothing: only "song" appears in the load list afterwards.
		answerDialog(R.id.saveProg_editText, "");
		activity.onOptionsItemSelected(menu().findItem(R.id.savesequence));
		answerDialog(R.id.saveProg_editText, "song");

		// The grid is emptied and the beat, tempo and instrument changed, so the load must restore
		// all of them.
		for (int i = 0; i < 5; i++)
			click(R.id.delete);
		activity.onOptionsItemSelected(menu().findItem(R.id.toggleBeat));
		click(R.id.faster);
		Engine.setCurrentMode(Engine.PIANO);

		activity.onOptionsItemSelected(menu().findItem(R.id.loadsequence));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The load dialog lists the saved names.
		assertEquals(List.of("song"), List.of(shadowOf(list).getItems()));
		shadowOf(list).clickOnItem(0);
		idle();

		assertEquals(List.of("1", "C", "2/4", "2", "F", "4/4", "3", "G", "4/4", "4", "C", "4/4", "5", "Am", "4/4"),
				gridCells());
		// The screen's steps list comes back with the rows.
		assertEquals(List.of("2/4", "4/4", "4/4", "4/4", "4/4"), field(activity, "steps"));
		assertFalse(eng.getBeatEnabled());
		assertEquals("Tempo:  100 bpm", text(activity, R.id.r_inttempotext));
		// The instrument is restored as well.
		assertEquals(Engine.CLEAN_GTR, Engine.currentMode());
	}

	@Test
	public void menuTogglesTheBeatOpensHelpAndBackCloses() {
		Menu menu = menu();
		activity.onOptionsItemSelected(menu.findItem(R.id.toggleBeat));
		activity.onPrepareOptionsMenu(menu);
		// The beat starts on, so one toggle turns it off.
		assertFalse(eng.getBeatEnabled());
		assertEquals(R.drawable.beatoff, shadowOf(menu.findItem(R.id.toggleBeat).getIcon()).getCreatedFromResId());

		activity.onOptionsItemSelected(menu.findItem(R.id.help));
		assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Back outside play finishes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
