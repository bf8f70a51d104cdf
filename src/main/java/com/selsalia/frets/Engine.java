/*
 * Turns a root, a mode and a list of scale degrees into chord names, works out the notes of each
 * chord for one of three instruments, and plays the progression from raw sound samples.
 * processProgression rotates a chromatic table to the root, picks the mode's seven pitches and
 * labels fourteen degrees, seven triads then seven sevenths. playSoundAdvanced voices each chord
 * into note names, loads one sample per distinct note into SoundPools, and once every load has
 * reported back starts a master Timer that stops the previous chord and sounds the next. Most
 * steps pass their results through shared fields (m_notes, m_subsetNotes, m_scaleTable,
 * m_NotesForChords, playIndex, the pools), so each relies on the one before having filled them.
 * Tempo is an index into a list of rate factors, and the class also builds image names for a
 * teaching view and saves or loads a progression as a line-based text file.
 */
package com.selsalia.frets;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registers itself as the load listener of every pool it creates, so onLoadComplete receives
 * callbacks from all four pools and counts them together.
 */
public class Engine implements SoundPool.OnLoadCompleteListener {

	/**
	 * Number of master-timer ticks a chord lasts: 2 when its step is "4/4", otherwise 1. It is set
	 * when a chord starts, so it governs the wait before the next chord.
	 */
	private int fireEvent;
	/**
	 * True from playProgression until the first tick has played; that tick then plays at once and
	 * skips stopping a previous chord, since none is sounding yet.
	 */
	private boolean firstTime = false;
	private Context mCurrentContext;
	private playListener m_PlayListener;
	/**
	 * Static, so other classes can read it: set true when loadSounds queues its loads and false
	 * once onLoadComplete has counted every sample.
	 */
	public static boolean mLoading = false;
	/**
	 * Pitch numbers: 0 to 11 for the lower octave, 12 to 23 for the same names an octave up. Only
	 * 0 to 11 come out of the scale tables; the upper ones are reached through noteTable keys
	 * ending in "2".
	 */
	public static final int C = 0;
	public static final int Cs = 1;
	public static final int D = 2;
	public static final int Ds = 3;
	public static final int E = 4;
	public static final int F = 5;
	public static final int Fs = 6;
	public static final int G = 7;
	public static final int Gs = 8;
	public static final int A = 9;
	public static final int As = 10;
	public static final int B = 11;
	public static final int C2 = 12;
	public static final int Cs2 = 13;
	public static final int D2 = 14;
	public static final int Ds2 = 15;
	public static final int E2 = 16;
	public static final int F2 = 17;
	public static final int Fs2 = 18;
	public static final int G2 = 19;
	public static final int Gs2 = 20;
	public static final int A2 = 21;
	public static final int As2 = 22;
	public static final int B2 = 23;

	/**
	 * Mode codes, read from slot 1 of the config passed to processProgression; generate handles
	 * exactly these seven.
	 */
	public static final int IONIAN = 0;
	public static final int DORIAN = 1;
	public static final int PHRYGIAN = 2;
	public static final int LYDIAN = 3;
	public static final int MIXOLYDIAN = 4;
	public static final int AEOLIAN = 5;
	public static final int LOCRIAN = 6;

	/**
	 * Instrument codes. They select the voicing, the sample suffix and the play effect, and ROCK
	 * also serves as the type code in slot 2 of the config, where it switches the labels to power
	 * chords.
	 */
	public static final int PIANO = 0;
	public static final int ROCK = 1;
	public static final int CLEAN_GTR = 2;

	/**
	 * Ways to sound a chord, dispatched by playChord; playProgression picks pluck for piano and
	 * rock and interval for the clean guitar.
	 */
	private static final int EFFECT_STRUM = 0;
	private static final int EFFECT_PLUCK = 1;
	private static final int EFFECT_INTERVAL = 2;
	/**
	 * Key of the beat sample in soundsMap. Note keys there are pitch numbers 0 to 23, so 60 cannot
	 * collide with them.
	 */
	public static final int ROCK_BEAT = 60;
	/**
	 * Static instrument code shared by every instance; set by setCurrentMode and load, and read
	 * when voicing chords and choosing the play effect.
	 */
	private static int currentMode;

	private boolean beatEnabled = true;

	/**
	 * Chord type codes. Each family sits in its own band, tested by range in getNotesPiano and
	 * getNotesFP: majors 0 to 11, minors 21 to 32, diminished 41 to 52, major sevenths 71 to 82,
	 * minor sevenths 91 to 102, dominant sevenths 121 to 132. Only the band matters for voicing;
	 * the root is taken from the chord name.
	 */
	public static final int CHORD_C = 0;
	public static final int CHORD_Cs = 1;
	public static final int CHORD_A = 2;
	public static final int CHORD_As = 3;
	public static final int CHORD_B = 4;
	public static final int CHORD_D = 5;
	public static final int CHORD_Ds = 6;
	public static final int CHORD_E = 7;
	public static final int CHORD_F = 8;
	public static final int CHORD_Fs = 9;
	public static final int CHORD_G = 10;
	public static final int CHORD_Gs = 11;
	public static final int CHORD_Csm = 23;
	public static final int CHORD_Cm = 22;
	public static final int CHORD_Cdim = 41;
	public static final int CHORD_Csdim = 42;
	public static final int CHORD_CM7 = 71;
	public static final int CHORD_CsM7 = 72;
	public static final int CHORD_Csm7 = 93;
	public static final int CHORD_Cm7 = 92;
	public static final int CHORD_C7 = 121;
	public static final int CHORD_Cs7 = 132;
	public static final int CHORD_Asm = 24;
	public static final int CHORD_Am = 21;
	public static final int CHORD_Adim = 43;
	public static final int CHORD_Asdim = 44;
	public static final int CHORD_AM7 = 73;
	public static final int CHORD_AsM7 = 74;
	public static final int CHORD_Am7 = 91;
	public static final int CHORD_Asm7 = 94;
	public static final int CHORD_A7 = 122;
	public static final int CHORD_As7 = 123;
	public static final int CHORD_Bm = 25;
	public static final int CHORD_Bdim = 52;
	public static final int CHORD_BM7 = 75;
	public static final int CHORD_Bm7 = 95;
	public static final int CHORD_B7 = 124;
	public static final int CHORD_Dm = 26;
	public static final int CHORD_Ddim = 45;
	public static final int CHORD_DM7 = 76;
	public static final int CHORD_Dm7 = 96;
	public static final int CHORD_D7 = 125;
	public static final int CHORD_Dsm = 27;
	public static final int CHORD_Dsdim = 46;
	public static final int CHORD_DsM7 = 77;
	public static final int CHORD_Dsm7 = 97;
	public static final int CHORD_Ds7 = 126;
	public static final int CHORD_Em = 28;
	public static final int CHORD_Edim = 47;
	public static final int CHORD_EM7 = 78;
	public static final int CHORD_Em7 = 98;
	public static final int CHORD_E7 = 127;
	public static final int CHORD_Fm = 29;
	public static final int CHORD_Fdim = 48;
	public static final int CHORD_FM7 = 79;
	public static final int CHORD_Fm7 = 99;
	public static final int CHORD_F7 = 128;
	public static final int CHORD_Fsm = 30;
	public static final int CHORD_Fsdim = 49;
	public static final int CHORD_FsM7 = 80;
	public static final int CHORD_Fsm7 = 100;
	public static final int CHORD_Fs7 = 129;
	public static final int CHORD_Gm = 31;
	public static final int CHORD_Gdim = 50;
	public static final int CHORD_GM7 = 81;
	public static final int CHORD_Gm7 = 101;
	public static final int CHORD_G7 = 130;
	public static final int CHORD_Gsm = 32;
	public static final int CHORD_Gsdim = 51;
	public static final int CHORD_GsM7 = 82;
	public static final int CHORD_Gsm7 = 102;
	public static final int CHORD_Gs7 = 131;

	/**
	 * Every degree processProgression takes: the seven triads, then the seven sevenths.
	 */
	public static final String ALL_DEGREES = "1 2 3 4 5 6 7 8 9 10 11 12 13 14";

	/**
	 * Held only for callers, through the static accessors further down.
	 */
	private static Vector<String> validChords;
	private static Vector<Integer> currentConfig;
	/**
	 * Note name such as "C#2" to the pool holding its sample: 1, 2 or 3. Rebuilt by each
	 * loadSounds.
	 */
	private HashMap<String, Integer> soundPoolLookUp;
	/**
	 * Pitch number from noteTable to the sample id that load returned, plus ROCK_BEAT for the
	 * beat. Sample ids belong to one pool, so an id only means something together with
	 * soundPoolLookUp.
	 */
	private HashMap<Integer, Integer> soundsMap;
	/**
	 * Key is a note name plus an instrument suffix, _PIANO, _FP or _PC, built the same way in
	 * loadSounds.
	 */
	private HashMap<String, Integer> soundResTable;
	/**
	 * Note name to pitch number; a trailing "2" adds twelve, so "E2" is 16.
	 */
	private HashMap<String, Integer> noteTable;
	/**
	 * Chromatic pitch numbers rotated to start at the current root, so index k is k semitones
	 * above it.
	 */
	private Vector<Integer> m_notes = new Vector<Integer>();
	/**
	 * The seven pitches of the current mode or major scale, picked from m_notes.
	 */
	private Vector<Integer> m_subsetNotes = new Vector<Integer>();
	/**
	 * Step label per chord, read by the same index as mPlaySequence; "4/4" doubles a chord's
	 * length.
	 */
	private Vector<String> mSteps;
	/**
	 * Fourteen labelled chord names: the seven scale notes twice, first with triad suffixes, then
	 * with seventh suffixes. Each name ends in a space.
	 */
	private Vector<StringBuffer> m_scaleTable = new Vector<StringBuffer>();
	/**
	 * Chord names for the degrees asked for, refilled on each processProgression.
	 */
	private Vector<String> m_FinalProgression = new Vector<String>();
	private int mIntervalTimer;
	/**
	 * Voicings keyed by trimmed chord name. Entries are only added or replaced, so a name keeps
	 * its last voicing until it is voiced again.
	 */
	private HashMap<String, Vector<String>> m_NotesForChords = new HashMap<String, Vector<String>>();
	private HashMap<String, Integer> chordTable = null;
	/**
	 * Distinct note names across the chords being loaded; its size plus one is the number of load
	 * callbacks to wait for.
	 */
	Set<String> unique = new HashSet<String>();
	/**
	 * Created without a Looper argument, so it posts to the thread that constructed the Engine;
	 * chord-timer ticks make their SoundPool calls there.
	 */
	final Handler handler = new Handler();
	/**
	 * Notes of the chord now sounding and the position of the next one; the timer tasks and
	 * stopChord all share them.
	 */
	private Vector<String> mCurrentNotes;
	private int mNoteIndex;
	private float mIntervalVolume;
	private SoundPool soundPool = null;
	/**
	 * Timer and task for the notes within one chord; stopChord, pausePlayBack and stopPlayBack
	 * cancel it.
	 */
	TimerTask mTimerTask;
	Timer t = null;
	/**
	 * Master timer that steps from chord to chord; its task and handler are separate from the
	 * per-chord ones.
	 */
	TimerTask mMasterTimerTask;
	final Handler mMasterHandler = new Handler();
	Timer mMasterTimer = null;
	/**
	 * Load callbacks received since the last reset.
	 */
	int m_LoadCount = 0;
	/**
	 * Index of the next chord to play in mPlaySequence. After a pause it is one past the chord
	 * that was sounding.
	 */
	int playIndex = 1;
	/**
	 * When false, reaching the end of the sequence stops playback instead of wrapping to the first
	 * chord.
	 */
	boolean looper = true;
	/**
	 * Rate factors indexed by rateIndex, 1.0 meaning 120 BPM; filled by buildTempoList in the
	 * constructor.
	 */
	private Vector<Float> tempoList = new Vector<Float>();
	private SoundPool soundPool2 = null;
	private SoundPool soundPool3 = null;
	/**
	 * Chord names being played, "-" for a rest; playProgression walks through it.
	 */
	private Vector<String> mPlaySequence = null;
	/**
	 * Ticks since the current chord started; reset to 0 each time a chord plays.
	 */
	private int fireEventCounter = 0;
	private SoundPool soundPoolBeat = null;
	/**
	 * Nine pitches above the root used for minor, diminished and seventh chords; see
	 * createMinorFromMajorSubset.
	 */
	private Vector<Integer> m_majorminorsubsetNotes = new Vector<Integer>();
	/**
	 * Stream ids of the current chord's notes in play order, so stopChord can stop each one by
	 * position.
	 */
	private Vector<Integer> mStreamIds = new Vector<Integer>();
	/**
	 * Index into tempoList; 80 gives rate 1.0, that is 120 BPM.
	 */
	private int rateIndex = 80;

	/**
	 * Builds the tempo list and the three lookup tables. Each note name a voicing can produce, the
	 * bare name or the name plus "2" for each of twelve pitch classes, has one sample per
	 * instrument suffix, so the lookups in loadSounds find a resource.
	 */
	public Engine() {
		buildTempoList();
		soundResTable = new HashMap<String, Integer>();

		soundResTable.put("C_PIANO", R.raw.note1_c_piano);
		soundResTable.put("C#_PIANO", R.raw.note1_cs_piano);
		soundResTable.put("A_PIANO", R.raw.note1_a_piano);
		soundResTable.put("A#_PIANO", R.raw.note1_as_piano);
		soundResTable.put("B_PIANO", R.raw.note1_b_piano);
		soundResTable.put("D_PIANO", R.raw.note1_d_piano);
		soundResTable.put("D#_PIANO", R.raw.note1_ds_piano);
		soundResTable.put("E_PIANO", R.raw.note1_e_piano);
		soundResTable.put("F_PIANO", R.raw.note1_f_piano);
		soundResTable.put("F#_PIANO", R.raw.note1_fs_piano);
		soundResTable.put("G_PIANO", R.raw.note1_g_piano);
		soundResTable.put("G#_PIANO", R.raw.note1_gs_piano);

		soundResTable.put("C2_PIANO", R.raw.note2_c_piano);
		soundResTable.put("C#2_PIANO", R.raw.note2_cs_piano);
		soundResTable.put("A2_PIANO", R.raw.note2_a_piano);
		soundResTable.put("A#2_PIANO", R.raw.note2_as_piano);
		soundResTable.put("B2_PIANO", R.raw.note2_b_piano);
		soundResTable.put("D2_PIANO", R.raw.note2_d_piano);
		soundResTable.put("D#2_PIANO", R.raw.note2_ds_piano);
		soundResTable.put("E2_PIANO", R.raw.note2_e_piano);
		soundResTable.put("F2_PIANO", R.raw.note2_f_piano);
		soundResTable.put("F#2_PIANO", R.raw.note2_fs_piano);
		soundResTable.put("G2_PIANO", R.raw.note2_g_piano);
		soundResTable.put("G#2_PIANO", R.raw.note2_gs_piano);

		soundResTable.put("C_FP", R.raw.note1_c_fp);
		soundResTable.put("C#_FP", R.raw.note1_cs_fp);
		soundResTable.put("A_FP", R.raw.note1_a_fp);
		soundResTable.put("A#_FP", R.raw.note1_as_fp);
		soundResTable.put("B_FP", R.raw.note1_b_fp);
		soundResTable.put("D_FP", R.raw.note1_d_fp);
		soundResTable.put("D#_FP", R.raw.note1_ds_fp);
		soundResTable.put("E_FP", R.raw.note1_e_fp);
		soundResTable.put("F_FP", R.raw.note1_f_fp);
		soundResTable.put("F#_FP", R.raw.note1_fs_fp);
		soundResTable.put("G_FP", R.raw.note1_g_fp);
		soundResTable.put("G#_FP", R.raw.note1_gs_fp);

		soundResTable.put("C2_FP", R.raw.note2_c_fp);
		soundResTable.put("C#2_FP", R.raw.note2_cs_fp);
		soundResTable.put("A2_FP", R.raw.note2_a_fp);
		soundResTable.put("A#2_FP", R.raw.note2_as_fp);
		soundResTable.put("B2_FP", R.raw.note2_b_fp);
		soundResTable.put("D2_FP", R.raw.note2_d_fp);
		soundResTable.put("D#2_FP", R.raw.note2_ds_fp);
		soundResTable.put("E2_FP", R.raw.note2_e_fp);
		soundResTable.put("F2_FP", R.raw.note2_f_fp);
		soundResTable.put("F#2_FP", R.raw.note2_fs_fp);
		soundResTable.put("G2_FP", R.raw.note2_g_fp);
		soundResTable.put("G#2_FP", R.raw.note2_gs_fp);

		soundResTable.put("C_PC", R.raw.note1_c_pc);
		soundResTable.put("C#_PC", R.raw.note1_cs_pc);
		soundResTable.put("A_PC", R.raw.note1_a_pc);
		soundResTable.put("A#_PC", R.raw.note1_as_pc);
		soundResTable.put("B_PC", R.raw.note1_b_pc);
		soundResTable.put("D_PC", R.raw.note1_d_pc);
		soundResTable.put("D#_PC", R.raw.note1_ds_pc);
		soundResTable.put("E_PC", R.raw.note1_e_pc);
		soundResTable.put("F_PC", R.raw.note1_f_pc);
		soundResTable.put("F#_PC", R.raw.note1_fs_pc);
		soundResTable.put("G_PC", R.raw.note1_g_pc);
		soundResTable.put("G#_PC", R.raw.note1_gs_pc);

		soundResTable.put("C2_PC", R.raw.note2_c_pc);
		soundResTable.put("C#2_PC", R.raw.note2_cs_pc);
		soundResTable.put("A2_PC", R.raw.note2_a_pc);
		soundResTable.put("A#2_PC", R.raw.note2_as_pc);
		soundResTable.put("B2_PC", R.raw.note2_b_pc);
		soundResTable.put("D2_PC", R.raw.note2_d_pc);
		soundResTable.put("D#2_PC", R.raw.note2_ds_pc);
		soundResTable.put("E2_PC", R.raw.note2_e_pc);
		soundResTable.put("F2_PC", R.raw.note2_f_pc);
		soundResTable.put("F#2_PC", R.raw.note2_fs_pc);
		soundResTable.put("G2_PC", R.raw.note2_g_pc);
		soundResTable.put("G#2_PC", R.raw.note2_gs_pc);

		noteTable = new HashMap<String, Integer>();
		noteTable.put("C", C);
		noteTable.put("C#", Cs);
		noteTable.put("A", A);
		noteTable.put("A#", As);
		noteTable.put("B", B);
		noteTable.put("D", D);
		noteTable.put("D#", Ds);
		noteTable.put("E", E);
		noteTable.put("F", F);
		noteTable.put("F#", Fs);
		noteTable.put("G", G);
		noteTable.put("G#", Gs);

		noteTable.put("C2", C2);
		noteTable.put("C#2", Cs2);
		noteTable.put("A2", A2);
		noteTable.put("A#2", As2);
		noteTable.put("B2", B2);
		noteTable.put("D2", D2);
		noteTable.put("D#2", Ds2);
		noteTable.put("E2", E2);
		noteTable.put("F2", F2);
		noteTable.put("F#2", Fs2);
		noteTable.put("G2", G2);
		noteTable.put("G#2", Gs2);

		if (chordTable == null)
			chordTable = new HashMap<String, Integer>();

		chordTable.put("C", CHORD_C);
		chordTable.put("Cm", CHORD_Cm);
		chordTable.put("Cdim", CHORD_Cdim);
		chordTable.put("CM7", CHORD_CM7);
		chordTable.put("Cm7", CHORD_Cm7);
		chordTable.put("C7", CHORD_C7);

		chordTable.put("C#", CHORD_Cs);
		chordTable.put("C#m", CHORD_Csm);
		chordTable.put("C#dim", CHORD_Csdim);
		chordTable.put("C#M7", CHORD_CsM7);
		chordTable.put("C#m7", CHORD_Csm7);
		chordTable.put("C#7", CHORD_Cs7);

		chordTable.put("A", CHORD_A);
		chordTable.put("Am", CHORD_Am);
		chordTable.put("Adim", CHORD_Adim);
		chordTable.put("AM7", CHORD_AM7);
		chordTable.put("Am7", CHORD_Am7);
		chordTable.put("A7", CHORD_A7);

		chordTable.put("A#", CHORD_As);
		chordTable.put("A#m", CHORD_Asm);
		chordTable.put("A#dim", CHORD_Asdim);
		chordTable.put("A#M7", CHORD_AsM7);
		chordTable.put("A#m7", CHORD_Asm7);
		chordTable.put("A#7", CHORD_As7);

		chordTable.put("B", CHORD_B);
		chordTable.put("Bm", CHORD_Bm);
		chordTable.put("Bdim", CHORD_Bdim);
		chordTable.put("BM7", CHORD_BM7);
		chordTable.put("Bm7", CHORD_Bm7);
		chordTable.put("B7", CHORD_B7);

		chordTable.put("D", CHORD_D);
		chordTable.put("Dm", CHORD_Dm);
		chordTable.put("Ddim", CHORD_Ddim);
		chordTable.put("DM7", CHORD_DM7);
		chordTable.put("Dm7", CHORD_Dm7);
		chordTable.put("D7", CHORD_D7);

		chordTable.put("D#", CHORD_Ds);
		chordTable.put("D#m", CHORD_Dsm);
		chordTable.put("D#dim", CHORD_Dsdim);
		chordTable.put("D#M7", CHORD_DsM7);
		chordTable.put("D#m7", CHORD_Dsm7);
		chordTable.put("D#7", CHORD_Ds7);

		chordTable.put("E", CHORD_E);
		chordTable.put("Em", CHORD_Em);
		chordTable.put("Edim", CHORD_Edim);
		chordTable.put("EM7", CHORD_EM7);
		chordTable.put("Em7", CHORD_Em7);
		chordTable.put("E7", CHORD_E7);

		chordTable.put("F", CHORD_F);
		chordTable.put("Fm", CHORD_Fm);
		chordTable.put("Fdim", CHORD_Fdim);
		chordTable.put("FM7", CHORD_FM7);
		chordTable.put("Fm7", CHORD_Fm7);
		chordTable.put("F7", CHORD_F7);

		chordTable.put("F#", CHORD_Fs);
		chordTable.put("F#m", CHORD_Fsm);
		chordTable.put("F#dim", CHORD_Fsdim);
		chordTable.put("F#M7", CHORD_FsM7);
		chordTable.put("F#m7", CHORD_Fsm7);
		chordTable.put("F#7", CHORD_Fs7);

		chordTable.put("G", CHORD_G);
		chordTable.put("Gm", CHORD_Gm);
		chordTable.put("Gdim", CHORD_Gdim);
		chordTable.put("GM7", CHORD_GM7);
		chordTable.put("Gm7", CHORD_Gm7);
		chordTable.put("G7", CHORD_G7);

		chordTable.put("G#", CHORD_Gs);
		chordTable.put("G#m", CHORD_Gsm);
		chordTable.put("G#dim", CHORD_Gsdim);
		chordTable.put("G#M7", CHORD_GsM7);
		chordTable.put("G#m7", CHORD_Gsm7);
		chordTable.put("G#7", CHORD_Gs7);

		// Power-chord names share the major code, so getNotesPiano and getNotesFP voice "C5" as a
		// C major chord; getNotesPC never consults this table.
		chordTable.put("C5", CHORD_C);
		chordTable.put("C#5", CHORD_Cs);
		chordTable.put("A5", CHORD_A);
		chordTable.put("A#5", CHORD_As);
		chordTable.put("B5", CHORD_B);
		chordTable.put("D5", CHORD_D);
		chordTable.put("D#5", CHORD_Ds);
		chordTable.put("E5", CHORD_E);
		chordTable.put("F5", CHORD_F);
		chordTable.put("F#5", CHORD_Fs);
		chordTable.put("G5", CHORD_G);
		chordTable.put("G#5", CHORD_Gs);

	}

	/**
	 * Reads root, mode and type from the first three slots of config and returns the chords named
	 * by input, a space-separated list of 1-based degrees. Example: root D, IONIAN and input "1 4
	 * 5" give "D ", "G ", "A ". The result is a copy, so later calls, which clear
	 * m_FinalProgression, leave it unchanged.
	 */
	public Vector<String> processProgression(Vector<Integer> config,
			String input) {
		int root = config.elementAt(0);
		int mode = config.elementAt(1);
		int type = config.elementAt(2);

		m_FinalProgression.clear();
		generate(root, mode, input, type);
		return new Vector<String>(m_FinalProgression);
	}

	/**
	 * Each branch keeps the same order: rotate the chromatic table to the root, pick the mode's
	 * seven pitches, write them twice into m_scaleTable, add the chord suffixes, then look up the
	 * degrees. Labelling must follow createNotesInString, which rebuilds the table from scratch. A
	 * mode outside the seven codes matches no branch, so processProgression returns an empty
	 * vector.
	 */
	private void generate(int root, int mode, String input, int type) {

		constructDynamicScaleTable(root);

		if (mode == IONIAN) {
			createMajorSubset();
			createNotesInString();

			// With type ROCK every triad becomes a power chord; any other type uses the mode's own
			// triad and seventh qualities.
			if (type != ROCK)
				appendChordTypeForIonian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}

		else if (mode == AEOLIAN) {
			createMinorSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForAeolian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}

		else if (mode == DORIAN) {
			createDorianSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForDorian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}

		else if (mode == PHRYGIAN) {
			createPhrygianSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForPhrygian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}
		else if (mode == LYDIAN) {
			createLydianSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForLydian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}
		else if (mode == MIXOLYDIAN) {
			createMixolydianSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForMixolydian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}
		else if (mode == LOCRIAN) {
			createLocrianSubset();
			createNotesInString();

			if (type != ROCK)
				appendChordTypeForLocrian();
			else
				appendChordTypeForPowerChord();

			getFinalProgression(input);
		}

	}

	/**
	 * Voices each chord of the sequence for the current instrument and stores the notes in
	 * m_NotesForChords. Rests "-" are skipped. A root that is not in noteTable comes back null and
	 * fails when unboxed for constructDynamicScaleTable.
	 */
	private void generateNotesForChords(Vector<String> mCurrent) {

		Integer root;
		for (String c : mCurrent) {

			if (c.equals("-"))
				continue;

			// Names carry a trailing space, so "C " has length 2 and takes the one-letter branch
			// because its second character is not '#', while "C#m " takes "C#".
			if (c.length() > 1) {
				if (c.charAt(1) == '#')
					root = noteTable.get(c.substring(0, 2));
				else
					root = noteTable.get(c.substring(0, 1));
			} else {
				root = noteTable.get(c.substring(0, 1));
			}

			// The voicing methods read m_notes, so it is rotated to this chord's own root first.
			constructDynamicScaleTable(root);

			// Dispatch on the static instrument code, which playSoundAdvanced stores before
			// calling here.
			if (currentMode == PIANO) {
				getNotesPiano(c.trim());
			} else if (currentMode == CLEAN_GTR) {
				getNotesFP(c.trim());
			} else if (currentMode == ROCK) {
				getNotesPC(c.trim());
			}
		}
	}

	/**
	 * Builds a five-note guitar voicing: root, third, octave or seventh, fifth, third again. A
	 * pitch numbered below the root has wrapped past B, so it gets "2" for the upper octave; the
	 * octave and seventh always get it. Example: A major gives A, C#2, A2, E2, C#2. c must be a
	 * key of chordTable, since its code is unboxed in the range tests, and a code outside the six
	 * bands stores nothing.
	 */
	private void getNotesFP(String c) {

		Integer cType = chordTable.get(c);
		Vector<String> notes = new Vector<String>();
		Vector<Integer> duplicate = new Vector<Integer>();
		Vector<Integer> duplicateMinor = new Vector<Integer>();
		int first;
		int third;
		int seven;
		int fifth;
		int eight;

		if (cType >= 0 && cType < 20) {

			createMajorSubset();

			// The subset is added twice so that index 7 exists: it is the root again, used as the
			// octave.
			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicate.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 8
			eight = duplicate.elementAt(7);
			// Index 7 is the root an octave up, so "2" is appended unconditionally.
			StringBuffer s = new StringBuffer(getNoteInString(eight));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicate.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);
		}

		else if (cType > 20 && cType < 40) {

			createMajorSubset();
			// The nine-entry list supplies the minor third at index 2, three semitones above the
			// root; the fifth stays perfect from the major subset.
			createMinorFromMajorSubset();

			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			duplicateMinor.addAll(m_majorminorsubsetNotes);
			duplicateMinor.addAll(m_majorminorsubsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicateMinor.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 8
			eight = duplicate.elementAt(7);
			StringBuffer s = new StringBuffer(getNoteInString(eight));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicate.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);
		}

		else if (cType > 70 && cType < 90) {

			// Major seventh: major third and perfect fifth from the major subset, with the seventh
			// in place of the octave.
			createMajorSubset();

			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicate.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 7
			seven = duplicate.elementAt(6);
			// Index 6 of the major subset is the major seventh, eleven semitones up, always placed
			// in the upper octave; for C it gives "B2".
			StringBuffer s = new StringBuffer(getNoteInString(seven));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicate.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 90 && cType < 110) {

			// Minor seventh: minor third and minor seventh from the nine-entry list, perfect fifth
			// from the major subset. Example: D gives D, F, C2, A, F.
			createMajorSubset();
			createMinorFromMajorSubset();

			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			duplicateMinor.addAll(m_majorminorsubsetNotes);
			duplicateMinor.addAll(m_majorminorsubsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicateMinor.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 7
			seven = duplicateMinor.elementAt(7);
			// Index 7 of the nine-entry list is the minor seventh, ten semitones up, always placed
			// in the upper octave.
			StringBuffer s = new StringBuffer(getNoteInString(seven));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicate.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 120 && cType < 140) {

			// Dominant seventh: major third and perfect fifth from the major subset, minor seventh
			// from the nine-entry list.
			createMajorSubset();
			createMinorFromMajorSubset();

			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			duplicateMinor.addAll(m_majorminorsubsetNotes);
			duplicateMinor.addAll(m_majorminorsubsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicate.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 7
			seven = duplicateMinor.elementAt(7);
			StringBuffer s = new StringBuffer(getNoteInString(seven));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicate.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 40 && cType < 60) {

			// Diminished: minor third and the flattened fifth, index 4 of the nine-entry list, six
			// semitones up; the octave still comes from the major subset.
			createMajorSubset();
			createMinorFromMajorSubset();

			duplicate.addAll(m_subsetNotes);
			duplicate.addAll(m_subsetNotes);

			duplicateMinor.addAll(m_majorminorsubsetNotes);
			duplicateMinor.addAll(m_majorminorsubsetNotes);

			// add 1
			first = duplicate.elementAt(0);
			notes.add(getNoteInString(first));

			// add 3
			third = duplicateMinor.elementAt(2);
			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			// add 8
			eight = duplicate.elementAt(7);
			StringBuffer s = new StringBuffer(getNoteInString(eight));
			s.append("2");
			notes.add(s.toString());

			// add 5
			fifth = duplicateMinor.elementAt(4);
			if (fifth < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(fifth));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			// add 3
			if (third < first) {
				StringBuffer s2 = new StringBuffer(
						getNoteInString(third));
				s2.append("2");
				notes.add(s2.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			m_NotesForChords.put(c, notes);

		}

	}

	/**
	 * Power chord: root, fifth and upper root. For example, E5 gives E, B, E2. The root comes from
	 * the scale table the caller already built, so the name only keys the notes stored for it.
	 */
	private void getNotesPC(String c) {

		Vector<String> notes = new Vector<String>();
		Vector<Integer> duplicate = new Vector<Integer>();
		int first;
		int fifth;
		int eight;

		// Only the major subset is needed: its index 4 is the perfect fifth and index 7 of the
		// doubled list is the octave.
		createMajorSubset();

		duplicate.addAll(m_subsetNotes);
		duplicate.addAll(m_subsetNotes);

		// add 1
		first = duplicate.elementAt(0);
		notes.add(getNoteInString(first));

		// add 5
		fifth = duplicate.elementAt(4);
		// A fifth numbered below the root has wrapped past B; root G (7) gives fifth D (2), stored
		// as "D2".
		if (fifth < first) {
			StringBuffer s2 = new StringBuffer(getNoteInString(fifth));
			s2.append("2");
			notes.add(s2.toString());
		} else {
			notes.add(getNoteInString(fifth));
		}

		// add 8
		eight = duplicate.elementAt(7);
		StringBuffer s = new StringBuffer(getNoteInString(eight));
		s.append("2");
		notes.add(s.toString());

		m_NotesForChords.put(c, notes);
	}

	/**
	 * Builds close voicings without doubling: three notes for triads, four for sevenths, each note
	 * numbered below the root moved up with "2". Example: Dm7 gives D, F, A, C2, the C wrapping
	 * past B. Unlike getNotesFP, the seventh gets "2" only when it wraps. As there, c must be in
	 * chordTable and a code outside the six bands stores nothing.
	 */
	private void getNotesPiano(String c) {

		Integer cType = chordTable.get(c);
		Vector<String> notes = new Vector<String>();
		int first, third, fifth, seventh;

		if (cType >= 0 && cType < 20) {

			createMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_subsetNotes.elementAt(2);
			fifth = m_subsetNotes.elementAt(4);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			m_NotesForChords.put(c, notes);
		}

		else if (cType > 20 && cType < 40) {

			createMajorSubset();
			// Minor triad: the third comes from index 2 of the nine-entry list, the fifth stays
			// perfect.
			createMinorFromMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_majorminorsubsetNotes.elementAt(2);
			fifth = m_subsetNotes.elementAt(4);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			m_NotesForChords.put(c, notes);
		}

		else if (cType > 70 && cType < 90) {

			createMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_subsetNotes.elementAt(2);
			fifth = m_subsetNotes.elementAt(4);
			seventh = m_subsetNotes.elementAt(6);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			if (seventh < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(seventh));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(seventh));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 90 && cType < 110) {

			// Minor seventh: minor third and minor seventh (index 7) from the nine-entry list,
			// perfect fifth from the major subset.
			createMajorSubset();
			createMinorFromMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_majorminorsubsetNotes.elementAt(2);
			fifth = m_subsetNotes.elementAt(4);
			seventh = m_majorminorsubsetNotes.elementAt(7);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			if (seventh < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(seventh));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(seventh));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 120 && cType < 140) {

			// Dominant seventh: major third and fifth from the major subset, minor seventh from
			// index 7 of the nine-entry list.
			createMajorSubset();
			createMinorFromMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_subsetNotes.elementAt(2);
			fifth = m_subsetNotes.elementAt(4);
			seventh = m_majorminorsubsetNotes.elementAt(7);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			if (seventh < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(seventh));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(seventh));
			}

			m_NotesForChords.put(c, notes);

		}

		else if (cType > 40 && cType < 60) {

			// Diminished triad: minor third at index 2 and flattened fifth at index 4 of the
			// nine-entry list. Example: B gives B, D2, F2, both wrapping past B.
			createMajorSubset();
			createMinorFromMajorSubset();

			first = m_subsetNotes.elementAt(0);
			third = m_majorminorsubsetNotes.elementAt(2);
			fifth = m_majorminorsubsetNotes.elementAt(4);

			notes.add(getNoteInString(first));

			if (third < first) {
				StringBuffer s = new StringBuffer(
						getNoteInString(third));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(third));
			}

			if (fifth < first) {
				StringBuffer s = new StringBuffer(getNoteInString(fifth));
				s.append("2");
				notes.add(s.toString());
			} else {
				notes.add(getNoteInString(fifth));
			}

			m_NotesForChords.put(c, notes);

		}
	}

	/**
	 * Must be set before playProgression or load runs, since both call the listener directly.
	 */
	public void setPlayListener(playListener play) {
		m_PlayListener = play;
	}

	/**
	 * Splits on single spaces and maps each 1-based degree into m_scaleTable, so "1 8" gives the
	 * tonic triad and then the tonic seventh. A token that is not a number, including the empty
	 * one a double space produces, throws NumberFormatException.
	 */
	private void getFinalProgression(String line) {

		m_FinalProgression.clear();
		String[] tmp = line.split(" ");
		int val;
		for (int i = 0; i < tmp.length; i++) {
			val = Integer.valueOf(tmp[i]);
			// val - 1 turns the degree into a table index; 0 or anything above 14 throws
			// ArrayIndexOutOfBoundsException.
			m_FinalProgression.add(m_scaleTable.elementAt(val - 1).toString());
		}
	}

	/**
	 * Writes the seven pitches' names twice, entries 0 to 6 for triads and 7 to 13 for sevenths.
	 * Fresh StringBuffers each time, so suffixes from an earlier call do not carry over.
	 */
	private void createNotesInString() {

		m_scaleTable.clear();

		for (int i = 0; i < m_subsetNotes.size(); i++) {
			m_scaleTable.add(new StringBuffer(getNoteInString(m_subsetNotes
					.elementAt(i))));
		}

		for (int i = 0; i < m_subsetNotes.size(); i++) {
			m_scaleTable.add(new StringBuffer(getNoteInString(m_subsetNotes
					.elementAt(i))));
		}
	}

	/**
	 * Triads for degrees 1 to 7 read major, minor, minor, major, major, minor, diminished; with
	 * root C the sevenths read CM7, Dm7, Em7, FM7, G7, Am7, Bdim. Each suffix ends in the space
	 * that later lookups trim.
	 */
	private void appendChordTypeForIonian() {

		// 0
		m_scaleTable.get(0).append(" ");
		// 1
		m_scaleTable.get(1).append("m ");
		// 2
		m_scaleTable.get(2).append("m ");
		// 3
		m_scaleTable.get(3).append(" ");
		// 4
		m_scaleTable.get(4).append(" ");
		// 5
		m_scaleTable.get(5).append("m ");
		// 6
		m_scaleTable.get(6).append("dim ");
		// 7
		m_scaleTable.get(7).append("M7 ");

		m_scaleTable.get(8).append("m7 ");
		m_scaleTable.get(9).append("m7 ");
		m_scaleTable.get(10).append("M7 ");
		m_scaleTable.get(11).append("7 ");
		m_scaleTable.get(12).append("m7 ");
		m_scaleTable.get(13).append("dim ");

	}

	/**
	 * The Ionian pattern started on its second degree, for triads and sevenths alike: minor,
	 * minor, major, major, minor, diminished, major.
	 */
	private void appendChordTypeForDorian() {

		m_scaleTable.get(0).append("m ");
		m_scaleTable.get(1).append("m ");
		m_scaleTable.get(2).append(" ");
		m_scaleTable.get(3).append(" ");
		m_scaleTable.get(4).append("m ");
		m_scaleTable.get(5).append("dim ");
		m_scaleTable.get(6).append(" ");
		m_scaleTable.get(7).append("m7 ");
		m_scaleTable.get(8).append("m7 ");
		m_scaleTable.get(9).append("M7 ");
		m_scaleTable.get(10).append("7 ");
		m_scaleTable.get(11).append("m7 ");
		m_scaleTable.get(12).append("dim ");
		m_scaleTable.get(13).append("M7 ");

	}

	/**
	 * The Ionian pattern started on its third degree: minor, major, major, minor, diminished,
	 * major, minor.
	 */
	private void appendChordTypeForPhrygian() {

		// 0
		m_scaleTable.get(0).append("m ");
		// 1
		m_scaleTable.get(1).append(" ");
		// 2
		m_scaleTable.get(2).append(" ");
		// 3
		m_scaleTable.get(3).append("m ");
		// 4
		m_scaleTable.get(4).append("dim ");
		// 5
		m_scaleTable.get(5).append(" ");
		// 6
		m_scaleTable.get(6).append("m ");
		// 7
		m_scaleTable.get(7).append("m7 ");

		m_scaleTable.get(8).append("M7 ");
		m_scaleTable.get(9).append("7 ");
		m_scaleTable.get(10).append("m7 ");
		m_scaleTable.get(11).append("dim ");
		m_scaleTable.get(12).append("M7 ");
		m_scaleTable.get(13).append("m7 ");

	}

	/**
	 * The Ionian pattern started on its fourth degree: major, major, minor, diminished, major,
	 * minor, minor.
	 */
	private void appendChordTypeForLydian() {

		// 0
		m_scaleTable.get(0).append(" ");
		// 1
		m_scaleTable.get(1).append(" ");
		// 2
		m_scaleTable.get(2).append("m ");
		// 3
		m_scaleTable.get(3).append("dim ");
		// 4
		m_scaleTable.get(4).append(" ");
		// 5
		m_scaleTable.get(5).append("m ");
		// 6
		m_scaleTable.get(6).append("m ");
		// 7
		m_scaleTable.get(7).append("M7 ");

		m_scaleTable.get(8).append("7 ");
		m_scaleTable.get(9).append("m7 ");
		m_scaleTable.get(10).append("dim ");
		m_scaleTable.get(11).append("M7 ");
		m_scaleTable.get(12).append("m7 ");
		m_scaleTable.get(13).append("m7 ");

	}

	/**
	 * The Ionian pattern started on its fifth degree: major, minor, diminished, major, minor,
	 * minor, major, with the dominant seventh first.
	 */
	private void appendChordTypeForMixolydian() {

		// 0
		m_scaleTable.get(0).append(" ");
		// 1
		m_scaleTable.get(1).append("m ");
		// 2
		m_scaleTable.get(2).append("dim ");
		// 3
		m_scaleTable.get(3).append(" ");
		// 4
		m_scaleTable.get(4).append("m ");
		// 5
		m_scaleTable.get(5).append("m ");
		// 6
		m_scaleTable.get(6).append(" ");
		// 7
		m_scaleTable.get(7).append("7 ");

		m_scaleTable.get(8).append("m7 ");
		m_scaleTable.get(9).append("dim ");
		m_scaleTable.get(10).append("M7 ");
		m_scaleTable.get(11).append("m7 ");
		m_scaleTable.get(12).append("m7 ");
		m_scaleTable.get(13).append("M7 ");

	}

	/**
	 * The Ionian pattern started on its sixth degree: minor, diminished, major, minor, minor,
	 * major, major.
	 */
	private void appendChordTypeForAeolian() {

		// 0
		m_scaleTable.get(0).append("m ");
		// 1
		m_scaleTable.get(1).append("dim ");
		// 2
		m_scaleTable.get(2).append(" ");
		// 3
		m_scaleTable.get(3).append("m ");
		// 4
		m_scaleTable.get(4).append("m ");
		// 5
		m_scaleTable.get(5).append(" ");
		// 6
		m_scaleTable.get(6).append(" ");
		// 7
		m_scaleTable.get(7).append("m7 ");

		m_scaleTable.get(8).append("dim ");
		m_scaleTable.get(9).append("M7 ");
		m_scaleTable.get(10).append("m7 ");
		m_scaleTable.get(11).append("m7 ");
		m_scaleTable.get(12).append("M7 ");
		m_scaleTable.get(13).append("7 ");

	}

	/**
	 * The Ionian pattern started on its seventh degree: diminished, major, minor, minor, major,
	 * major, minor.
	 */
	private void appendChordTypeForLocrian() {

		// 0
		m_scaleTable.get(0).append("dim ");
		// 1
		m_scaleTable.get(1).append(" ");
		// 2
		m_scaleTable.get(2).append("m ");
		// 3
		m_scaleTable.get(3).append("m ");
		// 4
		m_scaleTable.get(4).append(" ");
		// 5
		m_scaleTable.get(5).append(" ");
		// 6
		m_scaleTable.get(6).append("m ");
		// 7
		m_scaleTable.get(7).append("dim ");

		m_scaleTable.get(8).append("M7 ");
		m_scaleTable.get(9).append("m7 ");
		m_scaleTable.get(10).append("m7 ");
		m_scaleTable.get(11).append("M7 ");
		m_scaleTable.get(12).append("7 ");
		m_scaleTable.get(13).append("m7 ");

	}

	/**
	 * Only entries 0 to 6 get "5 "; entries 7 to 13 keep the bare note name, so degrees 8 to 14
	 * come back without a suffix under ROCK.
	 */
	private void appendChordTypeForPowerChord() {

		// 0
		m_scaleTable.get(0).append("5 ");
		// 1
		m_scaleTable.get(1).append("5 ");
		// 2
		m_scaleTable.get(2).append("5 ");
		// 3
		m_scaleTable.get(3).append("5 ");
		// 4
		m_scaleTable.get(4).append("5 ");
		// 5
		m_scaleTable.get(5).append("5 ");
		// 6
		m_scaleTable.get(6).append("5 ");

	}

	/**
	 * Picks semitone offsets 0, 2, 4, 5, 7, 9, 11 from m_notes, so m_notes must already be rotated
	 * to the root. The voicing methods use it for every chord, whatever mode produced the chord.
	 */
	private void createMajorSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(2));
		// 3
		m_subsetNotes.add(m_notes.elementAt(4));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(9));
		// 7
		m_subsetNotes.add(m_notes.elementAt(11));

	}

	/**
	 * Offsets 0, 2, 3, 5, 7, 9, 10.
	 */
	private void createDorianSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(2));
		// 3
		m_subsetNotes.add(m_notes.elementAt(3));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(9));
		// 7
		m_subsetNotes.add(m_notes.elementAt(10));

	}

	/**
	 * Offsets 0, 1, 3, 5, 7, 8, 10.
	 */
	private void createPhrygianSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(1));
		// 3
		m_subsetNotes.add(m_notes.elementAt(3));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(8));
		// 7
		m_subsetNotes.add(m_notes.elementAt(10));

	}

	/**
	 * Offsets 0, 2, 4, 6, 7, 9, 11.
	 */
	private void createLydianSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(2));
		// 3
		m_subsetNotes.add(m_notes.elementAt(4));
		// 4
		m_subsetNotes.add(m_notes.elementAt(6));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(9));
		// 7
		m_subsetNotes.add(m_notes.elementAt(11));

	}

	/**
	 * Offsets 0, 2, 4, 5, 7, 9, 10.
	 */
	private void createMixolydianSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(2));
		// 3
		m_subsetNotes.add(m_notes.elementAt(4));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(9));
		// 7
		m_subsetNotes.add(m_notes.elementAt(10));

	}

	/**
	 * Offsets 0, 1, 3, 5, 6, 8, 10.
	 */
	private void createLocrianSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(1));
		// 3
		m_subsetNotes.add(m_notes.elementAt(3));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(6));
		// 6
		m_subsetNotes.add(m_notes.elementAt(8));
		// 7
		m_subsetNotes.add(m_notes.elementAt(10));

	}

	/**
	 * Nine offsets: 0, 2, 3, 4, 6, 8, 9, 10, 11. Callers read index 2 for the minor third, 4 for
	 * the diminished fifth and 7 for the minor seventh. Example: root C gives C D D# E F# G# A A#
	 * B.
	 */
	private void createMinorFromMajorSubset() {

		m_majorminorsubsetNotes.clear();
		// 1
		m_majorminorsubsetNotes.add(m_notes.elementAt(0));
		// 2
		m_majorminorsubsetNotes.add(m_notes.elementAt(2));
		// 3.m
		m_majorminorsubsetNotes.add(m_notes.elementAt(3));
		// 3
		m_majorminorsubsetNotes.add(m_notes.elementAt(4));
		// 5.dim
		m_majorminorsubsetNotes.add(m_notes.elementAt(6));
		// 6.m
		m_majorminorsubsetNotes.add(m_notes.elementAt(8));

		// 6
		m_majorminorsubsetNotes.add(m_notes.elementAt(9));
		// 7.m
		m_majorminorsubsetNotes.add(m_notes.elementAt(10));

		// 7
		m_majorminorsubsetNotes.add(m_notes.elementAt(11));

	}

	/**
	 * Offsets 0, 2, 3, 5, 7, 8, 10; used for AEOLIAN.
	 */
	private void createMinorSubset() {

		m_subsetNotes.clear();
		// 1
		m_subsetNotes.add(m_notes.elementAt(0));
		// 2
		m_subsetNotes.add(m_notes.elementAt(2));
		// 3
		m_subsetNotes.add(m_notes.elementAt(3));
		// 4
		m_subsetNotes.add(m_notes.elementAt(5));
		// 5
		m_subsetNotes.add(m_notes.elementAt(7));
		// 6
		m_subsetNotes.add(m_notes.elementAt(8));
		// 7
		m_subsetNotes.add(m_notes.elementAt(10));

	}

	private void constructCScaleTable() {

		m_notes.clear();

		// C C# D D# E F F# G G# A A# B
		// 0 1 2 3 4 5 6 7 8 9 10 11

		// 1
		m_notes.add(0);
		// 2
		m_notes.add(1);
		// 3
		m_notes.add(2);
		// 4
		m_notes.add(3);
		// 5
		m_notes.add(4);
		// 6
		m_notes.add(5);
		// 7
		m_notes.add(6);
		// 8
		m_notes.add(7);
		// 9
		m_notes.add(8);
		// 10
		m_notes.add(9);
		// 11
		m_notes.add(10);
		// 12
		m_notes.add(11);

	}

	/**
	 * Rotates left once per step of scale. Example: scale 9 (A) leaves 9, 10, 11, 0, 1, ... 8, so
	 * index 3 is C, three semitones above A. Twelve steps bring the table back to its start.
	 */
	private void constructDynamicScaleTable(int scale) {

		m_notes.clear();

		constructCScaleTable();

		// rotate the chromatic scale so it starts at the root
		for (int i = 0; i < scale; i++) {
			m_notes.add(m_notes.elementAt(0));
			m_notes.remove(0);

		}
	}

	/**
	 * Maps 0 to 11 to the sharp-spelled name; any other number gives null. Values read from
	 * m_notes are always in range.
	 */
	private String getNoteInString(Integer note) {

		String s = null;

		switch (note) {

		case C:
			s = "C";
			break;
		case Cs:
			s = "C#";
			break;
		case D:
			s = "D";
			break;
		case Ds:
			s = "D#";
			break;
		case E:
			s = "E";
			break;
		case F:
			s = "F";
			break;
		case Fs:
			s = "F#";
			break;
		case G:
			s = "G";
			break;
		case Gs:
			s = "G#";
			break;
		case A:
			s = "A";
			break;
		case As:
			s = "A#";
			break;
		case B:
			s = "B";
			break;
		}

		return s;
	}

	/**
	 * With resume false, the pools are released, playback restarts from the first chord and the
	 * samples are reloaded. With resume true and start false, playback continues on the pools
	 * already loaded. With start true, the pools are always released and the samples reloaded. On
	 * resume playIndex points one past the chord that was sounding, so it is stepped back and that
	 * chord plays again.
	 */
	public void playSoundAdvanced(Context context, int mode,
			Vector<String> sequence, boolean resume, boolean loop,
			Vector<String> steps, boolean start) {

		mCurrentContext = context;
		mPlaySequence = sequence;
		// The mode must be stored before voicing, since generateNotesForChords chooses the voicing
		// from the static code.
		setCurrentMode(mode);

		// Voicing comes before loading because loadSounds reads m_NotesForChords to decide which
		// samples to load.
		generateNotesForChords(sequence);

		if (!resume || start) {

			// A released pool cannot play again; loadSounds creates new ones.
			if (soundPool != null) {
				soundPool.release();
			}

			if (soundPool2 != null)
				soundPool2.release();

			if (soundPool3 != null)
				soundPool3.release();

			if (soundPoolBeat != null)
				soundPoolBeat.release();

			// Restarts the count so onLoadComplete waits only for the new pools' callbacks.
			m_LoadCount = 0;
		}

		if (loop == false) {
			looper = false;
		} else {
			looper = true;
		}

		mSteps = steps;

		if (resume == false)
			playIndex = 0;
		else {
			if (playIndex != 0)
				playIndex--;
		}

		// After a load, playback starts from onLoadComplete once every sample is ready; only a
		// plain resume starts it here, on the pools kept from before.
		if (start == false) {
			if (resume == false) {
				loadSounds(sequence, mode);
			} else {
				playProgression();
			}
		} else {
			m_LoadCount = 0;
			loadSounds(sequence, mode);

		}

	}

	private void playChord(String c, int how) {

		// A rest plays nothing, so its step stays silent for its length.
		if (c.equals("-"))
			return;

		switch (how) {

		case EFFECT_STRUM:
			playChordStrum(c);
			break;
		case EFFECT_PLUCK:
			playChordPluck(c);
			break;

		case EFFECT_INTERVAL:
			playChordInterval(c);
			break;
		}
	}

	/**
	 * Plays the chord's notes one per tick, 70 ms apart at rate 1.0 and 35 ms at the top rate 2.0,
	 * then cancels its timer after the last note. Each tick is posted to the handler, so the
	 * SoundPool calls and the shared note index run on that thread.
	 */
	private void playChordStrum(String cChord) {

		mCurrentNotes = m_NotesForChords.get(cChord.trim());

		mNoteIndex = 0;
		// A new Timer per chord, because a cancelled java.util.Timer cannot schedule again.
		t = new Timer();

		AudioManager mgr = (AudioManager) mCurrentContext
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's level as a fraction of its maximum, read once per chord.
		final float volume = streamVolumeCurrent / streamVolumeMax;

		mStreamIds.clear();

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						Integer pool = soundPoolLookUp.get(mCurrentNotes
								.elementAt(mNoteIndex));
						int id;

						// Each note plays on the pool that loaded its sample, with the sample id
						// found by its pitch number.
						if (pool == 1) {
							id = soundPool
									.play(soundsMap.get(noteTable
											.get(mCurrentNotes
													.elementAt(mNoteIndex))),
											volume, volume, 1, 0, 1f);
						} else if (pool == 2) {
							id = soundPool2
									.play(soundsMap.get(noteTable
											.get(mCurrentNotes
													.elementAt(mNoteIndex))),
											volume, volume, 1, 0, 1f);
						} else {
							id = soundPool3
									.play(soundsMap.get(noteTable
											.get(mCurrentNotes
													.elementAt(mNoteIndex))),
											volume, volume, 1, 0, 1f);
						}

						mStreamIds.add(id);

						mNoteIndex++;

						if (mNoteIndex >= mCurrentNotes.size()) {
							t.cancel();
						}
					}
				});
			}
		};

		schedule(t, 70);

	}

	/**
	 * Sounds every note of the chord at once in one pass, without a timer, so mStreamIds ends up
	 * in the chord's note order.
	 */
	private void playChordPluck(String cChord) {

		mCurrentNotes = m_NotesForChords.get(cChord.trim());

		mNoteIndex = 0;

		AudioManager mgr = (AudioManager) mCurrentContext
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;
		
		// Rock chords play at half the stream volume fraction.
		if(currentMode == ROCK)
			volume /= 2;
		

		mStreamIds.clear();

		for (; mNoteIndex < mCurrentNotes.size(); mNoteIndex++) {

			Integer pool = soundPoolLookUp.get(mCurrentNotes
					.elementAt(mNoteIndex));
			int id;

			if (pool == 1) {
				id = soundPool.play(soundsMap.get(noteTable.get(mCurrentNotes
						.elementAt(mNoteIndex))), volume, volume, 1, 0, 1f);
			} else if (pool == 2) {
				id = soundPool2.play(soundsMap.get(noteTable.get(mCurrentNotes
						.elementAt(mNoteIndex))), volume, volume, 1, 0, 1f);
			} else {
				id = soundPool3.play(soundsMap.get(noteTable.get(mCurrentNotes
						.elementAt(mNoteIndex))), volume, volume, 1, 0, 1f);

			}

			mStreamIds.add(id);

		}
	}

	/**
	 * Spreads the chord over a timer ticking every 250 ms at rate 1.0. Notes fall on ticks 0, 2,
	 * 3, 5 and 7, so the five-note guitar voicing lands at 0, 500, 750, 1250 and 1750 ms. With a
	 * one-tick step the next chord comes at 1000 ms and stopChord cancels this timer, so only the
	 * first three notes sound; a "4/4" step lasts 2000 ms and lets all five play.
	 */
	private void playChordInterval(String cChord) {
		mCurrentNotes = m_NotesForChords.get(cChord.trim());

		mNoteIndex = 0;
		mIntervalTimer = 0;
		t = new Timer();

		AudioManager mgr = (AudioManager) mCurrentContext
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mIntervalVolume = streamVolumeCurrent / streamVolumeMax;

		mStreamIds.clear();

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					public void run() {

						boolean play = false;

						// notes fall only on selected ticks of the timer
						if (mIntervalTimer == 0 || mIntervalTimer == 2
								|| mIntervalTimer == 3 || mIntervalTimer == 5
								|| mIntervalTimer == 7) {
							play = true;

						}

						mIntervalTimer++;

						// -1 marks the chord as finished; ticks already posted to the handler
						// before the timer was cancelled still run, and this keeps them silent.
						if (mNoteIndex == -1)
							play = false;

						if (play) {

							float volume = mIntervalVolume;

							// Positions 1 and 4 hold the third in the guitar voicing, so the third
							// sounds at half volume.
							if (mNoteIndex == 1 || mNoteIndex == 4)
								volume = volume / 2;

							Integer pool = null;

							try {
								pool = soundPoolLookUp.get(mCurrentNotes
										.elementAt(mNoteIndex));
							} catch (Exception e) {
								System.out.println("Tracer:" + e.getMessage());
								e.printStackTrace();
							}
							int id;

							if (pool == 1) {
								id = soundPool
										.play(soundsMap.get(noteTable
												.get(mCurrentNotes
														.elementAt(mNoteIndex))),
												volume, volume, 1, 0, 1f);
							} else if (pool == 2) {
								id = soundPool2
										.play(soundsMap.get(noteTable
												.get(mCurrentNotes
														.elementAt(mNoteIndex))),
												volume, volume, 1, 0, 1f);
							} else {
								id = soundPool3
										.play(soundsMap.get(noteTable
												.get(mCurrentNotes
														.elementAt(mNoteIndex))),
												volume, volume, 1, 0, 1f);
							}

							mStreamIds.add(id);

							mNoteIndex++;

							if (mNoteIndex >= mCurrentNotes.size()) {
								mNoteIndex = -1;
								t.cancel();
								mIntervalTimer = 0;
							}
						}
					}
				});
			}
		};

		schedule(t, 250);

	}

	/**
	 * Creates four fresh pools, three for notes with up to six streams each and a single-stream
	 * one for the beat, then queues one load per distinct note and one for the beat. Notes go by
	 * iteration position: 0 to 3 to the first pool, 5 to 8 to the second, and position 4 and
	 * everything from 9 on to the third. Loads return at once; onLoadComplete starts playback when
	 * all have finished.
	 */
	private void loadSounds(Vector<String> sequence, int mode) {

		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
		soundPool2 = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
		soundPool3 = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
		soundPoolBeat = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		soundPoolLookUp = new HashMap<String, Integer>();
		soundsMap = new HashMap<Integer, Integer>();

		unique.clear();

		for (String c : sequence) {

			if (c.equals("-"))
				continue;

			Vector<String> notes = m_NotesForChords.get(c.trim());
			// Every chord in the sequence must already be voiced, or notes is null here.
			unique.addAll(notes);

		}

		Iterator<String> it = unique.iterator();
		int index = 0;
		StringBuffer res = new StringBuffer();

		// spread the note samples over the three pools
		while (it.hasNext()) {

			String n = it.next();
			res.delete(0, res.length());
			res.append(n);
			if (index < 4) {

				soundPoolLookUp.put(n, 1);
				if (mode == PIANO) {
					res.append("_PIANO");
				} else if (mode == CLEAN_GTR) {
					res.append("_FP");
				} else if (mode == ROCK) {
					res.append("_PC");
				}

				res.trimToSize();
				// The resource key, such as "C#2_FP", picks the raw sample, and the id load
				// returns is stored under the note's pitch number.
				soundsMap.put(noteTable.get(n), soundPool.load(mCurrentContext,
						soundResTable.get(res.toString()), 1));
			} else if (index > 4 && index < 9) {

				soundPoolLookUp.put(n, 2);
				if (mode == PIANO) {
					res.append("_PIANO");
				} else if (mode == CLEAN_GTR) {
					res.append("_FP");
				} else if (mode == ROCK) {
					res.append("_PC");
				}

				res.trimToSize();

				soundsMap.put(noteTable.get(n), soundPool2.load(mCurrentContext,
						soundResTable.get(res.toString()), 1));
			} else {

				soundPoolLookUp.put(n, 3);
				if (mode == PIANO) {
					res.append("_PIANO");
				} else if (mode == CLEAN_GTR) {
					res.append("_FP");
				} else if (mode == ROCK) {
					res.append("_PC");
				}

				res.trimToSize();

				soundsMap.put(noteTable.get(n), soundPool3.load(mCurrentContext,
						soundResTable.get(res.toString()), 1));
			}

			index++;
		}

		// Which beat sample loads depends on the tempo at load time, with 120 BPM as the split;
		// playProgression doubles the beat's rate below 120.
		if (getTempo() < 120)
			soundsMap.put(ROCK_BEAT, soundPoolBeat.load(mCurrentContext,
					R.raw.rockbeat60, 1));
		else
			soundsMap.put(ROCK_BEAT, soundPoolBeat.load(mCurrentContext,
					R.raw.rockbeat120, 1));

		// Set before the listeners are attached; onLoadComplete clears it once the count is
		// reached.
		mLoading = true;

		soundPool.setOnLoadCompleteListener(this);
		soundPool2.setOnLoadCompleteListener(this);
		soundPool3.setOnLoadCompleteListener(this);
		soundPoolBeat.setOnLoadCompleteListener(this);

	}

	/**
	 * Counts callbacks from all four pools together. The expected total is read from unique on
	 * each call, so it matches the latest loadSounds. The status argument is not checked, so a
	 * failed load counts the same as a successful one.
	 */
	public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {

		m_LoadCount++;
		// every note sample plus the beat
		int count = unique.size() + 1;

		if (m_LoadCount == count) {
			mLoading = false;
			playProgression();
		}

	}

	/**
	 * Stops the streams started for chord c, pairing the chord's n-th note with the n-th stored
	 * stream id and that note's pool. For strum and interval chords cut short, ids exist only for
	 * notes already played, and the size check skips the rest. It reuses mNoteIndex as its counter
	 * and cancels the chord timer.
	 */
	private void stopChord(String c) {

		if (c.equals("-"))
			return;

		Vector<String> cNotes = m_NotesForChords.get(c.trim());

		mNoteIndex = 0;
		for (; mNoteIndex < cNotes.size(); mNoteIndex++) {

			Integer pool = soundPoolLookUp.get(cNotes.elementAt(mNoteIndex));
			if (pool == 1) {
				if (mNoteIndex < mStreamIds.size())
					soundPool.stop(mStreamIds.elementAt(mNoteIndex));
			} else if (pool == 2) {
				if (mNoteIndex < mStreamIds.size())
					soundPool2.stop(mStreamIds.elementAt(mNoteIndex));
			} else {
				if (mNoteIndex < mStreamIds.size())
					soundPool3.stop(mStreamIds.elementAt(mNoteIndex));
			}
		}

		if (t != null)
			t.cancel();
	}

	/**
	 * Starts the master timer that steps through mPlaySequence from playIndex. Each chord lasts
	 * fireEvent ticks before the next one starts. An empty sequence returns without starting
	 * anything.
	 */
	private void playProgression() {

		if (mPlaySequence.size() == 0)
			return;

		firstTime = true;
		// A new Timer each time, since pause and stop cancel the previous one and a cancelled
		// Timer cannot schedule again.
		mMasterTimer = new Timer();
		AudioManager mgr = (AudioManager) mCurrentContext
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float volume = streamVolumeCurrent / streamVolumeMax;

		mMasterTimerTask = new TimerTask() {

			@Override
			public void run() {
				mMasterHandler.post(new Runnable() {

					public void run() {

						// Read on every tick, so a tempo change during playback reaches the beat's
						// rate at once; the tick period itself was fixed when the timer was
						// scheduled.
						float tempo = tempoList.elementAt(rateIndex);

						boolean play = false;

						fireEventCounter++;

						// The counter is 1 on the first tick after a chord starts, so a one-tick
						// step plays the next chord on that tick and a "4/4" step on the tick
						// after.
						if (fireEventCounter == fireEvent)
							play = true;

						if (firstTime == true)
							play = true;

						if (play) {

							// Past the end: stop when not looping, otherwise wrap to the first
							// chord.
							if (playIndex >= mPlaySequence.size()) {

								if (looper == false) {
									stopPlayBack();
									return;
								}

								playIndex = 0;
							}

							if (beatEnabled) {

								// Doubling below 120 BPM keeps the rate between about 0.67 and
								// 2.0: 90 BPM gives 0.75, played at 1.5; 40 BPM gives about 0.33,
								// played at about 0.67.
								if (getTempo() < 120)
									tempo *= 2;
								try {
									soundPoolBeat.play(soundsMap
											.get(ROCK_BEAT), volume * 6, volume * 6,
											1, 0, tempo);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// playIndex was wrapped into range above, so 0 means the sounding
							// chord is the last one, and any other value means the one just
							// before.
							if (firstTime == false) {
								if (playIndex == mPlaySequence.size()) {
									stopChord(mPlaySequence.firstElement());
								} else if (playIndex == 0) {
									stopChord(mPlaySequence.lastElement());
								} else {
									stopChord(mPlaySequence
											.elementAt(playIndex - 1));
								}
							}

							firstTime = false;

							int effect;
							if (Engine.currentMode() == PIANO)
								effect = EFFECT_PLUCK;
							else if (Engine.currentMode() == ROCK)
								effect = EFFECT_PLUCK;
							else
								effect = EFFECT_INTERVAL;

							// The step of the chord starting now decides how long it lasts, so
							// mSteps needs an entry for every chord.
							if (mSteps.elementAt(playIndex).equals("4/4"))
								fireEvent = 2;
							else
								fireEvent = 1;

							playChord(mPlaySequence.elementAt(playIndex), effect);
							fireEventCounter = 0;
							// The listener gets the index of the chord just started, before
							// playIndex moves on.
							m_PlayListener.notePlayed(playIndex);
							playIndex++;
						}
					}
				});
			}
		};

		schedule();

	}

	/**
	 * Chord-timer period is duration divided by the rate, with no initial delay: 70 ms at rate 1.0
	 * becomes 140 ms at 60 BPM, rate 0.5.
	 */
	private void schedule(Timer timer, long duration) {
		float tempo = tempoList.elementAt(rateIndex);
		long d = (long) (duration / tempo);
		timer.schedule(mTimerTask, 0, d);

	}

	/**
	 * Master period is 1000 ms divided by the rate, which equals 120000 / BPM: 1000 ms at 120 BPM,
	 * 500 ms at 240, 3000 ms at 40. The period is fixed here, so a new tempo only sets the tick
	 * length on the next playProgression.
	 */
	private void schedule() {

		float tempo = tempoList.elementAt(rateIndex);

		long d = (long) (1000 / tempo);
		mMasterTimer.schedule(mMasterTimerTask, 0, d);
	}

	/**
	 * Cancels both timers and releases all four pools, so nothing can play until samples are
	 * loaded again; playSoundAdvanced reloads them when resume is false or start is true.
	 */
	public void stopPlayBack() {

		if (t != null)
			t.cancel();

		if (soundPool != null)
			soundPool.release();

		if (soundPool2 != null)
			soundPool2.release();

		if (soundPoolBeat != null)
			soundPoolBeat.release();

		if (soundPool3 != null)
			soundPool3.release();

		if (mMasterTimer != null)
			mMasterTimer.cancel();

	}

	/**
	 * Cancels both timers but keeps the pools, playIndex and voicings, so playSoundAdvanced with
	 * resume true and start false can carry on. Notes already sounding are not stopped.
	 */
	public void pausePlayBack() {
		if (t != null)
			t.cancel();

		if (mMasterTimer != null)
			mMasterTimer.cancel();
	}

	/**
	 * Milliseconds in two master ticks, 2000 / rate: the length of a "4/4" step, 2000 ms at 120
	 * BPM.
	 */
	public long getTempoValue() {

		float tempo = tempoList.elementAt(rateIndex);
		long d = (long) (2000 / tempo);
		return d;

	}

	public void setBeatEnabled(boolean bool) {
		beatEnabled = bool;
	}

	public boolean getBeatEnabled() {
		return beatEnabled;
	}

	/**
	 * Entry i is (40 + i) / 120 for i from 0 to 200, so rates run from about 0.33 at 40 BPM
	 * through 1.0 at index 80 to 2.0 at 240 BPM.
	 */
	public void buildTempoList() {
		for (float i = 0; i < 201; i++) {
			Float tempo = (40 + i) / 120;
			tempoList.add(tempo);
		}

	}

	/**
	 * Steps one BPM up, stopping at index 200 (240 BPM), and returns the new BPM. Only the beat's
	 * rate follows at once; timer periods stay until playback is scheduled again.
	 */
	public int faster() {

		if (rateIndex < 200)
			rateIndex++;

		return getTempo();

	}

	/**
	 * Takes BPM and stores rate - 40 without clamping, so only 40 to 240 gives a valid index; 100
	 * gives index 60 and returns 100.
	 */
	public int setTempo(int rate) {
		rateIndex = rate - 40;
		return getTempo();
	}

	/**
	 * Returns the tempo in BPM, 40 + rateIndex. The default index 80 gives 120.
	 */
	public int getTempo() {
		float tempo = tempoList.elementAt(rateIndex);

		return Math.round(120 * tempo);
	}

	/**
	 * Steps one BPM down, stopping at index 0 (40 BPM), and returns the new BPM.
	 */
	public int slower() {

		if (rateIndex > 0)
			rateIndex--;

		return getTempo();

	}

	/**
	 * Back to index 80, 120 BPM; the new tempo is not returned.
	 */
	public void resetTempo() {
		rateIndex = 80;
	}

	/**
	 * The result has two more slots than the input, with padding at both ends. Names are
	 * lowercased with '#' turned into 's' and "M7" into "maj7", so "C#m7 " becomes "csm7_piano" and
	 * "CM7 " becomes "cmaj7_piano". A rest "-" becomes "_"
	 * with no suffix. With empty input both slots stay null. Rock keeps only the root, so "A#5"
	 * becomes "as_pc".
	 */
	public String[] constructTeachMeImages(Vector<String> mFinalProgression,
			int mode) {

		int counter = 0;
		String[] imgStr = new String[mFinalProgression.size() + 2];
		String s;

		for (int i = 0; i < mFinalProgression.size(); i++) {

			// For a mode other than the three codes the loop writes nothing, so every slot stays
			// null.
			if (mode == PIANO) {
				counter = 0;
				imgStr[counter] = new String("padding_piano");

				// M7 is rewritten before lowercasing, since "CM7" and "Cm7" would both become
				// "cm7" afterwards.
				s = mFinalProgression.elementAt(i).replace("M7", "maj7").toLowerCase().trim()
						.replace('#', 's');
				// A rest comes through the transforms as "-" and is turned into "_", which gets no
				// suffix.
				if (s.equals("-")) {
					s = mFinalProgression.elementAt(i).toLowerCase().trim()
							.replace('-', '_');
				}

				StringBuffer tmp = new StringBuffer(s);

				if (!tmp.toString().equals("_"))
					tmp.append("_piano");

				counter = i + 1;
				imgStr[counter] = new String(tmp);
				counter = imgStr.length - 1;
				imgStr[counter] = new String("padding_piano");
			} else if (mode == ROCK) {

				counter = 0;
				imgStr[counter] = new String("padding_guitar");
				s = mFinalProgression.elementAt(i).toLowerCase().trim()
						.replace('#', 's');
				if (s.equals("-")) {
					s = mFinalProgression.elementAt(i).toLowerCase().trim()
							.replace('-', '_');
				}

				// Only the root is kept: two characters when the second is the 's' that replaced a
				// sharp, otherwise one.
				if (s.length() > 1) {
					if (s.charAt(1) == 's') {
						s = s.substring(0, 2);
					} else {
						s = s.substring(0, 1);
					}
				}

				StringBuffer tmp = new StringBuffer(s);

				if (!tmp.toString().equals("_"))
					tmp.append("_pc");

				counter = i + 1;
				imgStr[counter] = new String(tmp);
				counter = imgStr.length - 1;
				imgStr[counter] = new String("padding_guitar");

			} else if (mode == CLEAN_GTR) {
				counter = 0;
				imgStr[counter] = new String("padding_guitar");
				s = mFinalProgression.elementAt(i).replace("M7", "maj7").toLowerCase().trim()
						.replace('#', 's');

				if (s.equals("-")) {
					s = mFinalProgression.elementAt(i).toLowerCase().trim()
							.replace('-', '_');
				}
				StringBuffer tmp = new StringBuffer(s);

				if (!tmp.toString().equals("_"))
					tmp.append("_fp");

				counter = i + 1;
				imgStr[counter] = new String(tmp);
				counter = imgStr.length - 1;
				imgStr[counter] = new String("padding_guitar");

			}
		}

		return imgStr;
	}

	/**
	 * Same layout as constructTeachMeImages, padded with "padding" at both ends, but with no
	 * instrument suffix. Piano and clean guitar keep the whole lowercased name, so "C#2" becomes
	 * "cs2"; rock keeps only the root, so "C#2" becomes "cs" and "E2" becomes "e". A rest becomes
	 * "_", and any other mode leaves every slot null.
	 */
	public String[] constructTeachMeNotesImages(Vector<String> notes, int mode) {

		int counter = 0;
		String[] imgStr = new String[notes.size() + 2];
		String s;

		for (int i = 0; i < notes.size(); i++) {

			if (mode == PIANO || mode == CLEAN_GTR) {

				counter = 0;
				imgStr[counter] = new String("padding");

				s = notes.elementAt(i).replace("M7", "maj7").toLowerCase().trim().replace('#', 's');
				if (s.equals("-")) {
					s = notes.elementAt(i).toLowerCase().trim()
							.replace('-', '_');
				}
				StringBuffer tmp = new StringBuffer(s);

				counter = i + 1;
				imgStr[counter] = new String(tmp);
				counter = imgStr.length - 1;
				imgStr[counter] = new String("padding");

			} else if (mode == ROCK) {

				counter = 0;
				imgStr[counter] = new String("padding");
				s = notes.elementAt(i).toLowerCase().trim().replace('#', 's');
				if (s.equals("-")) {
					s = notes.elementAt(i).toLowerCase().trim()
							.replace('-', '_');
				}

				// The octave digit is dropped with everything else after the root.
				if (s.length() > 1) {
					if (s.charAt(1) == 's') {
						s = s.substring(0, 2);
					} else {
						s = s.substring(0, 1);
					}
				}

				StringBuffer tmp = new StringBuffer(s);

				counter = i + 1;
				imgStr[counter] = new String(tmp);
				counter = imgStr.length - 1;
				imgStr[counter] = new String("padding");

			}

		}

		return imgStr;

	}

	/**
	 * Each step becomes "timesign_" plus the lowercased step with '/' turned into 'b', so "4/4"
	 * gives "timesign_4b4". Both ends hold "padding", or stay null when steps is empty.
	 */
	public String[] constructTeachMeTimeSignImages(Vector<String> steps) {

		int counter = 0;
		String[] imgStr = new String[steps.size() + 2];
		String s;

		for (int i = 0; i < steps.size(); i++) {

			counter = 0;
			imgStr[counter] = new String("padding");

			s = steps.elementAt(i).toLowerCase().trim().replace('/', 'b');

			StringBuffer tmp = new StringBuffer("timesign_");
			tmp.append(s);

			counter = i + 1;
			imgStr[counter] = new String(tmp);
			counter = imgStr.length - 1;
			imgStr[counter] = new String("padding");

		}

		return imgStr;
	}

	/**
	 * Static, so the value is shared by every Engine instance.
	 */
	public static void setValidChords(Vector<String> validChords) {
		Engine.validChords = validChords;
	}

	public static Vector<String> validChords() {
		return Engine.validChords;
	}

	public static void setCurrentConfig(Vector<Integer> currentConfig) {
		Engine.currentConfig = currentConfig;
	}

	public static Vector<Integer> currentConfig() {
		return Engine.currentConfig;
	}

	/**
	 * Also written by load, and read when voicing chords and choosing the play effect.
	 */
	public static void setCurrentMode(int mode) {
		currentMode = mode;
	}

	public static int currentMode() {
		return currentMode;
	}

	/**
	 * Writes one value per line: the sequence count, each chord name as held, trailing space
	 * included, the step count, each step, "y" or "n" for the beat, rateIndex and the instrument
	 * code. load reads the same order back. An exception ends the write and is caught here, so the
	 * method returns normally either way.
	 */
	public void save(Context context, String fileName,
			Vector<String> mPlaySequence, Vector<String> mSteps) {

		FileOutputStream out;

		try {

			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Truncating leaves nothing of a longer earlier file after the new lines.
			out.getChannel().truncate(0);

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
			BufferedWriter bufferedWriter = new BufferedWriter(
					outputStreamWriter);

			String s = Integer.toString(mPlaySequence.size());
			bufferedWriter.write(s);
			bufferedWriter.newLine();

			for (String c : mPlaySequence) {
				bufferedWriter.write(c);
				bufferedWriter.newLine();
			}

			s = Integer.toString(mSteps.size());
			bufferedWriter.write(s);
			bufferedWriter.newLine();

			for (String c : mSteps) {
				bufferedWriter.write(c);
				bufferedWriter.newLine();
			}

			if (beatEnabled)
				bufferedWriter.write("y");
			else
				bufferedWriter.write("n");
			bufferedWriter.newLine();

			s = Integer.toString(rateIndex);
			bufferedWriter.write(s);
			bufferedWriter.newLine();

			s = Integer.toString(currentMode);
			bufferedWriter.write(s);
			bufferedWriter.newLine();

			// Closing flushes the BufferedWriter; until then the lines may sit only in its buffer.
			bufferedWriter.close();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Lists every file in the app's private files directory, whatever wrote it.
	 */
	public List<String> getSavedProgressionList(Context context) {
		List<String> fileList = new ArrayList<String>();
		File f = context.getFilesDir();
		File[] files = f.listFiles();

		fileList.clear();
		for (File file : files) {
			fileList.add(file.getName());
		}
		return fileList;
	}

	/**
	 * Reads the format save writes, sets beatEnabled, rateIndex and currentMode directly, then
	 * hands the chords and steps to the listener. Values are applied as they are read, so a file
	 * that fails part-way leaves the earlier ones changed and the listener uncalled; the exception
	 * is printed, not thrown. rateIndex is taken as stored, without the 0 to 200 bounds that
	 * faster and slower keep.
	 */
	public void load(Context context, String fileName) {

		FileInputStream in;
		Vector<String> sequence = new Vector<String>();
		Vector<String> steps = new Vector<String>();

		try {
			in = context.openFileInput(fileName);

			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			// The counts tell how many lines belong to each list; a short file makes readLine
			// return null, which then fails in parseInt or equals.
			int seqSize = Integer.parseInt(bufferedReader.readLine());
			int i;

			for (i = 0; i < seqSize; i++) {
				sequence.add(bufferedReader.readLine());
			}

			int stepSize = Integer.parseInt(bufferedReader.readLine());
			for (i = 0; i < stepSize; i++) {
				steps.add(bufferedReader.readLine());
			}

			String beat = bufferedReader.readLine();

			// Anything other than "y" turns the beat off.
			if (beat.equals("y"))
				beatEnabled = true;
			else
				beatEnabled = false;

			String rate = bufferedReader.readLine();
			rateIndex = Integer.parseInt(rate);

			String mode = bufferedReader.readLine();
			currentMode = Integer.parseInt(mode);
			bufferedReader.close();

			m_PlayListener.load(sequence, steps);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
