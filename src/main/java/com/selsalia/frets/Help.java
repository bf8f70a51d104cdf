package com.selsalia.frets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**Creates the Help activity, which contains information about
 * the different modes and progressions available
 *
 */
public class Help extends MainActivity {
	/**
	 * This runs all of MainActivity's setup first, including wheels and engine listener, then
	 * replaces its layout with the help layout.
	 */
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        if (ChordgenHomeActivity.isPro == true) {
        	findViewById(R.id.helpAdView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        // Finishing on pause means leaving Help in any way ends it with RESULT_OK.
        Intent intent=new Intent();
        setResult(RESULT_OK,intent);
        finish();
        super.onPause();
    }

}
