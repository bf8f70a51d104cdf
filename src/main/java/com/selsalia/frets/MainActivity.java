/*
 * Builds four wheel pickers for key, mode, progression and instrument, turns the chosen
 * progression into scale-degree numbers, and asks Engine for the chord names that the screen
 * shows. It also lays out a row of teach-me image buttons for those chords and starts or stops
 * playback. Engine calls notePlayed for each chord, and that method highlights the chord name and
 * animates the images. The output vector filled by updateStatus feeds both playSound and the
 * highlighting. spaceIndex carries the text position from one notePlayed call to the next, and
 * typeIndex, set by updateSequence, picks which row of progressions is read.
 */
package com.selsalia.frets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tjeannin.apprate.AppRate;

import java.util.HashMap;
import java.util.Vector;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**Ths class creates intital UI (wheels etc) and handles
 * user's request for playing chords.
 *
 *
 */
public class MainActivity extends Activity implements playListener {

	/**
	 * Packed ARGB colours: BLACK clears the highlight over the whole progression text, ORANGE
	 * marks the chord now playing.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int ORANGE = 0xFFC9720E;

	Engine eng = new Engine();
	Vector<String> output = new Vector<String>();

	/**
	 * Wrapped in a one-row outer array so the wheel adapter gets scale[0]; the selected index
	 * becomes the first element of the input sent to Engine.
	 */
	final String[][] scale = {{" C ", " C# ", " D ", "D# " ," E ", " F ", " F# ", " G ", "G# ", " A ", " A# ", " B "}};
	final String[][] type = {{"Ionian", "Dorian", "Phrygian", "Lydian", "Mixolydian", "Aeolian", "Locrian" }};
	final String[][] sequence = {{"I IV V I", "I iii IV ii I", "I iii IV V I", "I vi ii V I", "I vi ii IV I", "I vi IV V I"},
						{"i IV i VII i", "i VII i VII i", "i IV ii v VII i", "i III IV i VII i", "i vi\u00b0 VII vi\u00b0 i", "i ii v i"},
						{"i II III i", "i v\u00b0 i II i", "i iv i II i", "i III vii i", "i II VI III i", "i II III VI i"},
						{"I II I II I", "I II I II iv\u00b0 V iv\u00b0 V I", "I vi II V I", "I V I II I", "I V iv\u00b0 vi i", "i ii V i"},
						{"I VII I VII I","I vi IV v VII I", "I IV I VII I", "I ii IV VII I", "I ii v VII I", "I ii iii\u00b0 vi I"},
						{"i VI VII i","i iv VII i", "i iv v i", "i VI III VII i", "i VI VII VI i", "i ii v i"},
						{"i\u00b0 V i\u00b0 V i\u00b0","i\u00b0 iii i\u00b0 II i\u00b0", "i\u00b0 iii vii i\u00b0", "i\u00b0 vii i\u00b0 vii i\u00b0", "i\u00b0 iv V i\u00b0", "i\u00b0 V iii II i\u00b0"}};
	/**
	 * The selected index is the third input element, the playback mode and the image type for the
	 * teach-me row.
	 */
	final String[][] modeType = {{"Piano Chords", "Power Chords", "Finger-Picking"}};

	/**
	 * Passed to playSoundAdvanced; handlers set it true before stopping and clear it after
	 * restarting.
	 */
	private boolean paused;
	private int typeIndex = 0;
	/**
	 * End offset in the progression text of the chord last highlighted; notePlayed searches onward
	 * from it for the next double space.
	 */
	private int spaceIndex = 0;
	private int scrollPos = 0;
	private Button clickedButton = null;
	private Button downButton = null;
	private HorizontalScrollView horizontalScrollview;
	private LinearLayout rootWheelLinLyt;
	private LinearLayout horizontalOuterLayout;
	/**
	 * Buttons now in horizontalOuterLayout, kept so they can be removed before a rebuild;
	 * scaleChord indexes them one past the chord number.
	 */
	private Vector<Button> teachMeButtons = new Vector<Button>();

	/**
	 * Maps a roman-numeral token to its scale degree 1 to 7, the same for upper case, lower case
	 * and the diminished mark.
	 */
	private HashMap<String, Integer> sequenceTable = new HashMap<String, Integer>();
	/**
	 * True while a wheel is being dragged, so changedListener skips the work and scrolledListener
	 * does one update when the drag ends.
	 */
	private boolean wheelScrolled = false;
	private WheelView scaleView;

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// Only the mode wheel changes which progressions are offered, so the sequence wheel's
			// adapter must be rebuilt before updateStatus reads it.
			if(wheel == getWheel(R.id.r_type))
				updateSequence();
			updateStatus(true);
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes outside a drag update at once; changes during a drag wait for
			// onScrollingFinished.
			if (!wheelScrolled) {
				updateStatus(true);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Pro users get no ad view.
        if (ChordgenHomeActivity.isPro == true) {
        	findViewById(R.id.mainAdView).setVisibility(View.GONE);
        }
        //Initial set up for the wheels
        initScaleWheel(R.id.r_scale);
        initTypeWheel(R.id.r_type);
        initSequenceWheel(R.id.r_seq);
        initModeTypeWheel(R.id.r_mode);
        horizontalScrollview = (HorizontalScrollView) findViewById(R.id.horiztonal_scrollview_id);
        horizontalOuterLayout = (LinearLayout) findViewById(R.id.horiztonal_outer_layout_id);
        horizontalScrollview.setHorizontalScrollBarEnabled(false);
        final TextView tempotext = (TextView)findViewById(R.id.r_tempotext);

        // Builds the first chord text and images without stopping playback or unchecking the play
        // toggle.
        updateStatus(false);
        // Registers for notePlayed callbacks during playback.
        eng.setPlayListener(this);

        //App rater logic
        new AppRate(this)
                .setShowIfAppHasCrashed(false)
                .setMinDaysUntilPrompt(5)
                .setMinLaunchesUntilPrompt(5)
                .init();

        rootWheelLinLyt = (LinearLayout)findViewById(R.id.rootwheelLinLyt);

        scaleView = (WheelView)findViewById(R.id.r_scale);

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is missing on older platform levels, so the NoSuchMethodError branch
        // falls back to getWidth and getHeight.
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) { // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int screen_width = size.x;
        int screen_height = size.y;

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 48 dp to pixels with rounding; at density 2.0 that is 96 px.
        final int deScreenSize
                = (int) (48 * scale + 0.5f);

        // One twentieth of the screen height, e.g. 1920 px gives 96 px.
        tempotext.setHeight(screen_height/20);

        // With a 1080 px wide screen and 96 px reserved: (1080 - 96) / 3 = 328 px.
        tempotext.setWidth((screen_width-deScreenSize)/3);
    }

    @Override
    public void onBackPressed()
    {
    	// The toggle is unchecked and playback stopped so nothing keeps sounding after the
    	// activity finishes with RESULT_OK.
    	ToggleButton t = (ToggleButton) findViewById(R.id.playtoggle);//to get the toggle button
    	if(t!=null)
    	{
    		t.setChecked(false);
    	}
        Intent intent=new Intent();
        setResult(RESULT_OK,intent);
        finish();
        eng.stopPlayBack();
        super.onPause();
    }

    /**
     * Turning on plays with the current paused flag and then clears it; turning off marks paused,
     * steps spaceIndex back by one and stops the engine.
     */
    public void onPlayToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
        	playSound();

        	if (paused) {
        		paused = false;
        	}
        }
        else {
        	paused = true;
        	spaceIndex--;
        	eng.stopPlayBack();
        }
    }
    
    /**
     * Playback is stopped, the engine raises the tempo and returns the new value for display, then
     * playback restarts with paused true, which is cleared afterwards.
     */
    public void onFastButtonClicked(View view) {
    	paused = true;
    	spaceIndex--;
    	eng.stopPlayBack();
        Integer r = eng.faster();
        TextView text = (TextView)findViewById(R.id.r_tempotext);
        StringBuffer rateText = new StringBuffer("Tempo:  ");
        rateText.append(r.toString());
        rateText.append(" bpm");
		text.setText(rateText);

        playSound();
        
        if (paused) {
        	paused = false;
        }
    }
  //------------------------------------------Set tempo button---------------------------------------------------//
    /**
     * Sets tempo of the progression. Called when user clicks Set Tempo Button
     * @param v: The set tempo button
     */
    public void setTempo(View v){
    	LayoutInflater layoutInflaterAndroid = (LayoutInflater) 
    		    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies the container through setView.
        final View setTempo_View = layoutInflaterAndroid.inflate(R.layout.set_tempo, null);
        final AlertDialog.Builder setTempoDialogBuilder = new AlertDialog.Builder(this);
        setTempoDialogBuilder.setView(setTempo_View);
        final EditText setTempoUserInput = (EditText) setTempo_View
                .findViewById(R.id.setTempo_editText);
        // Shows a numeric keypad while still accepting raw text.
        setTempoUserInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
     // set dialog message
        setTempoDialogBuilder.setPositiveButton("OK" , new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String strSetTempo = setTempoUserInput.getText().toString();
				// isValid accepts only 40 to 240 bpm; other input closes the dialog with no
				// change.
				if (isValid(strSetTempo)) {
					// Strips every non-digit the same way isValid does, so the parse here cannot
					// fail once isValid passed.
					int intSetTempo = Integer.parseInt(strSetTempo.replaceAll("[^\\d]", ""));
					// The label shows the tempo value the engine returns.
					Integer r = eng.setTempo(intSetTempo);
					TextView text = (TextView)findViewById(R.id.r_tempotext);
					StringBuffer rateText = new StringBuffer("Tempo:  ");
					rateText.append(r.toString());
					rateText.append(" bpm");
					text.setText(rateText);
					// Same stop-and-restart order as the fast and slow buttons, so the new tempo
					// takes effect at once.
					paused = true;
					spaceIndex--;
					eng.stopPlayBack();
					playSound();
					if(paused){
						paused = false;
					}
				}
			}
		})
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    }
                });
        	AlertDialog alertDialog = setTempoDialogBuilder.create();
        	alertDialog.show();
    }
    //----------------------------------------end set tempo method---------------------------------------------------//

    public boolean isValid(String s){
    	// Every non-digit is removed before parsing, so "abc120" gives 120 and is accepted. A
    	// string with no digits parses "" and a string of too many digits overflows int; both
    	// throw and the catch leaves false. An empty string is rejected before parsing.
    	boolean result = false;
    	int length = s.length();
   	 	if(length==0){
	   		result = false;
	   	}else{
	   		try{
	   			int result_int = Integer.parseInt(s.replaceAll("[^\\d]", ""));
				if(result_int>=40 && result_int<=240){
					result = true;
				}
	   		}
	   	 	catch(Exception e){}
	   	}
   	 	return result;
    }
    /**
     * Mirror of onFastButtonClicked, with the engine lowering the tempo.
     */
    public void onSlowButtonClicked(View view) {
    	paused = true;
    	spaceIndex--;
    	eng.stopPlayBack();
        Integer r = eng.slower();
        TextView text = (TextView)findViewById(R.id.r_tempotext);
        StringBuffer rateText = new StringBuffer("Tempo:  ");
        rateText.append(r.toString());
        rateText.append(" bpm");
		text.setText(rateText);
		playSound();
        
        if (paused) {
        	paused = false;
        }
    }
    
    /**
     * Sets both tempo buttons' enabled state together.
     */
    private void setFastSlowEnable(boolean enabled) {
    	Button fast = (Button)findViewById(R.id.r_fast);
    	fast.setEnabled(enabled);
    	Button slow = (Button)findViewById(R.id.r_slow);
    	slow.setEnabled(enabled);
    }

    /**
     * Resets the engine's tempo and shows a fixed 120 rather than reading a value back from the
     * engine.
     */
    private void resetTempo() {
        eng.resetTempo();
        TextView text = (TextView)findViewById(R.id.r_tempotext);
        StringBuffer rateText = new StringBuffer("Tempo:  ");
        rateText.append("120");
        rateText.append(" bpm");
		text.setText(rateText);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.chordgen_menu, menu);
        return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Run each time the menu is shown, so the beat icon follows the engine's current beat
    	// setting.
    	MenuItem menuItemBeatValue = menu.findItem(R.id.toggleBeat);
    	menu.findItem(R.id.help).setIcon(R.drawable.ic_menu_help);
    	if(eng.getBeatEnabled()) {
			//Set on icon for the beat
			menuItemBeatValue.setIcon(R.drawable.beaton);
		}
		else {
			//Set off icon for the beat
			menuItemBeatValue.setIcon(R.drawable.beatoff);
		}
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
	        case R.id.help:
	            Intent ourIntent = new Intent(this,  Help.class);
	
		        startActivity(ourIntent);
	            return true;
			// Flips the engine's beat flag; break then hands the item to the superclass as well.
			case R.id.toggleBeat:
				if (eng.getBeatEnabled()) {
					eng.setBeatEnabled(false);
				} else if (!eng.getBeatEnabled()){
					eng.setBeatEnabled(true);
				}
				break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSequence() {
    	// Only place typeIndex changes; updateStatus reads sequence[typeIndex], so this must run
    	// first after a mode change. The sequence wheel keeps its item index, which stays in range
    	// because every row has six entries.
    	typeIndex = getWheel(R.id.r_type).getCurrentItem();

        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, sequence[typeIndex]);
        adapter.setTextSize(16);

        getWheel(R.id.r_seq).setViewAdapter(adapter);
    }
    
    private void updateStatus(boolean soundRequired) {
        // Example: key C (0), Ionian (0) and "I IV V I" turn into input [0, 0, mode] and the
        // degree string "1 4 5 1".
        int s = getWheel(R.id.r_scale).getCurrentItem();
        int t = getWheel(R.id.r_type).getCurrentItem();
        int p = getWheel(R.id.r_seq).getCurrentItem();

        TextView text = (TextView)findViewById(R.id.r_progressionOutput);
        // Cleared first so a failure below does not leave old chords on screen.
        text.setText(" ");

        // Reads the row chosen by typeIndex, not t, so the row matches the adapter last built by
        // updateSequence.
        String[] tmp = sequence[typeIndex][p].split(" ");
        StringBuffer sequenceForEngine = new StringBuffer();

        for(int i = 0; i < tmp.length; i++) {
        	sequenceForEngine.append(sequenceTable.get(tmp[i]));
            if(i != tmp.length - 1)
            	sequenceForEngine.append(" ");
        }
        
        // Element order is key, mode, instrument; the same vector is later stored through
        // setCurrentConfig.
        Vector<Integer> input = new Vector<Integer>();
        input.clear();

        input.add(s);
        input.add(t);
        input.add(getWheel(R.id.r_mode).getCurrentItem());
        
        output.clear();
        // output now holds Engine's chord names; playSound and notePlayed both work from it.
        output = eng.processProgression(input, sequenceForEngine.toString());

        StringBuffer str = new StringBuffer();
        for(int i = 0; i < output.size(); i++)
        	str.append(output.elementAt(i) + " ");

		// Joined with a trailing space each and set as SPANNABLE, so notePlayed can cast the text
		// to Spannable and split it on double spaces.
		text.setText(str, TextView.BufferType.SPANNABLE);
		addImagesToTeachMe(output,getWheel(R.id.r_mode).getCurrentItem());
		
		// After a user change, playback stops, the static Engine state is updated and the toggle
		// is unchecked, so the user must press play again.
		if(soundRequired) {
		    paused = false;
		    eng.stopPlayBack();		
		    // The intermediate screen opens in the key, mode and instrument last chosen here.
		    Engine.setCurrentConfig(input);
		    // ALL_DEGREES asks for the chord on every degree of the chosen key and mode, not only
		    // those in the progression.
		    Engine.setValidChords(eng.processProgression(input, Engine.ALL_DEGREES));
		    Engine.setCurrentMode(getWheel(R.id.r_mode).getCurrentItem());

		    ToggleButton playToggle = (ToggleButton)findViewById(R.id.playtoggle);
		    playToggle.setChecked(false);
		}

        // Re-enables both tempo buttons after each update.
        Button fastButton = (Button) findViewById(R.id.r_fast);
        fastButton.setEnabled(true);

        Button slowButton = (Button) findViewById(R.id.r_slow);
        slowButton.setEnabled(true);
    }

    private void initSequenceWheel(int id) {
    	// Three spellings per degree (major, minor, diminished) all map to one number, because
    	// only the degree goes to Engine.
    	sequenceTable.put("I", 1);
    	sequenceTable.put("i", 1);
    	sequenceTable.put("i\u00b0", 1);

    	sequenceTable.put("II", 2);
    	sequenceTable.put("ii", 2);
    	sequenceTable.put("ii\u00b0", 2);

    	sequenceTable.put("III", 3);
    	sequenceTable.put("iii", 3);
    	sequenceTable.put("iii\u00b0", 3);

    	sequenceTable.put("IV", 4);
    	sequenceTable.put("iv", 4);
    	sequenceTable.put("iv\u00b0", 4);

    	sequenceTable.put("V", 5);
    	sequenceTable.put("v", 5);
    	sequenceTable.put("v\u00b0", 5);

    	sequenceTable.put("VI", 6);
    	sequenceTable.put("vi", 6);
    	sequenceTable.put("vi\u00b0", 6);

    	sequenceTable.put("VII", 7);
    	sequenceTable.put("vii", 7);
    	sequenceTable.put("vii\u00b0", 7);

    	WheelView wheel = getWheel(id);
        // Starts with row typeIndex, which is 0 at creation, matching the type wheel's first item.
        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, sequence[typeIndex]);
        adapter.setTextSize(16);

        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initModeTypeWheel(int id) {
    	// Wheel setup: shared change and scroll listeners, adapter over modeType[0].
    	WheelView wheel = getWheel(id);

        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, modeType[0]);
        adapter.setTextSize(16);

        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
    }

    /**
     * Adapter over the twelve note names; a change here updates status but leaves the sequence
     * list alone.
     */
    private void initScaleWheel(int id) {
        WheelView wheel = getWheel(id);

        ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(this, scale[0]);
        adapter.setTextSize(16);

        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initTypeWheel(int id) {
        // Mode wheel; when its scroll finishes, scrolledListener also rebuilds the sequence wheel.
        WheelView wheel = getWheel(id);

        ArrayWheelAdapter<String> adapter =
            new ArrayWheelAdapter<String>(this, type[0]);
        adapter.setTextSize(16);

        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
    }

    private WheelView getWheel(int id) {
        // findViewById returns null if the id is not in the current layout.
        return (WheelView) findViewById(id);
    }

    /* Highlights the chord being played in orange on a black background
     * and animates its teach-me image.
     */
    @Override
    public void notePlayed(int noteNum) {
    	//This TextView is the progression, like: C, Dm
    	TextView text = (TextView)findViewById(R.id.r_progressionOutput);	
    	// The cast relies on updateStatus having set the text as SPANNABLE.
    	Spannable WordtoSpan = (Spannable)text.getText();
    	String str = text.getText().toString();
    	String[] tmp = str.split("  ");
    	
    	// noteNum equal to the chord count marks the end of a pass: spaceIndex resets and the
    	// whole text returns to black.
    	if(noteNum == tmp.length) {
    		spaceIndex = 0;
    		
    		WordtoSpan.setSpan(new BackgroundColorSpan(BLACK), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	else {    	    
			int len = tmp[noteNum].length();
		
			// For text "C  F  G  C  ", chord 0 ends at the first double space (1), so span 0..1
			// covers "C". Chord 1 searches from 2 and finds 4, so span 3..4 covers "F".
			if(noteNum == 0) {
				spaceIndex = str.indexOf("  ", 0) ;
			} else {
				spaceIndex = str.indexOf("  ", spaceIndex + 1);
			}
			
			text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			// setSpan throws when the range falls outside the text, for example when indexOf finds
			// no further double space and returns -1; the exception is printed and that highlight
			// is skipped.
			try {
				WordtoSpan.setSpan(new BackgroundColorSpan(BLACK), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new BackgroundColorSpan(ORANGE), spaceIndex - len, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Image animation uses the same chord number as the highlight.
			scaleChord(noteNum, tmp.length);
    	}
    }

    private void playSound() {
    	ToggleButton playtoggle = (ToggleButton)findViewById(R.id.playtoggle);
    	// Checked here so the toggle matches playback when started from the tempo handlers too.
    	playtoggle.setChecked(true);

    	// One 4/4 step per chord, so the steps line up with the chord names index for index.
    	Vector<String> steps = new Vector<String>();
    	for(int i = 0; i < output.size(); i++) {
    		steps.add("4/4");
    	} 
    	
    	Vector<String> outputForEngine = new Vector<String>();
    	for (String o : output) {
    		// Names are trimmed because the display text depends on their spacing but the engine
    		// gets bare names.
    		outputForEngine.add(o.trim());
    	}

    	// Nothing plays when Engine returned no chords.
    	if(output.size() != 0) {
    		int mode = getWheel(R.id.r_mode).getCurrentItem();
    		eng.playSoundAdvanced(this, mode, outputForEngine,  paused, true, steps,  true);
    	}
    }
    
    public void addImagesToTeachMe(Vector<String> progression, int type) {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	int screenHeight = displaymetrics.heightPixels;
		int screenWidth = displaymetrics.widthPixels;
		
		// Each returned name must match a drawable resource in this package, since getIdentifier
		// is used to look it up.
		String [] teachMeArray = eng.constructTeachMeImages(progression,type);
		
		// Old buttons are removed from the layout before the list is cleared, so the row never
		// holds two sets of images.
		for(int i=0; i<teachMeButtons.size(); i++) {
			horizontalOuterLayout.removeView(teachMeButtons.elementAt(i));
		}
		teachMeButtons.clear();
		
        for (int i = 0; i < teachMeArray.length; i++) {
				  
        	Button imageButton = new Button(this);
		
        	@SuppressWarnings("deprecation")
			Drawable image = getResources().getDrawable(getResources().getIdentifier(teachMeArray[i], "drawable", getPackageName()));
			imageButton.setBackgroundDrawable(image);
			// Each button is a third of the screen wide, so three are visible at once;
			// moveScrollView uses the same width/3 step.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3, screenHeight/8);
			params.setMargins(0,0,0,0);
			imageButton.setLayoutParams(params);
			horizontalOuterLayout.addView(imageButton);
			teachMeButtons.add(imageButton);
        }
	}

    /**
     * The row has a padding image at position 0, so chord index sits at button index+1 and is
     * enlarged while its neighbours at index and index+2 shrink. For chord 0, the button at size-2
     * (the last chord of the previous pass) and the padding shrink instead. The row must hold at
     * least chord count plus two buttons, or elementAt throws.
     */
    private void scaleChord(int index, int size){
    	moveScrollView(index);
		clickedButton = teachMeButtons.elementAt(index+1);
		clickedButton.startAnimation(scaleFaceUpAnimation());
		   
		if(index>0 && index < size){
		    downButton = teachMeButtons.elementAt(index);
		    teachMeButtons.elementAt(index+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		    downButton.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));	
		}
		else if(index==0){
		    downButton = teachMeButtons.elementAt(teachMeButtons.size()-2);
		    Button padding = teachMeButtons.elementAt(0);
		    downButton.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));	
		    padding.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		    teachMeButtons.elementAt(index+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}   
    }	
  
    public void moveScrollView(int index){
    	//Moving scrollview
    	 DisplayMetrics displaymetrics = new DisplayMetrics();
    	  getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	  int screenWidth = displaymetrics.widthPixels;
    	  
    	  // With a 1080 px wide screen and index 2, this scrolls to 720 px, showing buttons 2 to 4
    	  // with the enlarged chord button 3 in the middle.
    	  scrollPos = index*screenWidth/3;
    	  horizontalScrollview.smoothScrollTo(scrollPos, 0);
    }
    
    public Animation scaleFaceUpAnimation() {
	    // scale up from 1.0 (original size) to 1.2 (20% bigger than the original)
	    final Animation scaleFace = new ScaleAnimation( 1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
	    scaleFace.setDuration(150);            // animation should take 150 milli-sec to complete
	    scaleFace.setFillAfter(true);          // keep it big once it's big
	    scaleFace.setInterpolator(new AccelerateInterpolator());  // do a fast blend
	    
	    return scaleFace;
	}
    
    public Animation scaleFaceDownAnimation(int _duration) {
	    // scale down from 1.0 (original size) to 0.8 (20% smaller than the original)
	    final Animation scaleFace = new ScaleAnimation( 1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
 	    scaleFace.setDuration(150);            // animation should take 150 milli-sec to complete
	    scaleFace.setFillAfter(true);          // keep it small once it's small
	    scaleFace.setInterpolator(new AccelerateInterpolator());  // do a fast blend
	    
	    return scaleFace;
	}

    /**
     * Part of playListener; this screen loads nothing through it.
     */
    @Override
    public void load(Vector<String> sequence, Vector<String> steps) {
    }
	
}
