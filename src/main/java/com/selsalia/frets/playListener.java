package com.selsalia.frets;

import java.util.Vector;

/**
 * Hears the engine: the index of each chord as it plays, and a progression that load read back.
 */
public interface playListener {

	void notePlayed(int noteNum);

	void load(Vector<String> sequence, Vector<String> steps);
}
