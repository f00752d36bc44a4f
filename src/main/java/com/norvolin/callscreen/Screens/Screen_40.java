/*
 * Shows an incoming-call screen above the lock screen, filled from the launching intent's number
 * and picture plus a contact-name lookup. The user answers or rejects by dragging a handle to the
 * left or right edge. A background thread ticks every 250 ms; tickHandler uses each tick to cycle
 * a five-frame animation and closes the screen once the count reaches 90. Answering hides the
 * incoming layout, starts the call timer and calls CallHandler.ReceiveCallNow. Rejecting, pressing
 * back or tapping the end button calls RejectCallNow and finishes 500 ms later. isRun is shared
 * with the tick thread and ends its loop.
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

/*
 * For 4.0 Android
 * Call handle accept(left) and reject(right) 
 * 
 */
public class Screen_40 extends Activity implements View.OnTouchListener, View.OnClickListener {

	// for incoming call
	private TextView text_name, text_number, text_incoming;
	private ImageView incoming_anim, caller_image, handle;
	private Chronometer chro_timer;
	private ImageButton callEnd;
	private RelativeLayout layoutIncoming;
	/**
	 * Animation frames, cycled by tickHandler with progress % 5.
	 */
	private int[] imageSetAnim1 = { R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5 };

	private String name, number;
	private byte[] byteArray;
	/**
	 * Tick count, written by the tick thread and read by tickHandler on the main thread.
	 */
	private int progress = 0;
	private boolean isRun = true;

	// For call handler
	private ImageButton callAccept, callDecline;
	private Bitmap bm;
	/**
	 * Offset between the touch point and the handle's margins, captured on ACTION_DOWN so the
	 * handle keeps its place under the finger while dragging.
	 */
	private int _xDelta, _yDelta;
	/**
	 * After setHandler, midX is half the screen width and midY a quarter of the screen height,
	 * e.g. 720x1280 gives midX 360 and midY 320.
	 */
	private int midY, midX;
	/**
	 * Set on each ACTION_MOVE from the finger position and acted on at ACTION_UP.
	 */
	private boolean accept, reject;
	ViewGroup _root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Closes at once when the receiver flag is off or the intent asks to close; the return
		// skips all setup.
		if (!CallReceiver.RECEIVERCALL || getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}
		setContentView(R.layout.incoming_call_android40);

		// get values from Receiver
		Bundle extras = getIntent().getExtras();
		// Name starts empty, so a failed lookup leaves the name text blank.
		name = "";
		number = extras.getString("number");
		byteArray = extras.getByteArray("picture");

		try {
			// Any failure in the lookup is caught here and the screen still opens.
			name = getContactName(this, number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Window wind = this.getWindow();
		// These flags let the window appear over the keyguard, wake the display and keep it on.
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Views must be found before setValues writes to them, and the tick thread starts last so
		// tickHandler always has incoming_anim.
		setViewById();
		setValues();
		setHandler();
		// for incomming call animation
		new Thread(new TickRunnable()).start();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later intent carrying Close ends the call the same way as pressing back.
		if (intent.getBooleanExtra("Close", false)) {
			onBackPressed();
		}
	}

	private String getContactName(Context context, String number) throws Exception
	{
		String name = "";
		String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
		// The number is URI-encoded into a phone lookup; the first matching row's display name is
		// used, otherwise the number itself.
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} else {
			name = number;
		}   
		cursor.close();
		return name;
	}

	/*
	 * For Call Handler process
	 */
	@SuppressLint("NewApi")
	public void setHandler() {
		// set Display
		Point size = new Point();
		WindowManager w = getWindowManager();
		// API 13 and later use getSize; older versions read width and height from the Display
		// directly.
		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(size);
			midX = size.x;
			midY = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			midX = d.getWidth();
			midY = d.getHeight();
		}

		// For calculate
		midX /= 2;
		// Centres the handle horizontally and places it at a quarter of the screen height.
		midY /= 4;

		// set Layout
		_root = findViewById(R.id.incall_4_layoutGroup);

		// icon move arrow
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_in_call_touch_handle_normal40);
		handle = new ImageView(this);
		handle.setImageBitmap(bm);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// E.g. midX 360 and a 100 px wide bitmap give leftMargin 310, centring the handle.
		layoutParams.leftMargin = midX - bm.getWidth() / 2;
		layoutParams.topMargin = midY - bm.getHeight() / 2 - 9;
		// The same negative right and bottom margins are reapplied on every reposition in onTouch.
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -250;
		handle.setLayoutParams(layoutParams);
		handle.setOnTouchListener(this);
		_root.addView(handle);

		// icon accept call
		callAccept = new ImageButton(this);
		callAccept.setImageResource(R.drawable.ic_lockscreen_answer_normal40);
		RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Accept button sits at the left edge, on the handle's row.
		layoutParam2.leftMargin = 0;
		layoutParam2.topMargin = midY - bm.getHeight() / 2;
		layoutParam2.bottomMargin = -250;
		layoutParam2.rightMargin = -250;
		callAccept.setLayoutParams(layoutParam2);
		callAccept.setBackgroundResource(0);
		// Both buttons stay hidden until the handle is pressed.
		callAccept.setVisibility(View.GONE);
		_root.addView(callAccept);

		// icon reject call
		callDecline = new ImageButton(this);
		callDecline.setImageResource(R.drawable.ic_lockscreen_decline_normal40);

		RelativeLayout.LayoutParams layoutParam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Decline button sits at the right edge: screen width minus bitmap width, e.g. 720 - 100 =
		// 620.
		layoutParam3.leftMargin = (midX * 2) - bm.getWidth();
		layoutParam3.topMargin = midY - 50;
		layoutParam3.bottomMargin = -250;
		layoutParam3.rightMargin = -250;
		callDecline.setLayoutParams(layoutParam3);
		callDecline.setBackgroundResource(0);
		callDecline.setVisibility(View.GONE);
		_root.addView(callDecline);
	}

	public void setViewById() {

		findViewById(R.id.incall_4_layoutIncoming).setVisibility(View.VISIBLE);

		// for incoming call
		text_name = findViewById(R.id.incall_4_name);
		text_number = findViewById(R.id.incall_4_number);
		text_incoming = findViewById(R.id.incall_4_header);
		caller_image = findViewById(R.id.incall_4_caller_image);
		chro_timer = findViewById(R.id.incall_4_timer);
		incoming_anim = findViewById(R.id.incall_4_incoming_anim);
		callEnd = findViewById(R.id.incall_4_end_call);
		layoutIncoming = findViewById(R.id.incall_4_layoutIncoming);

	}

	public void setValues() {
		// for incoming call
		text_name.setText(name);
		text_number.setText(number);

		try {
			// A failure here, such as absent picture bytes, also skips setting the first animation
			// frame.
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			caller_image.setImageBitmap(bmp);
			incoming_anim.setBackgroundResource(imageSetAnim1[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callEnd.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the progress value sent; below 90 the current progress picks the
			// frame, e.g. progress 7 shows index 2 (a3). At 90, about 22.5 s, the loop stops and
			// the screen closes.
			if (msg.what < 90) {
				try {// incoming call animation
					incoming_anim.setBackgroundResource(imageSetAnim1[progress % 5]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isRun = false;
				finish();
			}
		}
	};

	// On call Accepted, do this!!!
	private void callStart() {
		try {
			layoutIncoming.setVisibility(View.GONE);
			text_incoming.setVisibility(View.GONE);
			// Start call timer in Call Duration
			chro_timer.setBase(SystemClock.elapsedRealtime());
			chro_timer.start();
			// Timer is revealed 800 ms after answering, on the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chro_timer.setVisibility(View.VISIBLE);
				}
			}, 800);

			// Inform service
			if (CallReceiver.IS_CALL_ACTIVE) {
				MyPrefs prefs = new MyPrefs(this);
				prefs.addCredit();
				// The service starts when the credit count followed by a comma occurs in this
				// list, e.g. 50 yields "50," and matches.
				if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, ".contains(prefs.getCredit() + ",")) {
					startService(new Intent(this, NotifyService.class));
				}
			}

			// Actual receive call
			CallHandler callHandler = new CallHandler();
			callHandler.ReceiveCallNow(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class TickRunnable implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				try {
					// Each pass waits 250 ms and then posts one tick to tickHandler. The loop
					// ends once isRun is cleared by answering, hanging up or the 90-tick timeout.
					Thread.sleep(250);
					progress = progress + 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// sendEmptyMessage puts progress into msg.what for tickHandler.
				tickHandler.sendEmptyMessage(progress);
			}
		}
	}

	@Override
	public void onBackPressed() {
		isRun = false;
		// Clearing IS_CALL_ACTIVE keeps a later callStart from counting credit.
		CallReceiver.IS_CALL_ACTIVE = false;
		callEnded();
	}

	// On call Rejected, do this!!!
	public void callEnded() {
		// Timer and status turn the same colour and "Call ended" is shown before hangup.
		chro_timer.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setText("Call ended");
		text_incoming.setVisibility(View.VISIBLE);
		callHangup();

	}

	// Actual rejection procedure done here
	public void callHangup() {
		try {
			isRun = false;
			// Finishing waits 500 ms so the ended state is visible, while the rejection below runs
			// immediately.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);

			CallHandler callHandler = new CallHandler();
			callHandler.RejectCallNow(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void log(String msg) {
		Log.d("in call main", msg);
	}

	/*
	 * For Call Handler process
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates, so the edge zones below are measured against full screen width.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) view).setImageResource(R.drawable.ic_lockscreen_handle_pressed40);
			callAccept.setVisibility(View.VISIBLE);
			callDecline.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Offset from the finger to the handle's current margins.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			break;

		case MotionEvent.ACTION_UP:
			// Acts on the flags left by the last ACTION_MOVE, then hides both buttons and
			// recentres the handle (without the -9 used at creation).
			if (accept) {
				callStart();
				isRun = false;
			}
			if (reject) {
				callHangup();
			}
			callAccept.setVisibility(View.INVISIBLE);
			callAccept.setBackgroundResource(0);
			callDecline.setVisibility(View.INVISIBLE);
			callDecline.setBackgroundResource(0);
			((ImageView) view).setImageResource(R.drawable.ic_in_call_touch_handle_normal40);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.leftMargin = midX - bm.getWidth() / 2;
			layoutParams.topMargin = midY - bm.getHeight() / 2;
			layoutParams.bottomMargin = -250;
			layoutParams.rightMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_MOVE:
			// Accept zone: finger within bitmap-height pixels of the left edge, e.g. X < 100.
			if (X < bm.getHeight()) {
				accept = true;
				callAccept.setBackgroundResource(R.drawable.ic_lockscreen_handle_pressed40);
			} else {
				accept = false;
				callAccept.setBackgroundResource(R.drawable.android_41_null);
				callAccept.setImageResource(R.drawable.ic_lockscreen_answer_normal40);
			}
			// Reject zone: finger within bitmap-height pixels of the right edge, e.g. X > 620 on a
			// 720 px screen.
			if (X > ((midX * 2) - bm.getHeight())) {
				reject = true;
				callDecline.setBackgroundResource(R.drawable.ic_lockscreen_handle_pressed40);
			} else {
				reject = false;
				callDecline.setBackgroundResource(R.drawable.android_41_null);
				callDecline.setImageResource(R.drawable.ic_lockscreen_decline_normal40);
			}
			// The handle is hidden while the finger is inside either zone.
			if (X > bm.getHeight() && X < ((midX * 2) - bm.getHeight())) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}

			Log.d("Tag", "move " + X + _xDelta);
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Handle follows the finger, keeping the offset taken on ACTION_DOWN.
			layoutParams1.leftMargin = X - _xDelta;
			layoutParams1.topMargin = Y - _yDelta;
			layoutParams1.rightMargin = -250;
			layoutParams1.bottomMargin = -250;
			view.setLayoutParams(layoutParams1);
			break;
		}
		layoutIncoming.invalidate();
		// Consuming every event keeps MOVE and UP events coming to this listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		// The end button takes the same path as a reject.
		if (v == callEnd) {
			callEnded();
		}

	}

}
