/*
 * Shows a full-screen incoming call view that can appear over the lock screen, with the caller's
 * contact name and photo looked up by number. onCreate reads the "number" and "api" extras, binds
 * the views, fills them, then setSliderTabResources picks drawables for the "api" value and
 * installs the slide listener. Sliding to handle 1 calls CallHandler.ReceiveCallNow, starts the
 * chronometer and may start NotifyService when a credit count reaches listed values. Handle 2, the
 * back key or a "Close" intent calls RejectCallNow and closes the screen after 500 ms. The static
 * CallReceiver flags decide whether the screen opens and whether credit is counted.
 */
package com.norvolin.callscreen.Screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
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
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.CallHandler;
import com.norvolin.callscreen.view.MyPrefs;
import com.norvolin.callscreen.view.SlidingTab;

import java.io.InputStream;

public class Screen_2_2 extends Activity {

	public static String Number;
	public static String Name;
	private TextView text_name, text_number, text_incoming, text_options;
	private Chronometer chro_timer;
	private Button handle;
	private SlidingTab slider;
	private FrameLayout main_frame;
	private ImageView caller_image;
	private String number;
	private String name;
	/**
	 * Display width in pixels, used to size the caller photo.
	 */
	private int Measuredwidth;
	private String screen;
	/**
	 * Drawable ids chosen by setSliderTabResources; if "api" matches none of the four values they
	 * stay 0, and setBackgroundResource(0) removes the background.
	 */
	private int bg_in_call_normal, bg_in_call_connect, bg_in_call_disconnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() only schedules closing, so onCreate returns at once and reads no extras.
		if (!CallReceiver.RECEIVERCALL || getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}

		// Views must exist before setViewById, setValues and setSliderTabResources use them.
		setContentView(R.layout.incoming_call_android22);

		Bundle extras = getIntent().getExtras();
		// Starts empty so that if the contact lookup throws, the name field shows an empty string.
		name = "";
		number = extras.getString("number");

		try {

			// Falls back to the number itself when no contact matches.
			name = getContactName(Screen_2_2.this, number);
			Log.d("tag", "name ----------------- " + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		screen = extras.getString("api").toString();
		final Window wind = getWindow();
		// These flags let the window show over the keyguard, wake the display and keep it on while
		// the call screen is open.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Order matters: the fields must be bound before setValues and the slider setup touch
		// them.
		setViewById();
		setValues();
		setSliderTabResources(screen);
	}

	/**
	 * Resolves the number to a contact id through PhoneLookup, then opens that contact's photo
	 * stream; it returns null when there is no match or no photo, and the caller must close the
	 * stream.
	 */
	private InputStream getContactPhoto(Context context, String number) {
		InputStream inputStream = null;
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, };

		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
		if (cursor.moveToFirst()) {
			String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
			inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

		}
		cursor.close();

		return inputStream;
	}

	/**
	 * Returns the display name of the first matching contact, or the number unchanged if none
	 * match; the finally block closes the cursor on both returns.
	 */
	private String getContactName(Context context, String phoneNumber) throws Exception {

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, };

		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

		try {
			if (cursor.moveToFirst()) {

				return (cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
			} else
				return phoneNumber;
		} finally {
			cursor.close();
		}
	}

	public void setViewById() {
		LinearLayout outgoingLL = findViewById(R.id.incall_2_layout_outgoingbutton);
		// The outgoing button row stays hidden until a slide triggers.
		outgoingLL.setVisibility(View.GONE);
		slider = findViewById(R.id.call_slider);
		main_frame = findViewById(R.id.call_main_bg);
		text_name = findViewById(R.id.incall_2_name);
		text_number = findViewById(R.id.incall_2_number);
		text_incoming = findViewById(R.id.incall_2_header);
		text_options = findViewById(R.id.incall_2_options);
		caller_image = findViewById(R.id.incall_2_caller_image);
		chro_timer = findViewById(R.id.incall_2_timer);
		handle = findViewById(R.id.incall_2_handle);

	}

	@SuppressLint("NewApi")
	public void setValues() {
		text_name.setText(name);
		text_number.setText(number);

		try {
			InputStream photo = getContactPhoto(Screen_2_2.this, number);
			Bitmap bmp = BitmapFactory.decodeStream(photo);
			if (photo != null)
				photo.close();
			// A null bitmap leaves the layout's default image in place.
			if (bmp != null) {
				caller_image.setImageBitmap(bmp);
			}

			Display d;
			Point size = new Point();
			WindowManager w = getWindowManager();

			// Display.getSize exists from API 13; older systems use the deprecated getWidth.
			if (Build.VERSION.SDK_INT >= 13) {

				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;

			} else {
				d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}

			Log.d("Tag", "screen " + Measuredwidth);

			// Square side is two fifths of the width with integer division: 1080 gives 1080 / 5 =
			// 216, then 432; 1082 also gives 432.
			caller_image.getLayoutParams().height = (Measuredwidth / 5) * 2;
			caller_image.getLayoutParams().width = (Measuredwidth / 5) * 2;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void setSliderTabResources(String screen) {
		// "2_4" and "2_5" are identical: one background for all three call states plus a restyled
		// handle.
		if (screen.equals("2_2")) {
			bg_in_call_connect = R.drawable.bg_in_call_gradient_connected;
			bg_in_call_disconnect = R.drawable.bg_in_call_gradient_ended;
			bg_in_call_normal = R.drawable.bg_in_call_gradient_unidentified;
			slider.setLeftTabResources(R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_green,
					R.drawable.jog_tab_bar_left_generic, R.drawable.jog_tab_left_generic);
			slider.setRightTabResources(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red,
					R.drawable.jog_tab_bar_right_generic, R.drawable.jog_tab_right_generic);
		} else if (screen.equals("2_3")) {
			bg_in_call_connect = R.drawable.bg_in_call_gradient_connected23;
			bg_in_call_disconnect = R.drawable.bg_in_call_gradient_ended23;
			bg_in_call_normal = R.drawable.bg_in_call_gradient_unidentified23;
			slider.setLeftTabResources(R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_green,
					R.drawable.jog_tab_bar_left_generic23, R.drawable.jog_tab_left_generic23);
			slider.setRightTabResources(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red,
					R.drawable.jog_tab_bar_right_generic23, R.drawable.jog_tab_right_generic23);
		} else if (screen.equals("2_4")) {
			bg_in_call_connect = R.drawable.gs3_call_bg;
			bg_in_call_disconnect = R.drawable.gs3_call_bg;
			bg_in_call_normal = R.drawable.gs3_call_bg;
			handle.setBackgroundResource(R.drawable.incall_2_handler24);
			slider.setLeftTabResources(R.drawable.ic_jog_dial_answer_new, R.drawable.jog_tab_target_new,
					R.drawable.jog_tab_bar_left_generic24, R.drawable.jog_tab_left_generic24);

			slider.setRightTabResources(R.drawable.ic_jog_dial_decline_new, R.drawable.jog_tab_target_new,
					R.drawable.jog_tab_bar_right_generic24, R.drawable.jog_tab_right_generic24);
		} else if (screen.equals("2_5")) {
			bg_in_call_connect = R.drawable.gs3_call_bg;
			bg_in_call_disconnect = R.drawable.gs3_call_bg;
			bg_in_call_normal = R.drawable.gs3_call_bg;
			handle.setBackgroundResource(R.drawable.incall_2_handler24);
			slider.setLeftTabResources(R.drawable.ic_jog_dial_answer_new, R.drawable.jog_tab_target_new,
					R.drawable.jog_tab_bar_left_generic24, R.drawable.jog_tab_left_generic24);
			slider.setRightTabResources(R.drawable.ic_jog_dial_decline_new, R.drawable.jog_tab_target_new,
					R.drawable.jog_tab_bar_right_generic24, R.drawable.jog_tab_right_generic24);
		}

		// Applied after the branch, so the normal background shows until a slide triggers.
		main_frame.setBackgroundResource(bg_in_call_normal);
		slider.setLeftHintText(R.string.answer);
		slider.setRightHintText(R.string.decline);
		slider.setOnTriggerListener(new SlidingTab.OnTriggerListener() {

			public void onGrabbedStateChange(View v, int grabbedState) {
				log("grabbed" + grabbedState);
				// 0 restores the number in white; 1 and 2 replace it with a coloured drag hint
				// while a tab is held.
				switch (grabbedState) {
				case 0:
					text_number.setTextColor(Color.WHITE);
					text_number.setText(number);
					break;
				case 1:
					text_number.setTextColor(Color.parseColor("#8fdb21"));
					text_number.setText("Drag right to answer");
					break;
				case 2:
					text_number.setTextColor(Color.parseColor("#cb002b"));
					text_number.setText("Drag left to Decline");
				}
			}

			public void onTrigger(View v, int whichHandle) {

				log("triger" + whichHandle);
				// Handle 1 switches to the connected background, hides the header and starts the
				// timer from now.
				if (whichHandle == 1) {
					try {
						main_frame.setBackgroundResource(bg_in_call_connect);
						text_incoming.setVisibility(View.INVISIBLE);
						chro_timer.setBase(SystemClock.elapsedRealtime());
						chro_timer.start();

						// Credit is counted only while the shared active flag is set.
						if (CallReceiver.IS_CALL_ACTIVE) {
							MyPrefs prefs = new MyPrefs(Screen_2_2.this);

							prefs.addCredit();

							// The number plus a comma is searched in the list string: credit 150
							// gives "150," which is found, so NotifyService starts; 151 gives
							// "151," and nothing starts.
							if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, ".contains(prefs.getCredit() + ",")) {
								Intent i = new Intent(Screen_2_2.this, NotifyService.class);
								startService(i);
							}

						}

						// The timer and options appear 800 ms later, through callStart.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								callStart();
							}
						}, 800);

						// Any exception in this block is caught, so the button rows below are
						// still swapped.
						CallHandler callHandler = new CallHandler();
						callHandler.ReceiveCallNow(getApplicationContext());

					} catch (Exception ex) {
						ex.printStackTrace();

					}

				} else if (whichHandle == 2) {
					text_incoming.setText("Hanging up");
					callHangup();
				}
				// Runs for every handle value, replacing the incoming buttons with the outgoing
				// row.
				LinearLayout incomingLL = findViewById(R.id.incall_2_layout_incomingbutton);
				incomingLL.setVisibility(View.GONE);
				LinearLayout outgoingLL = findViewById(R.id.incall_2_layout_outgoingbutton);
				outgoingLL.setVisibility(View.VISIBLE);

			}
		});

	}

	private void callStart() {
		chro_timer.setVisibility(View.VISIBLE);
		text_options.setVisibility(View.VISIBLE);

	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key alone never closes the screen; closing comes from
		// the delayed finish in callHangup.
		CallReceiver.IS_CALL_ACTIVE = false;
		callEnded();
	}

	public void callEnded() {
		chro_timer.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setText("Call ended");
		text_incoming.setVisibility(View.VISIBLE);

		callHangup();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A "Close" intent sent to an open screen takes the same path as the back key.
		if (intent.getBooleanExtra("Close", false)) {
			onBackPressed();
		}
	}

	public void callHangup() {
		try {
			main_frame.setBackgroundResource(bg_in_call_disconnect);

			// finish waits 500 ms, so the ended background stays visible before the screen closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);

			CallHandler callHandler = new CallHandler();
			// Runs at once, while the posted finish is still waiting.
			callHandler.RejectCallNow(getApplicationContext());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void log(String msg) {
		Log.d("in call main", msg);

	}

}
