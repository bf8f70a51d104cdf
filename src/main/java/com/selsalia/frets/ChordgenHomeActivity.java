package com.selsalia.frets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.Vector;

/**
 * The home screen: opens the beginner or the intermediate screen, and sets the key that the
 * intermediate screen opens with until the beginner screen chooses another.
 */
public class ChordgenHomeActivity extends Activity {

	/**
	 * A pro build hides the ad boxes. Nothing sets it in this build.
	 */
	public static boolean isPro = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chordgen_home);

		// C, Ionian, piano chords, in the order processProgression reads them.
		Vector<Integer> config = new Vector<Integer>(Arrays.asList(0, 0, 0));
		Engine.setCurrentConfig(config);
		Engine.setValidChords(new Engine().processProgression(config, Engine.ALL_DEGREES));
	}

	public void onBeginner(View v) {
		startActivity(new Intent(this, MainActivity.class));
	}

	public void onIntermediate(View v) {
		startActivity(new Intent(this, IntermediateModeActivity.class));
	}
}
