/*
 * Shows a full-screen incoming call over the lock screen, with the caller's name, number and
 * picture taken from the launching intent and the contacts provider. The user drags a handle,
 * built in code, toward a left or right target. onTouch arms the accept or reject flag during the
 * move and acts on it when the finger lifts, calling callStart or callHangup, which pass the call
 * to CallHandler. A background TickRunnable advances progress every 250 ms and posts it to
 * tickHandler on the UI thread, which flips animation frames and closes the screen at 90. The
 * shared isRun flag stops that loop.
 */
package com.norvolin.callscreen.Screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.CallHandler;
import com.norvolin.callscreen.view.MyPrefs;

public class Screen_41 extends Activity implements View.OnTouchListener ,View.OnClickListener{
	private RelativeLayout layoutIncoming;
	private ImageView handle,incoming_anim,caller_image;
	private ImageButton callEnd,callAccept,callDecline;
	private String number,name;
	private byte[] byteArray;
	private Chronometer chro_timer;
	private TextView text_name,text_number,text_incoming ;
	/**
	 * Ten animation frames. tickHandler picks one with progress % 10, so the sequence repeats
	 * every ten ticks, about 2.5 s.
	 */
	private int[] imageSetAnim = {R.drawable.android_42_00,R.drawable.android_42_01,R.drawable.android_42_02,R.drawable.android_42_03,R.drawable.android_42_04,
			R.drawable.android_42_05,R.drawable.android_42_06,R.drawable.android_42_07,R.drawable.android_42_08,R.drawable.android_42_09}; 
	private Bitmap bm ;
	/**
	 * _xDelta and _yDelta hold the finger-to-margin offset captured on ACTION_DOWN. midX is half
	 * the screen width and midY a quarter of its height; both are set in setHandler before any
	 * touch can arrive.
	 */
	private int  _xDelta , _yDelta,midX,midY;
	/**
	 * Set by ACTION_MOVE according to where the finger is, and read on ACTION_UP to decide whether
	 * to answer or hang up.
	 */
	private boolean accept,reject;
	ViewGroup _root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not stop onCreate, so it returns at once and sets nothing up.
		if (!CallReceiver.RECEIVERCALL || getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}

		setContentView(R.layout.incoming_call_android41);

		// Requires the intent to carry extras; with none, getString throws and onCreate fails.
		Bundle extras = getIntent().getExtras();
		name = "";
		number = extras.getString("number");
		byteArray = extras.getByteArray("picture");
		// If the contact query throws, for example on a null cursor, name stays the empty string
		// and the name field shows blank rather than the number.
		try {
			name = getContactName(this,number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These flags let the screen light up, stay on and show over the keyguard while the call
		// rings.
		Window wind = this.getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Order matters: setValues uses the views found by setViewById, and setHandler builds the
		// handle and targets that onTouch later changes.
		setViewById();
		setValues();
		setHandler();

		// Starts the animation and timeout loop, which runs until isRun becomes false.
		new Thread(new TickRunnable()).start();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later launch with Close=true, delivered to this running instance, ends the call
		// through the same path as the back key.
		if (intent.getBooleanExtra("Close", false)) {
			onBackPressed();
		}
	}

	/**
	 * Looks the number up in the contacts phone lookup. Returns the first match's display name, or
	 * the number itself when nothing matches.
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
	public void setHandler() {

		Point size = new Point();
		WindowManager w = getWindowManager();
		// Display.getSize exists from API 13; older devices fall back to the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(size);
			midX = size.x;
			midY = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			midX = d.getWidth();
			midY = d.getHeight();
		}
		// Example: on a 720x1280 display, midX becomes 360 and midY 320, so the handle sits
		// centred horizontally a quarter of the way down.
		midX = midX / 2;
		midY = midY / 4;
		_root = findViewById(R.id.incall_4_layoutGroup);

		bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_in_call_touch_handle_normal40);

		handle = new ImageView(this);
		handle.setImageBitmap(bm);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the handle bitmap on (midX, midY). With a 100 px wide bitmap and midX 360, the
		// left margin is 310.
		layoutParams.leftMargin = midX - (bm.getWidth()) / 2;
		layoutParams.topMargin = midY - (bm.getHeight()) / 2 - 9;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -250;
		handle.setLayoutParams(layoutParams);
		handle.setOnTouchListener(this);

		_root.addView(handle);

		callAccept  = new ImageButton(this);
		callAccept.setImageResource(R.drawable.ic_lockscreen_answer_normal_41);

		RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The accept target sits at the left edge and starts hidden; ACTION_DOWN shows it.
		layoutParam2.leftMargin = 0;
		layoutParam2.topMargin = midY -(bm.getHeight() / 2);
		layoutParam2.bottomMargin = -250;
		layoutParam2.rightMargin = -250;
		callAccept.setLayoutParams(layoutParam2);
		callAccept.setBackgroundResource(R.drawable.android_41_null);
		callAccept.setVisibility(View.GONE);

		_root.addView(callAccept);

		callDecline  = new ImageButton(this);
		callDecline.setImageResource(R.drawable.ic_lockscreen_decline_normal_41);

		RelativeLayout.LayoutParams layoutParam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The decline target is placed at screen width minus the bitmap width, against the right
		// edge, for example 720 - 100 = 620.
		layoutParam3.leftMargin = midX*2 -(bm.getWidth());
		layoutParam3.topMargin = midY -50;
		layoutParam3.bottomMargin = -250;
		layoutParam3.rightMargin = -250;
		callDecline.setLayoutParams(layoutParam3);
		callDecline.setBackgroundResource(R.drawable.android_41_null);
		callDecline.setVisibility(View.GONE);
		_root.addView(callDecline);
	}
	public void setViewById() {
		findViewById(R.id.incall_4_layoutIncoming).setVisibility(View.VISIBLE);
		text_name = findViewById(R.id.incall_4_name);
		text_number = findViewById(R.id.incall_4_number);
		text_incoming = findViewById(R.id.incall_4_header);
		caller_image = findViewById(R.id.incall_4_caller_image);
		chro_timer = findViewById(R.id.incall_4_timer);
		callEnd = findViewById(R.id.incall_4_end_call);
		incoming_anim = findViewById(R.id.incall_4_incoming_anim);
		layoutIncoming = findViewById(R.id.incall_4_layoutIncoming);
	}
	public void setValues() {
		text_name.setText(name);
		text_number.setText(number);
		try {
			// A missing picture makes byteArray.length throw, which skips both the image and the
			// first frame. The frame is still set later by tickHandler.
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			caller_image.setImageBitmap(bmp);
			incoming_anim.setBackgroundResource(imageSetAnim[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callEnd.setOnClickListener(this);
	}
	/**
	 * progress is advanced by the animation thread and read by tickHandler.
	 */
	private int progress = 0;
	private boolean isRun = true;
	// Cycles the incoming animation frames; closes the screen after 90 ticks
	@SuppressLint("HandlerLeak")
	Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries progress. At 250 ms per tick, 90 ticks is about 22.5 s with no
			// answer. Frame example: progress 23 shows imageSetAnim[3].
			if (msg.what < 90) {
				try {
					incoming_anim.setBackgroundResource(imageSetAnim[progress % 10]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Clearing isRun ends TickRunnable's loop before the activity finishes.
				isRun = false;
				finish();
			}
		}
	};

	private void callStart() {
		try {
			layoutIncoming.setVisibility(View.GONE);
			text_incoming.setVisibility(View.GONE);
			// The chronometer counts from the moment of answering, but it is only revealed 800 ms
			// later.
			chro_timer.setBase(SystemClock.elapsedRealtime());
			chro_timer.start();
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					chro_timer.setVisibility(View.VISIBLE);	
				}
			}, 800);
			
			// Credit is counted only while the receiver reports an active call. Example: if
			// addCredit brings the credit to 50, the check finds "50," in the list.
			if (CallReceiver.IS_CALL_ACTIVE) {
				final MyPrefs prefs = new MyPrefs(Screen_41.this);
				prefs.addCredit();
				// Start the notify service when the credit reaches one of these counts
				if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, ".contains(prefs.getCredit() + ",")) {
					startService(new Intent(Screen_41.this,	NotifyService.class));
				}
			}

			// The call itself is answered through CallHandler after the UI has been switched.
			CallHandler callHandler = new CallHandler();
			callHandler.ReceiveCallNow(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Stops the tick loop and clears the receiver's active-call flag before the ended display
		// and hang-up.
		isRun = false;
		CallReceiver.IS_CALL_ACTIVE =  false;
		callEnded();
	}
	public void callEnded() {
		// Shows the ended state in the header; callHangup then closes the activity 500 ms later.
		chro_timer.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setText("Call ended");
		text_incoming.setVisibility(View.VISIBLE);
		callHangup();
	}
	public void callHangup(){
		try {
			isRun = false;
			// finish is delayed 500 ms so the ended state stays visible, while the reject is
			// requested at once.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			},500);
			CallHandler callHandler = new CallHandler();
			callHandler.RejectCallNow(getApplicationContext());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void log(String msg) {
		Log.d("in call main", msg);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// Masking with ACTION_MASK strips the pointer index, so secondary-finger events fall into
		// the POINTER cases, which are ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			((ImageView)view).setImageResource(R.drawable.ic_lockscreen_handle_pressed41);
			callAccept.setVisibility(View.VISIBLE);
			callDecline.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The offset between the finger and the handle's margins keeps the handle from jumping
			// to the finger once it moves.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			break;
		case MotionEvent.ACTION_UP:
			// Acts on the flags set by the last ACTION_MOVE. Whatever the result, the handle then
			// returns to its start point and the targets are hidden.
			if(accept){
				callStart();
				isRun = false;
			}
			if(reject){
				callHangup();
			}
			callAccept.setVisibility(View.INVISIBLE);
			callAccept.setBackgroundResource(0);
			callDecline.setVisibility(View.INVISIBLE);
			callDecline.setBackgroundResource(0);
			((ImageView)view).setImageResource(R.drawable.ic_in_call_touch_handle_normal40);
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParam.leftMargin = midX - (bm.getWidth()) / 2;
			layoutParam.topMargin = midY - (bm.getHeight()) / 2;
			layoutParam.bottomMargin = -250;
			layoutParam.rightMargin = -250;
			view.setLayoutParams(layoutParam);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// bm.getHeight() sets the width of each edge zone. With a 720 px screen and a 100 px
			// handle, X below 100 arms accept and X above 620 arms reject.
			if (X < bm.getHeight()) {
				accept =true;
				callAccept.setBackgroundResource(R.drawable.android_41_answer);
				callAccept.setImageResource(R.drawable.ic_lockscreen_answer_activated_41);
			} else {
				accept = false;
				callAccept.setBackgroundResource(R.drawable.android_41_null);
				callAccept.setImageResource(R.drawable.ic_lockscreen_answer_normal_41);
			}
			if (X > midX*2 - bm.getHeight()) {
				reject = true;
				callDecline.setBackgroundResource(R.drawable.android_41_deline);
				callDecline.setImageResource(R.drawable.ic_lockscreen_decline_activated_41);
			} else {
				reject = false;
				callDecline.setBackgroundResource(R.drawable.android_41_null);
				callDecline.setImageResource(R.drawable.ic_lockscreen_decline_normal_41);
			}
			// The handle is hidden while the finger is inside either zone, so the lit target shows
			// alone.
			if (X > bm.getHeight() && X < midX*2-bm.getHeight()) {
				view.setVisibility(View.VISIBLE);
			}else {
				view.setVisibility(View.INVISIBLE);
			}
			Log.d("Tag","move "+X+_xDelta);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Moves the handle with the finger by subtracting the offset stored on ACTION_DOWN.
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		layoutIncoming.invalidate();
		// Returning true consumes the event, so later MOVE and UP events keep coming to this
		// listener.
		return true;
	}
	@Override
	public void onClick(View v) {
		// setValues registers only the end-call button with this listener.
		if(v == callEnd)
			callEnded();
	}

	/**
	 * Every 250 ms the loop advances progress and posts it. An interrupted sleep still posts, with
	 * progress unchanged.
	 */
	class TickRunnable implements Runnable {

		@Override
		public void run() {

			while (isRun) {
				try {
					Thread.sleep(250);
					progress = progress + 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tickHandler.sendEmptyMessage(progress);

			}
		}
	}
}
