/*
 * Shows an incoming call screen over the lock screen with the caller's number, contact name and
 * picture, and two swipe buttons that accept or end the call through CallHandler. A background
 * TickRunnable wakes every 250 ms, bumps progress and messages tickHandler on the main thread,
 * which cycles the arrow images and closes the screen once the count reaches 90, about 22.5 s. The
 * isRun flag is shared by the ticker, the handler and both touch listeners: accepting, hanging up
 * or timing out clears it, which stops the ticker and keeps accept or end from firing again.
 * Hanging up finishes the activity 500 ms later.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.service.NotifyService;
import com.norvolin.callscreen.view.CallHandler;
import com.norvolin.callscreen.view.MyPrefs;

public class Screen_2_36 extends Activity {
	private LinearLayout layout_endcall;
	public static String Name, Number;
	private TextView text_number, text_name, text_incoming;
	private Chronometer chro_timer;
	private ImageView caller_image, image_accept, image_decline,
			image_accept_arrow, image_decline_arrow;
	private ImageButton btn_accept, btn_decline;
	private Animation acceptZoomIn, acceptZoomOut, rejectZoomIn, rejectZoomOut;
	private String name, number;
	private byte[] byteArray;
	private int Measuredwidth;
	private FrameLayout main_frame;
	/**
	 * Each set has four entries with the third frame repeated, so progress % 4 shows frames 1, 2,
	 * 3, 3 and the last frame holds for two ticks of each cycle.
	 */
	private int[] imageSetAnim1 = { R.drawable.gs_accept1,
			R.drawable.gs_accept2, R.drawable.gs_accept3, R.drawable.gs_accept3 };
	private int[] imageSetAnim2 = { R.drawable.gs_reject1,
			R.drawable.gs_reject2, R.drawable.gs_reject3, R.drawable.gs_reject3 };
	/**
	 * Written by the ticker thread and read on the main thread both as msg.what and directly for
	 * the frame index.
	 */
	private int progress = 0;
	private boolean isRun = true;

	@SuppressLint("HandlerLeak")
	Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries progress; at 90 ticks of 250 ms with no answer the flag is cleared
			// and the screen closes.
			if (msg.what < 90) {
				try {
					image_accept_arrow.setImageResource(imageSetAnim1[progress % 4]);
					image_decline_arrow.setImageResource(imageSetAnim2[progress % 4]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isRun = false;
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end this method, so it returns at once and sets nothing up.
		if (!CallReceiver.RECEIVERCALL
				|| getIntent().getBooleanExtra("Close", false)) {
			finish();
			return;
		}
		setContentView(R.layout.incoming_call_android236);
		// The intent must carry "number" and may carry "picture". If the contact lookup throws,
		// name stays empty and the name view shows nothing.
		Bundle extras = getIntent().getExtras();
		name = "";
		number = extras.getString("number");
		byteArray = extras.getByteArray("picture");

		try {
			name = this.getContactName(this, number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These flags wake the display and show the activity over the keyguard.
		Window wind = this.getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setViewById();
		setValues();
		setSliderTabResources();
		// The ticker starts only after the views are bound, because the handler writes to the
		// arrow images.
		new Thread(new TickRunnable()).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "Close" request sent to the running instance ends the call the same way the back key
		// does.
		if (intent.getBooleanExtra("Close", false)) {
			onBackPressed();
		}
	}

	/**
	 * Queries the phone lookup filter for the number and returns the first match's display name,
	 * or the number itself when there is no match. The cursor is closed on both paths.
	 */
	private String getContactName(Context context, String number)
			throws Exception {
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone._ID };
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);
		try {
			if (cursor.moveToFirst())
				return cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			else
				return number;
		} finally {
			cursor.close();
		}
	}

	public void setViewById() {
		// The in-call button row stays hidden until callAccept shows it.
		findViewById(R.id.incall_2_layout_outgoingbutton)
				.setVisibility(View.GONE);

		main_frame = findViewById(R.id.call_main_bg);

		text_name = findViewById(R.id.incall_2_name);
		text_number = findViewById(R.id.incall_2_number);
		text_incoming = findViewById(R.id.incall_2_header);

		caller_image = findViewById(R.id.incall_2_caller_image);
		chro_timer = findViewById(R.id.incall_2_timer);

		btn_accept = findViewById(R.id.incall_236_accept_image);
		btn_decline = findViewById(R.id.incall_236_decline_image);

		image_accept = findViewById(R.id.incall_236_accept_active);
		image_decline = findViewById(R.id.incall_236_decline_active);

		image_accept_arrow = findViewById(R.id.incall_236_accept_arrow);
		image_decline_arrow = findViewById(R.id.incall_236_decline_arrow);

		layout_endcall = findViewById(R.id.incall_236_layout_endcall);

		// Zoom-in keeps its final frame; zoom-out does not, and its end listener hides the
		// highlight only after the shrink has played.
		acceptZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		acceptZoomIn.setFillAfter(true);
		acceptZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		acceptZoomOut.setFillAfter(false);
		acceptZoomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				image_accept.setVisibility(View.GONE);
			}
		});

		rejectZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		rejectZoomIn.setFillAfter(true);
		rejectZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		rejectZoomOut.setFillAfter(false);
		rejectZoomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				image_decline.setVisibility(View.GONE);
			}
		});

		layout_endcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callReject();
			}
		});
	}

	@SuppressLint("NewApi")
	public void setValues() {
		text_name.setText(name);
		text_number.setText(number);

		try {
			// If no picture was passed, byteArray.length throws, so the image sizing below is
			// skipped as well and the layout's own size is kept.
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);
			caller_image.setImageBitmap(bmp);

			Point size = new Point();
			WindowManager w = getWindowManager();

			// getSize needs API 13; older devices use the deprecated getWidth.
			if (Build.VERSION.SDK_INT >= 13) {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			} else {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}

			Log.d("Tag", "screen " + Measuredwidth);

			// The division runs first: a 1080 px wide screen gives 1080 / 5 = 216, times 2 = 432
			// px square.
			caller_image.getLayoutParams().height = Measuredwidth / 5 * 2;
			caller_image.getLayoutParams().width = Measuredwidth / 5 * 2;

		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_accept.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();

				// Masking drops the pointer index bits, so multi-touch down and up codes do not
				// match these cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Pressing accept records the start point and dims the decline side so only one
				// button looks active.
				case MotionEvent.ACTION_DOWN:
					downX = X;
					downY = Y;
					image_decline.setVisibility(View.GONE);
					image_decline_arrow.setVisibility(View.INVISIBLE);
					btn_decline.setBackgroundResource(0);
					image_accept.startAnimation(acceptZoomIn);
					image_accept.setVisibility(View.VISIBLE);
					log("acce down " + X + " " + Y);
					break;

				case MotionEvent.ACTION_MOVE:
					int i = X - downX;
					// The threshold is raw screen pixels. Accept fires once, on a drag more than
					// 150 px to the right, or more than 150 px up or down.
					if (isRun && (i > 150 || (Math.abs(Y - downY) > 150))) {
						callAccept();
					}
					log("move " + X + " " + Y);
					break;
				// Release restores the decline side; the accept highlight goes away when
				// acceptZoomOut ends.
				case MotionEvent.ACTION_UP:
					image_accept.startAnimation(acceptZoomOut);
					btn_decline
							.setBackgroundResource(R.drawable.gs_236_decline_round);
					image_decline_arrow.setVisibility(View.VISIBLE);
					image_decline.setVisibility(View.GONE);
					break;

				}
				return true;
			}
		});

		btn_decline.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downX = X;
					downY = Y;
					image_decline.startAnimation(rejectZoomIn);
					image_decline.setVisibility(View.VISIBLE);
					btn_accept.setBackgroundResource(0);
					image_accept.setVisibility(View.GONE);
					image_accept_arrow.setVisibility(View.INVISIBLE);
					log("decli down " + X + " " + Y);
					break;

				case MotionEvent.ACTION_MOVE:
					// Mirrors accept: a leftward drag counts here. A press at x=600 moved to x=420
					// gives 180 > 150 and ends the call.
					int i = downX - X;
					if (isRun && (i > 150 || (Math.abs(downY - Y) > 150))) {
						callEnded();
					}
					log("move " + X + " " + Y);
					break;

				// Unlike accept's release, this one shows the accept arrow again and plays
				// rejectZoomOut, whose end listener hides the decline highlight.
				case MotionEvent.ACTION_UP:
					btn_accept
							.setBackgroundResource(R.drawable.gs_236_accept_round);
					image_decline.startAnimation(rejectZoomOut);
					image_accept.setVisibility(View.GONE);
					image_accept_arrow.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Both listeners share these and set them on ACTION_DOWN before any MOVE reads them.
	 */
	int downY, downX = 0;

	public void setSliderTabResources() {
		main_frame.setBackgroundResource(R.drawable.bg_in_call_gradient_unidentified);
	}

	public void callAccept() {
		try {
			// Clearing the flag first stops the ticker and makes later MOVE events skip
			// callAccept.
			isRun = false;
			text_incoming.setVisibility(View.INVISIBLE);
			chro_timer.setBase(SystemClock.elapsedRealtime());
			chro_timer.start();
			// The chronometer counts from now but becomes visible only 800 ms later through
			// callStart.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					callStart();
				}
			}, 800);
			if (CallReceiver.IS_CALL_ACTIVE) {
				MyPrefs prefs = new MyPrefs(this);
				// prefs.addCredit() is called before getCredit() is read; if getCredit() returns
				// 150 the built text "150," is found in the list, while 151 builds "151," and is
				// not.
				prefs.addCredit();
				// Notify only when the credit count reaches one of these milestones
				if (" 20, 50, 150, 200, 300, 500, 700, 1000, 1500, "
						.contains(prefs.getCredit() + ",")) {
					startService(new Intent(this, NotifyService.class));
				}
			}
			main_frame
					.setBackgroundResource(R.drawable.bg_in_call_gradient_connected);
			findViewById(R.id.incall_2_layout_incomingbutton)
					.setVisibility(View.GONE);
			findViewById(R.id.incall_2_layout_outgoingbutton)
					.setVisibility(View.VISIBLE);
			// After the screen has switched to the connected state, the answer request goes to
			// CallHandler with the application context.
			CallHandler callHandler = new CallHandler();
			callHandler.ReceiveCallNow(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the timer and shows "Hanging up", unlike callEnded, which keeps the timer and recolors
	 * it.
	 */
	public void callReject() {
		chro_timer.setVisibility(View.GONE);
		text_incoming.setText("Hanging up");
		text_incoming.setVisibility(View.VISIBLE);
		callHangup();
	}

	private void callStart() {
		chro_timer.setVisibility(View.VISIBLE);
	}

	/**
	 * super is not called, so back does not simply close the screen: it marks the call inactive
	 * and ends it.
	 */
	public void onBackPressed() {
		CallReceiver.IS_CALL_ACTIVE = false;
		callEnded();
	}

	public void callEnded() {
		chro_timer.setTextColor(Color.parseColor("#e05784"));
		text_incoming.setText("Call ended");
		text_incoming.setVisibility(View.VISIBLE);
		callHangup();
	}

	public void callHangup() {
		try {
			isRun = false;
			main_frame.setBackgroundResource(R.drawable.bg_in_call_gradient_ended);
			// The finish is delayed so the ended background and text stay visible briefly;
			// RejectCallNow is sent right away.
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

	/**
	 * isRun is checked only at the top of the loop, so one more message can be sent after the flag
	 * clears; an interrupted sleep still sends the unchanged count.
	 */
	class TickRunnable implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				try {
					Thread.sleep(250);
					progress++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tickHandler.sendEmptyMessage(progress);
			}
		}
	}
}
