/*
 * Lets the user build a chord progression in a three-column grid (row number, chord, time
 * signature) and play it, showing three animated image strips during playback. The grid adapter
 * holds the progression, and the steps vector keeps one time signature per row beside it. The Add,
 * Delete and tap actions rebuild the adapter through a full-screen chord chooser popup. Play runs
 * a PlayTask: onPreExecute detaches old strip buttons, doInBackground builds new ones, and
 * onPostExecute attaches them, hides the grid and starts the engine. The engine's notePlayed
 * callbacks then scroll and scale the current button on each strip, and teachMeDirtyBit decides
 * when the strips are rebuilt.
 */
package com.selsalia.frets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tjeannin.apprate.AppRate;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Registered as the engine's listener in onCreate; notePlayed and load are the overrides of that
 * listener interface, and the rest of the class drives the engine through its playback, tempo and
 * save/load calls.
 */
public class IntermediateModeActivity extends Activity implements playListener {

	/**
	 * Replaced each time a PlayTask is constructed, so the dialog shown and dismissed is always
	 * the one made for the most recently created task.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Owns playback, tempo, beat, chord validity and saved-progression storage for this screen.
	 */
	private Engine eng = new Engine();
	/**
	 * Tells the popup listener whether a chosen chord replaces the chord of row editRowNum (true)
	 * or is appended as a new row (false).
	 */
	private boolean editRow = false;
	/**
	 * True while the builder grid is on screen, false while the image strips are shown; tempo
	 * changes restart playback only when this is false.
	 */
	private boolean gridviewSeen = true;
    /**
     * Zero-based row index set by a grid tap just before updateSteps or the popup uses it; -1
     * until the first tap.
     */
    private int editRowNum = -1;
    /**
     * Handed to playSoundAdvanced by play(), which then clears it, so only the first play after a
     * pause passes true.
     */
    private boolean paused = false;
    /**
     * Four rows of three cells for the starting grid; onCreate writes three cells per engine
     * output entry, so that output must not exceed four entries.
     */
    private String[] notes = new String[12];
    private RelativeLayout rellytadddelete;
    private GridView gridView; 
    /**
     * Default progression handed to the engine in onCreate to seed the first grid.
     */
    final String sequence = "1 4 5 1";
    /**
     * One time signature per grid row, in row order; addRow, deleteLastRow, updateSteps and load
     * keep its size equal to the row count, and it goes to playback, save and the time-sign strip.
     */
    private Vector<String> steps = new Vector<String>();
    /**
     * Cells per grid row; the chord of row r sits at index r*3+1 and its time signature at r*3+2.
     */
    public static final int NUM_COLUMNS = 3;
    private TextView txtbuildprog;
    private RelativeLayout RL_HScrollView;
    
    /**
     * Snapshot of the chord column taken when the save dialog opens; the Save button listener
     * reads it later.
     */
    Vector<String> chords = new Vector<String>();
    
    //TeachMe
	private HorizontalScrollView horizontalScrollview;
	/**
	 * Container the chord image buttons are added to; the buttons are laid out edge to edge, three
	 * per screen width.
	 */
	private LinearLayout horizontalOuterLayout;
	/**
	 * Last x offset the chord strip was scrolled to, in pixels.
	 */
	private int scrollPos = 0;
	/**
	 * Chord strip button most recently scaled up by scaleChord.
	 */
	private Button clickedButton = null;
	private Button downButton = null;
	private Timer clickTimer = null;
	/**
	 * Chord strip buttons in display order, built by addImagesToTeachMe and attached by
	 * addTeachMeLayouts; scaleChord indexes into it by note number.
	 */
	private Vector<Button> teachMeButtons = new Vector<Button>();
	private Vector<Button> teachMeButtonsNotes = new Vector<Button>();
	private Vector<Button> teachMeButtonsTimeSign = new Vector<Button>();
	
	//Teachme notes
	private HorizontalScrollView horizontalScrollviewNotes;
	private LinearLayout horizontalOuterLayoutNotes;
	private int scrollPosNotes = 0;
	private Button clickedButtonNotes = null;
	private Button downButtonNotes = null;
	private Timer clickTimerNotes = null;
	
	//Teachme Time sign	
	private HorizontalScrollView horizontalScrollviewTimeSign;
	private LinearLayout horizontalOuterLayoutTimeSign;
	private int scrollPosTimeSign = 0;
	private Button clickedButtonTimeSign = null;
	private Button downButtonTimeSign = null;
	private Timer clickTimerTimeSign = null;
    /**
     * True means the strips must be detached, rebuilt and reattached on the next PlayTask. It
     * starts true, is set again when the grid comes back or Back is pressed, and is cleared once
     * the strips are attached, so replays caused by tempo changes reuse the existing buttons.
     */
    private boolean teachMeDirtyBit = true;
	
    /**
     * Fills the starting grid from the default progression, wires the three strips and sets up the
     * rating prompt; the grid is shown first and the strips only after a play.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.intermediate_mode);
	    // Registered before anything can play so notePlayed and load reach this activity.
	    eng.setPlayListener(this);
	    
	    int serialNo = 1;
	    int index = 0;
	    // The engine turns the degree sequence into chord names for the current configuration;
	    // each returned entry becomes one grid row.
	    Vector<String> output = eng.processProgression(Engine.currentConfig(), sequence);
	    // Each entry fills three cells in turn, e.g. the first entry gives notes[0]="1",
	    // notes[1]=the trimmed chord, notes[2]="4/4", and adds "4/4" to steps so steps stays one
	    // per row.
	    for(String o : output) { 
	    	notes[index++] = Integer.toString(serialNo);
	    	notes[index++] = o.trim();
	    	notes[index++] = "4/4";
	    	steps.add("4/4");
	    	serialNo++;
	    }
	    paused = false;
	    teachMeDirtyBit = true;
	    //TeachMe - Chords
	    loadItem();
	    horizontalScrollview = (HorizontalScrollView)findViewById(R.id.horiztonal_scrollview_id);
	    horizontalOuterLayout = (LinearLayout)findViewById(R.id.horiztonal_outer_layout_id);
		horizontalScrollview.setHorizontalScrollBarEnabled(false);
		
		//TeachMe - Notes
	    horizontalScrollviewNotes = (HorizontalScrollView)findViewById(R.id.horiztonal_scrollview_notes_id);
	    horizontalOuterLayoutNotes = (LinearLayout)findViewById(R.id.horiztonal_outer_layout_notes_id);
		horizontalScrollviewNotes.setHorizontalScrollBarEnabled(false);
		
		//TeachMe - time sign
	    horizontalScrollviewTimeSign = (HorizontalScrollView)findViewById(R.id.horiztonal_scrollview_timesign_id);
	    horizontalOuterLayoutTimeSign = (LinearLayout)findViewById(R.id.horiztonal_outer_layout_timesign_id);
		horizontalScrollviewTimeSign.setHorizontalScrollBarEnabled(false);
		
		// Rating prompt appears only after at least 5 days and 5 launches, and not after a crash.
		AppRate appRate = new AppRate(this).setShowIfAppHasCrashed(false).setMinDaysUntilPrompt(5).setMinLaunchesUntilPrompt(5);
		appRate.init();

	}
	
    /**
     * Binds the grid to the notes array, routes cell taps to time-signature toggling or chord
     * editing, and sizes the control buttons from the screen size.
     */
    public void loadItem() {
    	gridView = (GridView)findViewById(R.id.expertGridView);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, notes);
    	gridView.setAdapter(adapter);    	
    	
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            	String item = (String)parent.getAdapter().getItem(position);
		       // Only time-signature cells hold "4/4" or "2/4", so a tap on one toggles it; that
		       // cell is column 2, hence (position-2)/3 gives its row, e.g. position 5 gives row
		       // 1.
		       if((item.equals("4/4")) || (item.equals("2/4"))) {
		    	   editRowNum = (position-2)/3;
		    	   updateSteps(item, position);
		       }
		       else {
		    	   //stop play back (if any)
		    	   eng.stopPlayBack();
		    	   // A number cell (column 0) or chord cell (column 1) selects its row for
		    	   // editing, e.g. position 3 gives 3/3=1 and position 4 gives (4-1)/3=1; playback
		    	   // is stopped first and editRow makes the popup replace that row's chord.
		    	   if ((position%NUM_COLUMNS) == 0)
		    	       editRowNum = position/NUM_COLUMNS;
		    	   else
		    		   editRowNum = (position-1)/NUM_COLUMNS;
		    	   editRow = true;
		    	   initiatePopupWindow();
		       }
            }
        });
        
        // Sizing failures are printed and skipped so the grid listener above stays in place.
        try {
    	    Display display = (getWindowManager()).getDefaultDisplay(); 
    	    Point size = new Point();
    	    try {
    	        // Display.getSize is missing on older API levels and throws NoSuchMethodError
    	        // there, so the deprecated width and height getters are used instead.
    	        display.getSize(size);
    	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
    	        size.x = display.getWidth();
    	        size.y = display.getHeight();
    	    }
    	    int screen_width = size.x;
    	    int screen_height = size.y;
    	    
			// Converting dp to pixel
    		int deScreenSize = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
       
    		//Button
	        Button faster = (Button)findViewById(R.id.faster);
	        Button slower = (Button)findViewById(R.id.slower);
	        Button play = (Button)findViewById(R.id.play);
	        Button add = (Button)findViewById(R.id.add);
	        Button delete = (Button)findViewById(R.id.delete);
	        TextView inttempotext=(TextView)findViewById(R.id.r_inttempotext);
	        //Set Backgrond pictures
	        faster.setBackgroundResource(R.drawable.intermediate_play);
	        slower.setBackgroundResource(R.drawable.intermediate_play);
	        play.setBackgroundResource(R.drawable.intermediate_play);
	        add.setBackgroundResource(R.drawable.intermediate_play);
	        delete.setBackgroundResource(R.drawable.intermediate_play);
	        
	    	//play and Pause		
	    	play.setHeight(screen_height/10);  	
	    	// With a 1080 px wide screen and 96 px reserved, play, add and delete get
	    	// (1080-96)/2=492 px, faster and slower 246 px, and the tempo text 328 px; buttons are
	    	// a tenth and the text a twentieth of the screen height.
	    	play.setWidth((screen_width - deScreenSize)/2);	
	    	//Add
	    	add.setHeight(screen_height/10);  	
	    	add.setWidth((screen_width - deScreenSize)/2);	
	    	//Delete	
	    	delete.setHeight(screen_height/10);  	
	    	delete.setWidth((screen_width - deScreenSize)/2);	
	    	//Faster
	    	faster.setHeight(screen_height/10);  	
	    	faster.setWidth((screen_width - deScreenSize)/4);	
	    	//Slower	
	    	slower.setHeight(screen_height/10);  	
	    	slower.setWidth((screen_width - deScreenSize)/4);	    	
	    	//inttempotext
	    	inttempotext.setHeight(screen_height/20);  	
	    	inttempotext.setWidth((screen_width - deScreenSize)/3);	
        } catch (Exception e ) {
        	e.printStackTrace();
        }    

    }
    
	/**
	 * Raises the tempo by one engine step and shows it; does nothing while the engine is loading
	 * or the grid has no rows.
	 */
	public void onClickFaster(View view) {
        if (!(eng.mLoading)) {
	       ListAdapter listAdapter = gridView.getAdapter();
	       // Three cells per row, so an empty grid has zero rows and the tempo is left unchanged.
	       int numRows = listAdapter.getCount()/3;
	       if (numRows == 0) {
	    	   return;
	       }
	       Integer r = eng.faster();
	       TextView text = (TextView)findViewById(R.id.r_inttempotext);
	       StringBuffer rateText = new StringBuffer("Tempo: ");
	       rateText.append(" ");
	       rateText.append(r.toString());
	       rateText.append(" bpm");
	       text.setText(rateText);
	    //play back if pause off
	       if(!gridviewSeen) {
	            //set play button value
	    	   Button playbtn = (Button)findViewById(R.id.play);
	    	   playbtn.setText("Pause");
		           // While the strips are shown playback is restarted with a PlayTask: a returned
		           // tempo of exactly 120 stops playback so play() starts with paused false, any
		           // other value pauses it and passes paused true; the strips are not rebuilt
		           // because teachMeDirtyBit is false there.
		           if(r == 120) {
		               paused = false;
		               eng.stopPlayBack();
		           } else {
		               paused = true;
		               eng.pausePlayBack();
		           }
		           (new PlayTask(this)).execute();
		       }
        }
	}
	
	/**
	 * Lowers the tempo by one engine step and shows it; same guards and replay logic as
	 * onClickFaster.
	 */
	public void onClickSlower(View view) {
        if (!(eng.mLoading)) {
	       ListAdapter listAdapter = gridView.getAdapter();
	       int numRows = listAdapter.getCount()/3;
	       if (numRows == 0) {
	       return;
	       }
	       Integer r = eng.slower();
	       TextView text = (TextView)findViewById(R.id.r_inttempotext);
	       StringBuffer rateText = new StringBuffer("Tempo: ");
	       rateText.append(" ");
	       rateText.append(r.toString());
	       rateText.append(" bpm");
	       text.setText(rateText);
	    //play back if pause off
	            if(!gridviewSeen) {
	            //set play button value
	    	   Button playbtn = (Button)findViewById(R.id.play);
	    	   playbtn.setText("Pause");
			   // Same as the faster path but the stop case is a returned tempo of exactly 119.
			   if(r == 119) {
		               paused = false;
		               eng.stopPlayBack();
			   } else {
		               paused = true;
		               eng.pausePlayBack();
			   }
			   (new PlayTask(this)).execute();
	        }
    }
	}

    /**
     * Shows a full-screen popup grid of the engine's valid chords plus "-", and on a pick either
     * edits row editRowNum or appends a row depending on editRow.
     */
    private void initiatePopupWindow() {      
    	//set play button value
        TextView t = (TextView)findViewById(R.id.play);
        // Label reset so the next press of the play button starts a new PlayTask rather than
        // pausing.
        t.setText("Play");
        try {
    	    Display display = (getWindowManager()).getDefaultDisplay(); 
    	    Point size = new Point();
    	    try {
    	        display.getSize(size);
    	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
    	        size.x = display.getWidth();
    	        size.y = display.getHeight();
    	    }
    	    int screen_width = size.x;
    	    int screen_height = size.y;
    	    
            // The engine list may hold duplicates; the TreeSet drops them and orders the rest by
            // natural String order.
            Vector<String> validChordsPopup = eng.validChords();

            //sorting chords using TreeSet
            Set<String> unique = new TreeSet<String>();
            unique.addAll(validChordsPopup);
            Iterator<String> it = unique.iterator();
            int popIndex = 0;
            // One extra slot for "-", always last, e.g. three distinct chords give a length-4
            // array with "-" at index 3; "-" is written into the grid like any chord.
            String[] popNotes = new String[unique.size()+1]; 
            while(it.hasNext())
                popNotes[popIndex++] = it.next();
            popNotes[popIndex++] = "-";
            
            ArrayAdapter<String> popAdapter = new ArrayAdapter<String>(this, R.layout.gridview_popup_text, popNotes);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final RelativeLayout popRelLayout = (RelativeLayout) inflater.inflate(R.layout.select_notes_popup, null, false); 
            final GridView popGridView = (GridView)popRelLayout.findViewById(R.id.notes_popup_layout);
            popGridView.setAdapter(popAdapter);
              
            // Sized to the whole screen and focusable, so it takes input until dismissed.
            final PopupWindow pw = new PopupWindow(popRelLayout, screen_width, screen_height, true);
            pw.setContentView(popRelLayout);
            pw.setTouchable(true);
            
            popGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
                  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                      String item = (String)parent.getAdapter().getItem(position);
                      // editRow is cleared before editing, so a later popup opened without a grid
                      // tap appends instead.
                      if (!(editRow)) {
                          addRow(item);
                      }
                      else {
                          editRow = false;
                          editRow(item);
                      }
                      pw.dismiss();
                  }});

            
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.showAtLocation(popRelLayout, Gravity.CENTER, 0, 0);

            // A touch outside the popup window arrives as ACTION_OUTSIDE and dismisses it; other
            // touches pass through unhandled.
            pw.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        pw.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e ) {
        	e.printStackTrace();
        }    


    }
      
    /**
     * Toggles the tapped time signature between "4/4" and "2/4", e.g. position 5 holding "4/4"
     * becomes "2/4" and steps[1] becomes "2/4"; editRowNum must already name the row. The adapter
     * is rebuilt from a copy of its cells and the first visible position is restored so the grid
     * does not jump.
     */
    private void updateSteps(String text, int position) {
        int sel = gridView.getFirstVisiblePosition();
 
        String[] newNotes = new String[gridView.getAdapter().getCount()];
        
        ListAdapter listAdapter = gridView.getAdapter();
        for(int i = 0; i < listAdapter.getCount(); i++) {
            newNotes[i] = (String)listAdapter.getItem(i);
        } 
        if (text.equals("4/4"))
        	newNotes[position] = "2/4";
        else
        	newNotes[position] = "4/4";
        steps.set(editRowNum, newNotes[position]);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, newNotes);
        gridView.setAdapter(adapter);    
        gridView.invalidateViews();
        gridView.setSelection(sel);
    }
    /**
     * Replaces the chord cell of row editRowNum, e.g. row 2 writes index 2*3+1=7; steps is
     * untouched because the time signature stays the same.
     */
    private void editRow(String text) {
        int sel = gridView.getFirstVisiblePosition();
 
        String[] newNotes = new String[gridView.getAdapter().getCount()];
        
        ListAdapter listAdapter = gridView.getAdapter();
        for(int i = 0; i < listAdapter.getCount(); i++) {
            newNotes[i] = (String)listAdapter.getItem(i);
        } 
        newNotes[(editRowNum*3)+1] = text;   
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, newNotes);
        gridView.setAdapter(adapter);    
        gridView.invalidateViews();
        gridView.setSelection(sel);
    }
    
	/**
	 * Appends a row numbered count/3+1, e.g. with 12 cells the new row gets "5", the chosen chord
	 * and "4/4", and adds "4/4" to steps to keep it one per row.
	 */
	private void addRow(String text) {
		String[] newNotes = new String[gridView.getAdapter().getCount()+3];
        
        ListAdapter listAdapter = gridView.getAdapter();
        for(int i = 0; i < listAdapter.getCount(); i++) {
            newNotes[i] = (String)listAdapter.getItem(i);
        } 
        
        newNotes[listAdapter.getCount()] = Integer.toString((listAdapter.getCount()/3) + 1);  //Numbers
	    newNotes[listAdapter.getCount() + 1] = text;
	    newNotes[listAdapter.getCount() + 2] = "4/4";
	    steps.add("4/4");
        
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, newNotes);
	    gridView.setAdapter(adapter);
	    gridView.invalidateViews();
	    // Scrolls so the first cell of the new row, at the old cell count, is in view.
	    gridView.setSelection(listAdapter.getCount());
	}
	
	/**
	 * Drops the last three cells and the last step; with zero cells nothing changes, so steps is
	 * never shrunk on an empty grid.
	 */
	private void deleteLastRow() {
	    if(!(gridView.getAdapter().getCount() == 0)) {
	        String[] newNotes = new String[gridView.getAdapter().getCount()-3];
	    	
	    	ListAdapter listAdapter = gridView.getAdapter();
	    	for(int i = 0; i < listAdapter.getCount()-3; i++) {
	    		newNotes[i] = (String)listAdapter.getItem(i);
	    	} 
	    	steps.removeElementAt(steps.size()-1);
	    	
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, newNotes);
	    	gridView.setAdapter(adapter);
		    gridView.invalidateViews();
		    gridView.setSelection(listAdapter.getCount());
	    }
	}
    
	/**
	 * Collects the chord column from the grid (cells 1, 4, 7, ...) and starts the engine with the
	 * current mode, the paused flag and steps.
	 */
	public void play() {    
		ListAdapter listAdapter = gridView.getAdapter();
        Vector<String> chords = new Vector<String>();
        int numRows = listAdapter.getCount()/3;
        if (numRows > 0) {
            for(int i = 0; i < listAdapter.getCount(); i=i+3) { 
                chords.add(((String)listAdapter.getItem(i+1)).trim());
            } 
        }
        eng.playSoundAdvanced(IntermediateModeActivity.this, Engine.currentMode(), chords, paused, true, steps, false);
        // paused ends false in every case, so a later play starts with paused false unless
        // something sets it again.
        if (paused)
            paused = false; 
    }
    
    /**
     * Builds the strips off the UI thread and, when done, swaps the grid for the strips and starts
     * playback.
     */
    private class PlayTask extends AsyncTask<String, Integer, String> {
        public PlayTask(Activity activity) {
            // Writes the shared dialog field, which the task's callbacks and onCancel use.
            mProgressDialog = new ProgressDialog(activity);             
        }
       
        @Override
        protected String doInBackground(String... sUrl) {
            // Rebuilds the three strip button vectors only when teachMeDirtyBit is set; attaching
            // them waits for onPostExecute.
            loadTeachme();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            // Tempo and play buttons stay disabled until onPostExecute, or a cancel, re-enables
            // them, which blocks overlapping PlayTasks from those controls.
            disableControlButtons();
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PlayTask.this.cancel(true);
                    ((TextView)findViewById(R.id.play)).setText("Play");
                    enableControlButtons();
                }
            });
            mProgressDialog.show(); 
            // Old buttons are detached and the vectors cleared before doInBackground refills them,
            // so a rebuild never adds buttons twice.
            removeTeachMeViews();
        }

        /**
         * Attaches the strips, hides the grid, starts playback, re-enables controls and dismisses
         * the dialog; a task cancelled from the dialog does not get here, so nothing plays.
         */
        @Override
        protected void onPostExecute(String result) {
        	addTeachMeLayouts();
        	removeGridview();
            play();  
            enableControlButtons();
            mProgressDialog.dismiss();
        }

    }

	/**
	 * Chord names from the grid in row order (cells 1, 4, 7, ...), trimmed; an empty grid gives an
	 * empty vector.
	 */
	private Vector<String> getCurrentProgression() {
        ListAdapter listAdapter = gridView.getAdapter();
        Vector<String> chords = new Vector<String>();
        int numRows = listAdapter.getCount()/3;
        if (numRows > 0) {
            for(int i = 0; i < listAdapter.getCount(); i=i+3) { 
                chords.add(((String)listAdapter.getItem(i+1)).trim());
            } 
        }
        return chords;
	}
	
	/**
	 * Hides the grid, its add/delete row and heading and shows the strip container; gridviewSeen
	 * false switches tempo changes and Back to their playback behaviour.
	 */
	public void removeGridview() {
		gridviewSeen=false;
	    gridView = (GridView)findViewById(R.id.expertGridView);
	    rellytadddelete = (RelativeLayout) findViewById(R.id.rellytadddelete);
        txtbuildprog = (TextView) findViewById(R.id.txtbuildprog);
        RL_HScrollView = (RelativeLayout) findViewById(R.id.RL_HScrollView); 
		gridView.setVisibility(View.GONE);
		rellytadddelete.setVisibility(View.GONE);
		txtbuildprog.setVisibility(View.GONE);
		RL_HScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds all three strips from the grid's current chords and the engine's current mode, only
	 * when marked dirty.
	 */
	public void loadTeachme() {
		if(teachMeDirtyBit) { 
			addImagesToTeachMe(getCurrentProgression(),Engine.currentMode());
			addNotesToTeachMe(getCurrentProgression(),Engine.currentMode());
			addTimeSignToTeachMe(getCurrentProgression(),Engine.currentMode());
		}
	}
	/**
	 * Reverse of removeGridview; also marks the strips dirty so the next play rebuilds them from a
	 * possibly edited grid.
	 */
	public void loadGridview() {
		gridviewSeen=true;
		teachMeDirtyBit = true;
	    gridView = (GridView)findViewById(R.id.expertGridView);
	    rellytadddelete = (RelativeLayout) findViewById(R.id.rellytadddelete);
        txtbuildprog = (TextView) findViewById(R.id.txtbuildprog);
        RL_HScrollView = (RelativeLayout) findViewById(R.id.RL_HScrollView); 
		gridView.setVisibility(View.VISIBLE);
		rellytadddelete.setVisibility(View.VISIBLE);
		txtbuildprog.setVisibility(View.VISIBLE);
		RL_HScrollView.setVisibility(View.GONE); 
	}
    /**
     * The button label chooses the action: "Play" starts a PlayTask, any other label pauses
     * playback and sets paused so the next play passes it to the engine.
     */
    public void onPlay(View v) {
    	if (((TextView)v).getText().equals("Play")) {
    		(new PlayTask(this)).execute();
    		//click on playbutton after stop button
        	ListAdapter listAdapter = gridView.getAdapter();
            // The label only switches to "Pause" when the grid has rows; the task still runs on an
            // empty grid.
            int numRows = listAdapter.getCount()/3;
            if (numRows > 0)
                ((TextView)v).setText("Pause");
    	}else {
    		eng.pausePlayBack();  
    		paused = true;
        	((TextView)v).setText("Play");
    	}
    }

	/**
	 * Each name returned by the engine is resolved as a drawable resource of this package and
	 * shown on a button a third of the screen wide and an eighth high, e.g. 360x240 px on a
	 * 1080x1920 screen, so three buttons fill the strip width.
	 */
	public void addImagesToTeachMe(Vector<String> chords, int level)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int screenHeight = displaymetrics.heightPixels;
		int screenWidth = displaymetrics.widthPixels;
	    
		String[] teachMeArray = eng.constructTeachMeImages(chords, level);
		for(int i=0;i<teachMeArray.length;i++)
		{
			Button imageButton = new Button(this);
			int imageResourceId = this.getResources().getIdentifier(teachMeArray[i], "drawable", this.getPackageName()); 
			final Drawable image=this.getResources().getDrawable(imageResourceId); 
			imageButton.setBackgroundDrawable(image);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3, screenHeight/8);
			params.setMargins(0, 0, 0, 0);
			
			imageButton.setLayoutParams(params);
			teachMeButtons.add(imageButton);
		}
	}
	
	/**
	 * Same as addImagesToTeachMe but for the notes strip, using the engine's notes image names.
	 */
	public void addNotesToTeachMe(Vector<String> chords, int level)
	{

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int screenHeight = displaymetrics.heightPixels;
		int screenWidth = displaymetrics.widthPixels;
		
	    
		String[] teachMeArray = eng.constructTeachMeNotesImages(chords, level);
		for(int i=0;i<teachMeArray.length;i++)
		{
			Button imageButton = new Button(this);
			int imageResourceId = this.getResources().getIdentifier(teachMeArray[i], "drawable", this.getPackageName()); 
			final Drawable image=this.getResources().getDrawable(imageResourceId); 
			imageButton.setBackgroundDrawable(image);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3, screenHeight/8);
			params.setMargins(0, 0, 0, 0);
			
			imageButton.setLayoutParams(params);
			teachMeButtonsNotes.add(imageButton);
		}
	}
	
	/**
	 * Same as addImagesToTeachMe but for the time-signature strip, with image names built by the
	 * engine from the steps field.
	 */
	public void addTimeSignToTeachMe(Vector<String> chords, int level)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int screenHeight = displaymetrics.heightPixels;
		int screenWidth = displaymetrics.widthPixels;
		
	    
		String[] teachMeArray = eng.constructTeachMeTimeSignImages(steps);
		for(int i=0;i<teachMeArray.length;i++)
		{
			Button imageButton = new Button(this);
			int imageResourceId = this.getResources().getIdentifier(teachMeArray[i], "drawable", this.getPackageName()); 
			final Drawable image=this.getResources().getDrawable(imageResourceId); 
			imageButton.setBackgroundDrawable(image);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3, screenHeight/8);
			params.setMargins(0, 0, 0, 0);
			
			imageButton.setLayoutParams(params);
			teachMeButtonsTimeSign.add(imageButton);
		}
	}
	/**
	 * Adds each built button to its strip in vector order, then clears teachMeDirtyBit so later
	 * tasks skip removing, rebuilding and reattaching until something marks the strips dirty
	 * again.
	 */
	public void addTeachMeLayouts() {
	    
		if(teachMeDirtyBit) {
			
			Iterator<Button> iterator = teachMeButtons.iterator(); 
			while(iterator.hasNext()) {
				Button b = iterator.next();
	    		horizontalOuterLayout.addView(b);
	        }
			
			iterator = teachMeButtonsNotes.iterator(); 
			while(iterator.hasNext()) {
				Button b = iterator.next();
	    		horizontalOuterLayoutNotes.addView(b);
	        }
			
			iterator = teachMeButtonsTimeSign.iterator(); 
			while(iterator.hasNext()) {
				Button b = iterator.next();
	    		horizontalOuterLayoutTimeSign.addView(b);
	        }			
			teachMeDirtyBit=false;
		}
    }
	/**
	 * Detaches and forgets every strip button, but only when the strips are marked dirty, so a
	 * replay keeps the buttons already on screen.
	 */
	public void removeTeachMeViews() {
		
		if(teachMeDirtyBit) {
			for(int i=0;i<teachMeButtons.size();i++)
				horizontalOuterLayout.removeView(teachMeButtons.elementAt(i));
			teachMeButtons.clear();
			
			for(int i=0;i<teachMeButtonsTimeSign.size();i++)
				horizontalOuterLayoutTimeSign.removeView(teachMeButtonsTimeSign.elementAt(i));
			teachMeButtonsTimeSign.clear();

			for(int i=0;i<teachMeButtonsNotes.size();i++)
				horizontalOuterLayoutNotes.removeView(teachMeButtonsNotes.elementAt(i));
			teachMeButtonsNotes.clear();
		}
	}
	
	/**
	 * Highlights the chord strip for note index i: button i+1 grows, and its neighbours i and i+2
	 * shrink, e.g. i=2 grows 3 and shrinks 2 and 4. For i=0 the shrunk buttons are 0, 2 and the
	 * second-last one. For i at or past size only the grow step runs, and the strip must hold at
	 * least i+2 buttons (i+3 when neighbours shrink).
	 */
	private void scaleChord(int i, int size)
	{ 
		if(clickTimer != null)
		{
			clickTimer.cancel();
			clickTimer = null;
		}
		// Scroll first so the button being enlarged is the middle of the three visible ones.
		moveScrollView(i);
		
		clickedButton = teachMeButtons.elementAt(i+1);
		clickedButton.startAnimation(scaleFaceUpAnimation());
		if(i > 0 && i < size)
		{
			downButton = teachMeButtons.elementAt(i);
			teachMeButtons.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			downButton.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
		else if(i == 0)
		{
			downButton = teachMeButtons.elementAt(teachMeButtons.size()-2);
			Button padding = teachMeButtons.elementAt(0);
			
			downButton.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			padding.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			teachMeButtons.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
    }
	
	/**
	 * Same highlighting as scaleChord, on the notes strip with its own scroll and button fields.
	 */
	private void scaleChordNotes(int i, int size)
	{ 
		if(clickTimerNotes != null)
		{
			clickTimerNotes.cancel();
			clickTimerNotes = null;
		}
		moveScrollViewNotes(i);
		
		clickedButtonNotes = teachMeButtonsNotes.elementAt(i+1);
		clickedButtonNotes.startAnimation(scaleFaceUpAnimation());
		if(i > 0 && i < size)
		{
			downButtonNotes = teachMeButtonsNotes.elementAt(i);
			teachMeButtonsNotes.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			downButtonNotes.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
		else if(i == 0)
		{
			downButtonNotes = teachMeButtonsNotes.elementAt(teachMeButtonsNotes.size()-2);
			Button padding = teachMeButtonsNotes.elementAt(0);
			
			downButtonNotes.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			padding.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			teachMeButtonsNotes.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
    }
	
	/**
	 * Same highlighting as scaleChord, on the time-signature strip with its own scroll and button
	 * fields.
	 */
	private void scaleChordTimeSign(int i, int size)
	{ 
		if(clickTimerTimeSign != null)
		{
			clickTimerTimeSign.cancel();
			clickTimerTimeSign = null;
		}
		moveScrollViewTimeSign(i);
		
		clickedButtonTimeSign = teachMeButtonsTimeSign.elementAt(i+1);
		clickedButtonTimeSign.startAnimation(scaleFaceUpAnimation());
		if(i > 0 && i < size)
		{
			downButtonTimeSign = teachMeButtonsTimeSign.elementAt(i);
			teachMeButtonsTimeSign.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			downButtonTimeSign.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
		else if(i == 0)
		{
			downButtonTimeSign = teachMeButtonsTimeSign.elementAt(teachMeButtonsTimeSign.size()-2);
			Button padding = teachMeButtonsTimeSign.elementAt(0);
			
			downButtonTimeSign.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			padding.startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
			teachMeButtonsTimeSign.elementAt(i+2).startAnimation(scaleFaceDownAnimation((int) eng.getTempoValue()));
		}
    }
	/**
	 * Scrolls so button i sits at the left edge, e.g. i=2 on a 1080 px screen scrolls to 720,
	 * which puts button i+1, the one scaleChord enlarges, in the middle third; this relies on zero
	 * margins and width/3 buttons.
	 */
	public void moveScrollView(int i)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int  screenWidth = displaymetrics.widthPixels;
		scrollPos = ((i*screenWidth)/3);
		horizontalScrollview.smoothScrollTo(scrollPos, 0);
	}
	
	public void moveScrollViewNotes(int i)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int  screenWidth = displaymetrics.widthPixels;
		scrollPosNotes = ((i*screenWidth)/3);
		horizontalScrollviewNotes.smoothScrollTo(scrollPosNotes, 0);
	}
	
	public void moveScrollViewTimeSign(int i)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int  screenWidth = displaymetrics.widthPixels;
		scrollPosTimeSign = ((i*screenWidth)/3);
		horizontalScrollviewTimeSign.smoothScrollTo(scrollPosTimeSign, 0);
	}
	
	/**
	 * Grows a view to 120% about its centre over 150 ms; fill-after keeps it enlarged until
	 * another animation replaces it.
	 */
	public Animation scaleFaceUpAnimation()
	{
		ScaleAnimation	scaleFace = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleFace.setDuration(150);
		scaleFace.setFillAfter(true);
		AccelerateInterpolator interpolator = new AccelerateInterpolator();
		scaleFace.setInterpolator(interpolator);
		return scaleFace;
	}
	
	/**
	 * Shrinks a view to 80% about its centre over 150 ms and keeps it there; every call gives the
	 * same animation, whatever tempo is passed.
	 */
	public Animation scaleFaceDownAnimation(int tempo)
	{
		ScaleAnimation	scaleFace = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleFace.setDuration(150);
		scaleFace.setFillAfter(true);
		AccelerateInterpolator interpolator = new AccelerateInterpolator();
		scaleFace.setInterpolator(interpolator);
		return scaleFace;
	}
	
	/**
	 * Asks for a tempo in a numeric dialog and applies it if isValid accepts it; while the strips
	 * are shown playback is stopped and restarted from the start at the new tempo.
	 */
	public void setTempo(View v) {
	    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View setTempo_View = li.inflate(R.layout.set_tempo, null);
	    AlertDialog.Builder setTempoDialogBuilder = new AlertDialog.Builder(this);
	    setTempoDialogBuilder.setView(setTempo_View);
	    final EditText setTempoUserInput = (EditText) setTempo_View.findViewById(R.id.setTempo_editText);
        setTempoUserInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    // set dialog message
	    setTempoDialogBuilder
		.setPositiveButton("OK",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	
	               
		    	    String strSetTempo = setTempoUserInput.getText().toString();
		    		if(isValid(strSetTempo)) {
		    			// Non-digits are stripped the same way isValid does, so the parsed value
		    			// is the one that passed the range check.
		    			int intSetTempo = Integer.parseInt(strSetTempo.replaceAll("[^\\d]", ""));
		    			// The tempo shown is whatever the engine returns, not the typed number.
		    			String rate = Integer.toString(eng.setTempo(intSetTempo));
		    	       TextView text = (TextView)findViewById(R.id.r_inttempotext);
		    	       StringBuffer rateText = new StringBuffer("Tempo: ");
		    	       rateText.append(" ");
		    	       rateText.append(rate);
		    	       rateText.append(" bpm");
		    	       text.setText(rateText);
		    	    //play back if pause off
		    	            if(!gridviewSeen) {
		    	            paused = false;
		    	            eng.stopPlayBack();
		    			    (new PlayTask(IntermediateModeActivity.this)).execute();
		    	            
		    	            //set play button value
		    	    	    Button playbtn = (Button)findViewById(R.id.play);
		    	    	    playbtn.setText("Pause");
		    	            }
		    			  }
		    }
		  })
		.setNegativeButton("Cancel",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
		    }
		  });

	   // create alert dialog
	    AlertDialog alertDialog = setTempoDialogBuilder.create();

	   // show it
	    alertDialog.show();
	
	}
		
	/**
	 * Opens the chooser in append mode and stops playback, so the next press of the play button
	 * starts a new PlayTask.
	 */
	public void onAdd(View v) {
		editRow = false;
		initiatePopupWindow();
		//set play button value
    	   Button playbtn = (Button)findViewById(R.id.play);
    	   playbtn.setText("Play");
		eng.stopPlayBack();
		paused = false;
	}
	
	/**
	 * Removes the last row and stops playback; with an empty grid only the stop and label reset
	 * take effect.
	 */
	public void onDelete(View v)
	{
		deleteLastRow(); 
		//set play button value
    	   Button playbtn = (Button)findViewById(R.id.play);
    	   playbtn.setText("Play");
		eng.stopPlayBack();
		paused = false;
	}

    // tempo input is valid when its digits form a number within 40..240
    public boolean isValid(String s) {
        // Empty input is rejected; digits are kept and parsed, e.g. "1,20" gives 120 and passes,
        // while "abc" parses "" and a digit run beyond int range both throw and return false.
        try {
                   boolean ret = false;
                   if(s.length() != 0) {
                           ret = true;
                           int i = Integer.parseInt(s.replaceAll("[^\\d]", ""));
                           if (i < 40 || i > 240)  //40 is min tempo and 240 is max tempo
                       	   ret = false;

                   }
                return ret;
        } catch (Exception e) { 
                return false;
        }
    }
    
    //back press  
    public void onBackPressed() { 
        // Two-stage back: from the strips it stops playback and returns to the grid; from the grid
        // it stops playback and finishes with RESULT_OK. The strips are marked dirty in both
        // cases.
        teachMeDirtyBit=true;
        if(!(gridviewSeen)){ 
            TextView playbtn = (TextView)findViewById(R.id.play);
            eng.stopPlayBack();
            paused = false;
            playbtn.setText("Play");
            loadGridview();
        } else { 
        //stop play back (if any)
        eng.stopPlayBack();
        paused = false;
        Intent intent = new Intent(); 
        // Set result and finish this Activity
        setResult(RESULT_OK, intent);
        finish(); 
        super.onPause();
        }	    
	}

	/**
	 * Forwards each played note index to all three strips, with the grid's chord count as the
	 * bound for the neighbour-shrinking branch.
	 */
	@Override
	public void notePlayed(int noteNum) {
        scaleChord(noteNum, getCurrentProgression().size());  
        scaleChordNotes(noteNum, getCurrentProgression().size());
        scaleChordTimeSign(noteNum,getCurrentProgression().size());
	}
    
	//menu block
	// Method to inflate the options menu when the user opens the menu for the first time
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Menu content comes from the chordgen_intermediate_menu resource; returning true shows
        // it.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.chordgen_intermediate_menu, menu);
        return true;
	}

	/**
	 * Runs each time the menu is about to show, so the beat icon always reflects the engine's
	 * current beat setting.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

	    // Menu Items
	    MenuItem menuItemLoadSequence = menu.findItem(R.id.loadsequence);  
	    MenuItem menuItemSaveSequence = menu.findItem(R.id.savesequence);
	    MenuItem menuItemBeatValue = menu.findItem(R.id.toggleBeat); 
	    
	    MenuItem menuItemHelp = menu.findItem(R.id.help);
	    
	    // Set Icons
	    menuItemHelp.setIcon(R.drawable.ic_menu_help);
	    
	    if (eng.getBeatEnabled()){
	    	menuItemBeatValue.setIcon(R.drawable.beaton);
	    }
	    else		
	    	menuItemBeatValue.setIcon(R.drawable.beatoff);
	    
	    return super.onPrepareOptionsMenu(menu);
	}
    
 // Reacting to menu item selection
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Load and save open dialogs, toggleBeat flips the engine's beat flag (its icon updates on
	    // the next prepare) and help opens the Help activity; anything else goes to the default
	    // handling.
	    boolean handled = false;
	    switch (item.getItemId()) {
	    
	    case R.id.loadsequence:
	    	loadProgression();
	    	handled = true;
	        break;			
	    case R.id.savesequence:
	    	saveProgression();
	    	handled = true;
	        break;
	    case R.id.toggleBeat:
	    	if (eng.getBeatEnabled()){
	    		 eng.setBeatEnabled(false);
	    	} else if (!eng.getBeatEnabled()){
	    		eng.setBeatEnabled(true);
	         }
	        handled = true;
	        break;
	    case R.id.help:
	    	startActivity(new Intent(this, Help.class));
	    	handled = true;
	      break;
	    default:
	      handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
    }
	
	/**
	 * Snapshots the chord column into the chords field, then asks for a name; Save hands the typed
	 * name, that snapshot and the current steps to the engine.
	 */
	private void saveProgression() {
		ListAdapter listAdapter = gridView.getAdapter();
        int numRows = listAdapter.getCount()/3;
        
        chords.clear();
        if(numRows>0) {
            for(int i = 0; i < listAdapter.getCount(); i=i+3) { 
                chords.add(((String)listAdapter.getItem(i+1)).trim());
            } 
        }
        
	    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View saveProg_View = li.inflate(R.layout.save_progression, null);
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setView(saveProg_View);
	    final EditText userInput = (EditText) saveProg_View.findViewById(R.id.saveProg_editText);
	    // set dialog message
	    alertDialogBuilder
		.setPositiveButton("Save",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	eng.save(getApplicationContext(), userInput.getText().toString(), chords, steps);
		    }
		  })
		.setNegativeButton("Cancel",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
		    }
		  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}
	
    /**
     * Stops playback, brings the grid back and lists the saved progression names; picking one only
     * hands the name to the engine, and refilling the grid is left to the load override.
     */
    private void loadProgression() {
        paused = false;
        eng.stopPlayBack();
        
        //set play button value
	    Button playbtn = (Button)findViewById(R.id.play);
	    playbtn.setText("Play");
      
	    loadGridview();
        List<String> list = eng.getSavedProgressionList(IntermediateModeActivity.this);
        final CharSequence[] cs = list.toArray(new String[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose your song:");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String p = cs[item].toString();
                eng.load(IntermediateModeActivity.this.getApplicationContext(), p);
            }
        }); 

        AlertDialog loadProg = builder.create();
        loadProg.show();
    } 

	/**
	 * Replaces the grid and steps with a loaded progression, e.g. two chords with steps "4/4" and
	 * "2/4" give cells "1", chord 1, "4/4", "2", chord 2, "2/4"; stepsIn must hold at least one
	 * entry per chord. The tempo label is refreshed from the engine afterwards.
	 */
	@Override
	public void load(Vector<String> sequence, Vector<String> stepsIn) {
        String[] newNotes = new String[sequence.size()*3];
        int serialNo = 1;
        int index = 0;
        steps.clear();

        for (String o : sequence) {
            newNotes[index++] = Integer.toString(serialNo);
            newNotes[index++] = o.trim();
            newNotes[index++] = stepsIn.elementAt(serialNo-1);
            steps.add(stepsIn.elementAt(serialNo-1));
            serialNo++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gridview_text, newNotes);
        gridView.setAdapter(adapter); 
	    gridView.invalidateViews();
	    Integer r = eng.getTempo();
	       TextView text = (TextView)findViewById(R.id.r_inttempotext);
	       StringBuffer rateText = new StringBuffer("Tempo: ");
	       rateText.append(" ");
	       rateText.append(r.toString());
	       rateText.append(" bpm");
	       text.setText(rateText);
	}
	//menu blocks end
	
	public void disableControlButtons() { 
	    // Called from PlayTask.onPreExecute so the tempo and play buttons cannot start another
	    // task while one is loading.
	    Button faster = (Button)findViewById(R.id.faster);
	    faster.setEnabled(false);  
	    Button slower = (Button)findViewById(R.id.slower);
	    slower.setEnabled(false);   
	    Button play = (Button)findViewById(R.id.play);
	    play.setEnabled(false);   
	}
	
	/**
	 * Called from onPostExecute and from the dialog's cancel listener, the two ways a PlayTask
	 * ends here.
	 */
	public void enableControlButtons() {
	    Button faster = (Button)findViewById(R.id.faster);
	    faster.setEnabled(true);  
	    Button slower = (Button)findViewById(R.id.slower);
	    slower.setEnabled(true);   
	    Button play = (Button)findViewById(R.id.play);
	    play.setEnabled(true);   
	}
}
