/*
 * Shows a full-screen incoming-call screen that appears over the lock screen and turns the display
 * on, filled from the launching intent's "number" and "picture" extras and a contact-name lookup.
 * onCreate must call setViewById before setValues, because setValues uses the views that
 * setViewById binds. Accept starts a call timer, may raise a stored credit count and calls
 * CallHandler. Reject, back and a "Close" intent all end in callReject, which shows an end message
 * and finishes a second later.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.CallHandler;
import com.norvolin.callscreen.view.MyPrefs;

public class Screen_ios7 extends Activity {

	private TextView text_name, text_number;
	private ImageView caller_image;

	private LinearLayout layoutAccept;

	private LinearLayout layoutReject;
	private Chronometer chro_timer;

	private String number;
	private String name;
	/**
	 * Raw encoded image bytes from the "picture" extra. If they are null, reading their length in
	 * setValues throws; the catch handles it and the image view keeps its layout state.
	 */
	private byte[] byteArray;

	/**
	 * Display width in pixels, used only in the log line of setViewById; it stays 0 if the lookup
	 * throws.
	 */
	private int Measuredwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen closes unless CallReceiver flags a call or when the intent asks to "Close";
		// finish() only schedules closing, so onCreate returns at once.
		if (!CallReceiver.RECEIVERCALL
				|| getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}

		setContentView(R.layout.incoming_call_iphone7);

		Bundle extras = getIntent().getExtras();
		// Set before the lookup so that if the lookup throws, the name is empty rather than null,
		// because the assignment never runs.
		name = "";
		number = extras.getString("number");
		byteArray = extras.getByteArray("picture");
		try {
			name = getContactName(Screen_ios7.this, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window wind = getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setViewById();
		setValues();

	}

	/**
	 * Runs when the activity is already open and receives a new intent; a true "Close" extra ends
	 * the call through onBackPressed, which also clears the active-call flag.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("Close", false))
			onBackPressed();
	}

	/**
	 * Looks the number up in the contacts PhoneLookup table and returns the first match's display
	 * name. If no contact matches, it returns the number itself. The cursor is closed in finally
	 * on both paths.
	 */
	private String getContactName(Context context, String phoneNumber)
			throws Exception {
		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };

		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				return cursor.getString(columnIndex);
			} else {
				return phoneNumber;
			}
		} finally {
			cursor.close();
		}

	}

	@SuppressLint("NewApi")
	private void setViewById() {
		try {
			text_name = findViewById(R.id.incall_ios_name);
			text_number = findViewById(R.id.incall_ios_number);
			caller_image = findViewById(R.id.incall_ios_image);
			layoutAccept = findViewById(R.id.incall_ios_accept);
			layoutReject = findViewById(R.id.incall_ios_reject);
			chro_timer = findViewById(R.id.incall_ios_timer);

			Point size = new Point();
			WindowManager w = getWindowManager();

			// getSize needs API 13 or later; older devices fall back to Display.getWidth(). The
			// width is only logged here.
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
		Log.d("Tag", "slider " + Measuredwidth);
	}

	private void setValues() {
		text_name.setText(name);
		text_number.setText(number);
		try {
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);
			caller_image.setImageBitmap(bmp);
			caller_image.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = caller_image.getLayoutParams();
			// Layout params are in pixels, so the picture is 175 by 175 pixels whatever the screen
			// density.
			params.height = 175;
			params.width = 175;
			caller_image.setLayoutParams(params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		layoutAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callAccept();

			}
		});
		layoutReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callReject();

			}
		});

	}

	private void callAccept() {

		try {
			// Setting the base to now makes the chronometer count from 0:00; the timer view
			// appears 500 ms after the accept control is hidden.
			chro_timer.setBase(SystemClock.elapsedRealtime());
			chro_timer.start();
			layoutAccept.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					chro_timer.setVisibility(View.VISIBLE);
				}
			}, 500);

			// Previews started from MainActivity clear this flag first, so accepting a preview
			// adds no credit.
			if (CallReceiver.IS_CALL_ACTIVE) {

				MyPrefs prefs = new MyPrefs(this);

				prefs.addCredit();
				// Appending a comma and searching the fixed list gives, for example, a credit of
				// 50 → "50,", which matches and starts NotifyService, while 51 → "51," does not
				// match.
				if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, "
						.contains(prefs.getCredit() + ","))
					startService(new Intent(this, NotifyService.class));

			}

			CallHandler callHandler = new CallHandler();
			callHandler.ReceiveCallNow(getApplicationContext());

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Cleared before rejecting, so a back press or a Close intent also marks the call
		// inactive.
		CallReceiver.IS_CALL_ACTIVE = false;
		callReject();
	}

	/**
	 * The 1000 ms delay keeps "Call ended.." visible before finishing, while the CallHandler
	 * reject runs at once, not after the delay.
	 */
	private void callReject() {
		try {
			chro_timer.stop();
			text_number.setText("Call ended..");
			text_number.setVisibility(View.VISIBLE);
			chro_timer.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);

			CallHandler callHandler = new CallHandler();
			callHandler.RejectCallNow(getApplicationContext());

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
