/*
 * Shows a fixed incoming-call layout and reads no extras, sets no listeners and adds no window
 * flags.
 */
package com.norvolin.callscreen.Screens;

import android.app.Activity;
import android.os.Bundle;

import com.norvolin.callscreen.R;

public class Screen_sony extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  setContentView(R.layout.incoming_call_sony); 
		
	}

}
