/*
 * Runs the screen-picker page. It holds a list of call screens, a checkbox that turns the feature
 * on or off, banner and interstitial ads when online, and sharing through Facebook or the system
 * chooser. Tapping an entry shows a loaded interstitial first, then a dialog to set or preview
 * that screen. The screenPosition field carries the pending action across the ad, and the ad's
 * close handler reads it to open the dialog, finish the activity or do nothing. Choices are saved
 * through MyPrefs and mirrored into the adapter. CallReceiver's static flags are set so that
 * previews open like a real call.
 */
package com.norvolin.callscreen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fb.Permission;
import com.fb.SimpleFacebook;
import com.fb.entities.Feed;
import com.fb.entities.Profile;
import com.fb.listeners.OnFriendsListener;
import com.fb.listeners.OnLoginListener;
import com.fb.listeners.OnPublishListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvolin.callscreen.R;
import com.norvolin.callscreen.Screens.Screen_2_2;
import com.norvolin.callscreen.Screens.Screen_2_36;
import com.norvolin.callscreen.Screens.Screen_40;
import com.norvolin.callscreen.Screens.Screen_41;
import com.norvolin.callscreen.Screens.Screen_ios5;
import com.norvolin.callscreen.Screens.Screen_ios7;
import com.norvolin.callscreen.adapter.MyAdapter;
import com.norvolin.callscreen.receiver.CallReceiver;
import com.norvolin.callscreen.util.Utility;
import com.norvolin.callscreen.view.MyPrefs;

import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Preview launch intents, built once in onCreate with a placeholder name and number and reused
	 * for every preview.
	 */
	private Intent intentScreen2_2, intentScreen2_36, intentScreen40; 
	private Intent  intentScreen41,intentScreenIos5, intentScreenIos7;
	private ListView list;
	private MyPrefs prefs;
	private CheckBox active;
	private InterstitialAd interstitial;
	private MyAdapter adapter;
	/**
	 * Tells the ad-close handler what to do: a list position of 0 or more opens that position's
	 * dialog, -1 finishes the activity, and -2 does nothing.
	 */
	private int screenPosition = -1;
	/**
	 * Created on the main thread, so posted runnables run there; onPause clears it.
	 */
	private Handler adHandler = new Handler();
	
	private SimpleFacebook mSimpleFacebook;
	/**
	 * A successful login goes straight to posting the feed; every other callback only logs.
	 */
	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			Log.d("tag", "fail " + reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Log.d("tag", "expetion" + throwable.toString());

		}

		@Override
		public void onThinking() {
			Log.d("tag", "thinking");
		}

		@Override
		public void onLogin() {

			onFeedClick();

		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.d("tag", "permssion" + type);
		}

	};

	/**
	 * The fetched friends are used only for a count in the log.
	 */
	OnFriendsListener onFriendsListener = new OnFriendsListener() {
		@Override
		public void onComplete(List<Profile> friends) {
			Log.i("TAG", "Number of friends = " + friends.size());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.main);

		prefs = new MyPrefs(MainActivity.this);
		
		/** facebook */
		 mSimpleFacebook = SimpleFacebook.getInstance(this);

		active = findViewById(R.id.switches);
		
		list = findViewById(R.id.listView1);

		intentScreen2_2 = new Intent(MainActivity.this, Screen_2_2.class);
		intentScreen2_2.putExtra("name", "Private");
		intentScreen2_2.putExtra("number", "+911234567890");
		
		intentScreen2_36 = new Intent(MainActivity.this, Screen_2_36.class);
		intentScreen2_36.putExtra("name", "Private");
		intentScreen2_36.putExtra("number", "+911234567890");
		
		intentScreen40 = new Intent(MainActivity.this, Screen_40.class);
		intentScreen40.putExtra("name", "Private");
		intentScreen40.putExtra("number", "+911234567890");
		
		intentScreen41 = new Intent(MainActivity.this, Screen_41.class);
		intentScreen41.putExtra("name", "Private");
		intentScreen41.putExtra("number", "+911234567890");
		
		intentScreenIos5 = new Intent(MainActivity.this, Screen_ios5.class);
		intentScreenIos5.putExtra("name", "Private");
		intentScreenIos5.putExtra("number", "+911234567890");
				
		intentScreenIos7 = new Intent(MainActivity.this, Screen_ios7.class);
		intentScreenIos7.putExtra("name", "Private");
		intentScreenIos7.putExtra("number", "+911234567890");
		
		adapter = new MyAdapter(MainActivity.this);
		list.setAdapter(adapter);

		setlist();

		// Registered before the saved state is applied on the next step, so if the saved state
		// differs from the box's current state, the listener runs and updates prefs and the
		// adapter. The adapter receives -1 when inactive and the saved screen when active.
		active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				prefs.setActive(isChecked);
				adapter.setScreen(isChecked ? prefs.getScreen() : -1);
				adapter.notifyDataSetChanged();	
			}
		});
		active.setChecked(prefs.isActive());

		// Ads are set up only if there is a connection at start; otherwise interstitial stays
		// null, which is why every later use checks for null.
		if (Utility.hasConnection(this)) {

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_key_fullscreen));
			requestNewInterstitial();

			// For a list tap at position 3, a fresh ad is requested and the dialog for position 3
			// opens; for -1 from the back dialog, the activity finishes; -2 matches neither
			// branch.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if (screenPosition > -1) {
						requestNewInterstitial();
						setScreenDialog(screenPosition);
					} else if (screenPosition == -1)
						finish();
				}
			});

			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getString(R.string.admob_key));

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adView.loadAd(adRequestBuilder.build());
			((LinearLayout) findViewById(R.id.adLlView)).addView(adView);
		}
		
		findViewById(R.id.facebook_iv_invite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Utility.hasConnection(MainActivity.this))
							shareFB();
					}
				});
	}
	
	/**
	 * Asks for confirmation before posting. If already logged in, the feed is posted at once;
	 * otherwise login runs and onLoginListener.onLogin posts it.
	 */
	public void shareFB() {
		 
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.app_name);
	    builder.setMessage(R.string.confirm_share_facebook);
	    builder.setPositiveButton(R.string.btn_share, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            if (mSimpleFacebook.isLogin())
					onFeedClick();
				else
					mSimpleFacebook.login(onLoginListener);
	        }
	    });
	    builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Requests the friend list, then publishes a fixed feed entry; every publish outcome is only
	 * logged.
	 */
	public void onFeedClick() {

		mSimpleFacebook.getFriends(onFriendsListener);
		 
		Feed feed = new Feed.Builder()
		.setMessage("Change it out...")
				.setName("Call Screen for Android")
				.setCaption("Developed by : Example Studio")
				.setDescription("Change your call screen...")
				.setPicture(
			"https://lh4.ggpht.com/_qJbqtS8TB7qbC-gXOpjEojrNk9RfiCIK06ouwlWE5BEjPUxbWgrkGIO30AjAwTTMEoG=w300")
				.setLink("http://www.examplestudio.example").build();

		SimpleFacebook.getInstance().publish(feed, true,
				new OnPublishListener() {

					@Override
					public void onException(Throwable throwable) {
						Log.d("tag", "exception");
					}

					@Override
					public void onFail(String reason) {
						Log.d("tag", "faail " + reason);
					}

					@Override
					public void onComplete(String response) {
						Log.d("tag", "thinking");
					}

				});

	}
	
	/**
	 * Called at setup and after each ad close that came from a list tap.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public void setlist() {
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the ad is shown so the close handler can open this position's
				// dialog; if no ad is ready, the dialog opens directly.
				screenPosition = position;
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					setScreenDialog(position);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each return to this page, so a preview screen stays open only when the
		// Preview button has just set the flag again.
		CallReceiver.RECEIVERCALL = false;	
		 
		// Three seconds after each resume, any already loaded interstitial is shown unless the
		// activity has paused since; -2 keeps its close from opening a dialog or finishing.
		adHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Utility.hasConnection(MainActivity.this)
						&& interstitial != null && interstitial.isLoaded()) {
					screenPosition = -2;
					
					interstitial.show();
				}
			}
		}, 3000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending runnable, so the delayed ad cannot show after the
		// page is left.
		adHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Positions 0 to 2 share one intent and differ only in the "api" extra; positions 3 to 7 each
	 * have their own intent; any other position starts nothing. IS_CALL_ACTIVE is cleared so that
	 * accepting a preview in Screen_ios7 adds no credit.
	 */
	private void selectScreens(int position) {
		CallReceiver.IS_CALL_ACTIVE = false;
		switch (position) {

		case 0:
			// putExtra overwrites the value on the shared intent, so previewing position 2 and
			// then position 0 leaves "api" as "2_2".
			intentScreen2_2.putExtra("api", "2_2");
			startActivity(intentScreen2_2); 
			break;

		case 1:
			intentScreen2_2.putExtra("api", "2_3");
			startActivity(intentScreen2_2); 
			break;
			
		case 2:
			intentScreen2_2.putExtra("api", "2_4");
			startActivity(intentScreen2_2); 
			break;

		case 3:
			startActivity(intentScreen2_36);
			break;
			
		case 4:
			startActivity(intentScreen40);
			break;
			
		case 5:
			startActivity(intentScreen41);
			break;
							
		case 6:
			startActivity(intentScreenIos5);
			break;

		case 7:
			startActivity(intentScreenIos7);
			break;

		}
	}

	/**
	 * The set button saves the position, marks it in the adapter and checks the box; if the box
	 * was unchecked, its listener also saves the active state and refreshes the list. Preview sets
	 * RECEIVERCALL so that Screen_ios7 does not close itself at once.
	 */
	private void setScreenDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title_set_screen);
		builder.setMessage("Are you sure?");
		builder.setPositiveButton(R.string.btn_set_screen,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						prefs.setScreen(position);
						adapter.setScreen(position);
						active.setChecked(true);
					}
				});
		builder.setNegativeButton("Preview",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CallReceiver.RECEIVERCALL = true;				 
							selectScreens(position);	
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back opens a share prompt instead of leaving. Declining shows a loaded interstitial with
		// screenPosition -1, so its close finishes the activity; when offline or with no ad ready,
		// it finishes directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to share?");
		builder.setPositiveButton(R.string.btn_share,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						shareOnOtherNetwork();
					}
				});
		builder.setNegativeButton(R.string.btn_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (Utility.hasConnection(MainActivity.this)) {
							if (interstitial != null && interstitial.isLoaded()) {
								screenPosition = -1;
								interstitial.show();
							} else
								finish();
						} else
							finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Offers a plain-text share through the system chooser; if starting it throws, a toast is
	 * shown instead.
	 */
	private void shareOnOtherNetwork() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"Are you getting bored with your default call screen?"
							+ "\n \n"
							+ "Do you want to change your Incoming call screen? "
							+ "\n\n" + "Try it now and Enjoy"
							+ "\n\n"
							+ "https://play.google.com/store/apps/details?id=com.norvolin.callscreen");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Awesome Android Application ");
			startActivity(Intent.createChooser(intent, "Share"));
		} catch (Exception e) {
			showToast("Device not support this feature", this);
		}
	}

	/**
	 * Static so any context can use it; the toast is centred on screen.
	 */
	public static void showToast(String message, Context context) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
