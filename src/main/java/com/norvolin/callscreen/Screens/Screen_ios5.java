/*
 * Shows an incoming call over the lock screen with the caller's name, number and picture, answered
 * by dragging a slider to the right. The slider's touch listener, set in setValues, moves the
 * slider horizontally and arms the accept flag past a limit. On release it calls callAccept, which
 * swaps to the in-call layout, starts the timer and passes the answer to CallHandler. Tapping the
 * in-call layout, pressing back or sending a Close intent runs hangUp, which shows the ended text,
 * rejects through CallHandler and finishes after one second. Nothing in this class closes the
 * screen on a timer.
 */
package com.norvolin.callscreen.Screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.CallHandler;
import com.norvolin.callscreen.view.MyPrefs;

public class Screen_ios5 extends Activity{
	private RelativeLayout layoutIncoming,layoutOutgoing;
	private ImageView slider,caller_image;
	private String number,name;
	private byte[] byteArray;
	private TextView text_name,text_number,text_slider;
	private LinearLayout layoutOutgoingDialog;
	private Chronometer chro_timer;
	/**
	 * _xDelta is the finger-to-margin offset captured on ACTION_DOWN. Measuredwidth is the screen
	 * width in pixels, set in setViewById and used for the slider limit.
	 */
	private int _xDelta,Measuredwidth;
	/**
	 * Set on each ACTION_MOVE and read on ACTION_UP.
	 */
	private boolean accept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() here does not stop onCreate, so it returns at once.
		if (!CallReceiver.RECEIVERCALL || getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}
		setContentView(R.layout.incoming_call_iphone5);

		// Requires extras on the intent; without them getString throws.
		Bundle extras = getIntent().getExtras();
		name = "";
		number = extras.getString("number");
		byteArray = extras.getByteArray("picture");
		// A failed lookup leaves name empty, so the name field shows blank.
		try {
			name = getContactName(this,number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Window wind = this.getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// setViewById must run first, because setValues writes to those views and the slider
		// listener reads Measuredwidth.
		setViewById();
		setValues();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Close=true on a new intent ends the call the same way as the back key.
		if (intent.getBooleanExtra("Close", false)) {
			onBackPressed();
		}
	}

	/**
	 * Returns the first contact match's display name, or the number when no contact matches. A
	 * null cursor throws, and onCreate catches it.
	 */
	private String getContactName(Context context, String phoneNumber) throws Exception {
		String []fieldList={ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID};
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
		Cursor cursor =context.getContentResolver().query(lookupUri,fieldList,null,null, null);

		try {
			return cursor.moveToFirst()?cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)):phoneNumber;
		} finally {
			cursor.close();
		}
	}
	@SuppressLint("NewApi")
	private void setViewById(){
		try {
			text_name = findViewById(R.id.incall_ios_name);
			text_number = findViewById(R.id.incall_ios_number);
			text_slider = findViewById(R.id.incall_ios_slide_text);
			caller_image = findViewById(R.id.incall_ios_image);
			slider = findViewById(R.id.incall_ios_slider);
			layoutIncoming = findViewById(R.id.incall_ios_slider_layout);
			layoutOutgoing = findViewById(R.id.incall_ios_slider_outgoing);
			layoutOutgoingDialog = findViewById(R.id.incall_ios_outgoing_dialod);
			chro_timer = findViewById(R.id.incall_ios_timer);
			Point size = new Point();
			WindowManager w = getWindowManager();
			// getSize is available from API 13; older versions use the deprecated getWidth. If
			// anything in this block throws, Measuredwidth stays 0.
			if (Build.VERSION.SDK_INT >= 13) {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			} else {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Tag","slider "+Measuredwidth);
	}
	private void callAccept() {
		try {
			layoutIncoming.setVisibility(View.GONE);
			layoutOutgoing.setVisibility(View.VISIBLE);
			chro_timer.setBase(SystemClock.elapsedRealtime());
			chro_timer.start();
			// After 500 ms the number is replaced by the running timer and the in-call dialog is
			// shown.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					chro_timer.setVisibility(View.VISIBLE);	
					text_number.setVisibility(View.GONE);
					layoutOutgoingDialog.setVisibility(View.VISIBLE);
				}
			}, 500);
			
			// Example: a credit of 150 after addCredit matches "150," in the list and starts
			// NotifyService.
			if (CallReceiver.IS_CALL_ACTIVE) {
				final MyPrefs prefs = new MyPrefs(Screen_ios5.this);
				prefs.addCredit();
				// Start the notify service when the credit reaches one of these counts
				if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, ".contains(prefs.getCredit() + ",")) {
					startService(new Intent(Screen_ios5.this,	NotifyService.class));
				}
			}
			// From here on, a tap on the in-call layout hangs up.
			layoutOutgoing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hangUp();
				}
			});

			CallHandler callHandler = new CallHandler();
			callHandler.ReceiveCallNow(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Clears the active-call flag before hanging up.
		CallReceiver.IS_CALL_ACTIVE =false;
		hangUp();
	}
	private void hangUp() {
		try {
			// The number field is reused for the ended message, and finish waits 1000 ms so it
			// stays readable. The reject is requested immediately.
			chro_timer.stop();
			text_number.setText("Call ended..");
			text_number.setVisibility(View.VISIBLE);
			chro_timer.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			},1000);
			CallHandler callHandler = new CallHandler();
			callHandler.RejectCallNow(getApplicationContext());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setValues() {
		text_name.setText(name);
		text_number.setText(number);
		try {
			// With no picture extra, byteArray.length throws and the image keeps its layout
			// settings. Otherwise it is shown at 175 by 175 pixels.
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			caller_image.setImageBitmap(bmp);
			caller_image.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params=caller_image.getLayoutParams();
			params.height=175;
			params.width=175;
			caller_image.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		slider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Hides the hint text while dragging and records the finger offset so the
					// slider does not jump.
					text_slider.setVisibility(View.INVISIBLE);
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					_xDelta = X-lParams.leftMargin;
					break;
				case MotionEvent.ACTION_UP:
					// Acts on the flag from the last move. Afterwards the slider snaps back to the
					// left edge in every case.
					if(accept){
						Log.d("Tag","accpet "+accept);
						text_number.setText("connecting..");
						callAccept();
					}
					text_slider.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view.getLayoutParams();
					layoutParam.leftMargin = 0;
					// The same top margin, minus half the view height less one, is set here and on
					// each move, so only the horizontal position changes.
					layoutParam.topMargin = -(view.getHeight() / 2) - 1;
					layoutParam.rightMargin = -250;
					layoutParam.bottomMargin = -250;
					view.setLayoutParams(layoutParam);
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("Tag","move "+X+" "+(X-_xDelta)+" "+Measuredwidth);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					// Clamps left drags at 0. Example: a width of 720 gives a cap of 720 - 240 =
					// 480. A drag to 600 is held at 480 with accept true, while exactly 480 leaves
					// accept false because the test is strict.
					int moveX = ((X - _xDelta) < 0) ? 0  :X - _xDelta;
					// Slider is accepted once dragged past two thirds of the screen width
					if (moveX > Measuredwidth - (Measuredwidth / 3)) {
						moveX = Measuredwidth - (Measuredwidth / 3); 
						accept = true;
					} else {
						accept = false;
					}
					layoutParams.leftMargin = moveX;
					layoutParams.topMargin = -(view.getHeight() / 2) - 1;
					layoutParams.rightMargin = -250;
					layoutParams.bottomMargin = -250;
					view.setLayoutParams(layoutParams);
					break;
				}
				layoutIncoming.invalidate();
				// Returning true keeps the MOVE and UP events coming to this listener.
				return true;
			}
		});
	}
}
