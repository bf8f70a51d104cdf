/*
 * Robolectric tests of the engine on its own, with no screen. They cover chord names from degree
 * strings, image-name arrays for the teach-me strips, and whether those drawables ship. They also
 * cover the samples each instrument voices, playback order and looping, and the tempo range. A
 * config vector holds root, mode and instrument in that order, the order processProgression reads.
 */
package com.selsalia.frets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's rules the screens rest on: chord names, voicings, teach-me images and tempo. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * JUnit makes a new instance, and so a new engine, for each test.
	 */
	private final Engine eng = new Engine();

	/**
	 * The root counts semitones from C: 9 gives A, 5 gives F and 4 gives E, as the expected names
	 * show.
	 */
	private static Vector<Integer> config(int root, int mode, int type) {
		return new Vector<Integer>(Arrays.asList(root, mode, type));
	}

	@Test
	public void degreesGiveTriadsSeventhsAndPowerChords() {
		// Degrees 1 to 7 are the scale's triads, and 8 and 9 are sevenths on the first and second
		// degrees. Degree 14 falls on the seventh degree: G#dim in A Ionian but D#7 in F Aeolian.
		// Every name ends in a space.
		assertEquals(Arrays.asList("A ", "Bm ", "C#m ", "D ", "E ", "F#m ", "G#dim ", "AM7 ", "Bm7 ", "G#dim "),
				eng.processProgression(config(9, Engine.IONIAN, Engine.PIANO), "1 2 3 4 5 6 7 8 9 14"));
		assertEquals(Arrays.asList("Fm ", "Gdim ", "G# ", "D#7 "),
				eng.processProgression(config(5, Engine.AEOLIAN, Engine.CLEAN_GTR), "1 2 3 14"));
		// Rock turns every degree into a power chord with suffix 5, whatever the triad's quality.
		assertEquals(Arrays.asList("E5 ", "F5 ", "D5 "),
				eng.processProgression(config(4, Engine.PHRYGIAN, Engine.ROCK), "1 2 7"));
	}

	@Test
	public void majorAndMinorSeventhsNameTheirOwnImages() {
		Vector<String> chords = new Vector<String>(Arrays.asList("CM7", "Cm7"));
		// Each array is the chord list with a padding at each end. M7 becomes maj7 and m7 keeps
		// its name; piano images end in _piano and guitar ones in _fp.
		assertArrayEquals(new String[] { "padding_piano", "cmaj7_piano", "cm7_piano", "padding_piano" },
				eng.constructTeachMeImages(chords, Engine.PIANO));
		assertArrayEquals(new String[] { "padding_guitar", "cmaj7_fp", "cm7_fp", "padding_guitar" },
				eng.constructTeachMeImages(chords, Engine.CLEAN_GTR));
		// The notes strip uses the same names for both instruments, with a bare padding.
		assertArrayEquals(new String[] { "padding", "cmaj7", "cm7", "padding" },
				eng.constructTeachMeNotesImages(chords, Engine.PIANO));
		assertArrayEquals(new String[] { "padding", "cmaj7", "cm7", "padding" },
				eng.constructTeachMeNotesImages(chords, Engine.CLEAN_GTR));
	}

	@Test
	public void everyTeachMeImageOfEveryKeyShips() {
		Context context = RuntimeEnvironment.getApplication();
		Set<String> names = new HashSet<String>();
		// 12 roots, 7 modes and 3 instruments make 252 keys. Each key gets all 14 degrees plus the
		// rest "-", so every name a strip can ask for is collected.
		for (int root = 0; root < 12; root++)
			for (int mode = 0; mode < 7; mode++)
				for (int instrument = 0; instrument < 3; instrument++) {
					Vector<String> chords = eng.processProgression(config(root, mode, instrument),
							"1 2 3 4 5 6 7 8 9 10 11 12 13 14");
					chords.add("-");
					names.addAll(Arrays.asList(eng.constructTeachMeImages(chords, instrument)));
					names.addAll(Arrays.asList(eng.constructTeachMeNotesImages(chords, instrument)));
				}
		// Both time signatures the grid toggles between are checked too.
		names.addAll(Arrays.asList(eng.constructTeachMeTimeSignImages(new Vector<String>(Arrays.asList("4/4", "2/4")))));
		for (String name : names)
			assertNotEquals(name, 0, context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}

	@Test
	public void eachInstrumentVoicesItsChordsOnItsOwnSamples() {
		Context context = RuntimeEnvironment.getApplication();
		// Each case is an instrument, a chord and the samples its voicing uses. They are compared
		// as a set, so order and repeats do not matter.
		Object[][] cases = {
				{ Engine.PIANO, "Bdim", new String[] { "B", "D2", "F2" } },
				{ Engine.PIANO, "Cm7", new String[] { "C", "D#", "G", "A#" } },
				{ Engine.CLEAN_GTR, "A", new String[] { "A", "C#2", "A2", "E2" } },
				{ Engine.CLEAN_GTR, "C7", new String[] { "C", "E", "A#2", "G" } },
				{ Engine.ROCK, "E5", new String[] { "E", "B", "E2" } } };
		for (Object[] c : cases) {
			// The fifth argument turns looping on or off, as the next test shows. unique is read
			// straight after the call, without any sample reporting loaded.
			eng.playSoundAdvanced(context, (Integer) c[0], new Vector<String>(Arrays.asList((String) c[1])), false,
					true, new Vector<String>(Arrays.asList("4/4")), true);
			assertEquals((String) c[1], new HashSet<String>(Arrays.asList((String[]) c[2])), eng.unique);
			eng.stopPlayBack();
		}
	}

	@Test
	public void playsTheChordsAsProcessProgressionNamesThemAndLoopsAfterAPlayThatDidNot() throws Exception {
		final Vector<Integer> played = new Vector<Integer>();
		// The listener records every index the engine reports as played.
		eng.setPlayListener(new playListener() {
			public void notePlayed(int noteNum) {
				played.add(noteNum);
			}

			public void load(Vector<String> sequence, Vector<String> steps) {
			}
		});
		// 240 bpm is the fastest tempo, which keeps the real-time waits short.
		eng.setTempo(240);
		Vector<String> chords = eng.processProgression(config(0, Engine.IONIAN, Engine.PIANO), "1");
		Vector<String> steps = new Vector<String>(Arrays.asList("2/4"));
		eng.playSoundAdvanced(RuntimeEnvironment.getApplication(), Engine.PIANO, chords, false, false, steps, true);
		ScreenTestBase.reportSamplesLoaded(eng);
		ScreenTestBase.waitFor(() -> played.size() == 1);
		// two more master ticks of 500 ms: with looping off, the chord is not played again
		Thread.sleep(1100);
		ScreenTestBase.idle();
		assertEquals(Arrays.asList(0), played);

		// The list still holds the first run's entry, so a size of 3 means the single chord was
		// reported twice in the looping run.
		eng.playSoundAdvanced(RuntimeEnvironment.getApplication(), Engine.PIANO, chords, false, true, steps, true);
		ScreenTestBase.reportSamplesLoaded(eng);
		ScreenTestBase.waitFor(() -> played.size() == 3);
		// With looping on, playback would otherwise outlast the test.
		eng.stopPlayBack();
	}

	@Test
	public void tempoStaysWithin40And240() {
		// getTempoValue is 240000 / bpm: 2000 at the default 120 and 1000 at 240.
		assertEquals(2000, eng.getTempoValue());
		assertEquals(240, eng.setTempo(239) + 1);
		// faster from 239 reaches 240 and stays there on the next call.
		assertEquals(240, eng.faster());
		assertEquals(240, eng.faster());
		assertEquals(1000, eng.getTempoValue());
		eng.setTempo(41);
		// slower from 41 reaches 40 and stays there.
		assertEquals(40, eng.slower());
		assertEquals(40, eng.slower());
		eng.resetTempo();
		assertEquals(120, eng.getTempo());
		// Every whole bpm from 40 to 240 is kept exactly.
		for (int bpm = 40; bpm <= 240; bpm++) {
			assertEquals(bpm, eng.setTempo(bpm));
			assertEquals(bpm, eng.getTempo());
		}
	}
}
