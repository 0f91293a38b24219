/*
 * Shows a random ad image from ScreenOnReceiver.PubList over the lock screen and records how the
 * user leaves it. onCreate loads user preferences, sets the window flags, picks the image and
 * wires two touch listeners. A back press, any key, or a resume while ScreenOnReceiver.screenOn is
 * false posts a one-second delayed Runnable that reveals the swipe bar and clock. Releasing the
 * swipe bar on a known position runs a swipe handler, which calls WriteLog, clears screenOn, may
 * launch a share chooser, browser or video player, and finishes. onPause hides the overlay again
 * and, when screenOn was set, logs 85004 and draws a new image.
 */
package com.fenmenia.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenia.FenmeniaApplication;
import com.fenmenia.R;
import com.fenmenia.components.SwipeComp;
import com.fenmenia.util.FileUtil;
import com.fenmenia.util.RDOUtils;

import java.util.Date;
import java.util.Timer;

/**
 * Full-screen image shown over the lock screen, with a swipe bar and clock that appear after a
 * delay. The view fields belong to each instance, so they point at its own views.
 */
public class FullscreenActivity extends Activity {
	/**
	 * The pending reveal task, kept in a field so onResume and onPause can remove it from the
	 * swipe view's queue before it runs.
	 */
	public Runnable SwipeMove = null;
	TextView txtTime;
	TextView txtDay;
	/**
	 * True when the stored preference equals "1" (case ignored); the status bar then stays visible
	 * and both the touch handler and the reveal leave the clock alone.
	 */
	static boolean ShowTitle;

	public Window wind;
	/**
	 * Time the reveal was scheduled; WriteLog uses it as the first timestamp of every log line.
	 */
	static Date start;

	static ImageView imageView;
	public Button CloseBtn;
	public ImageView imgView;

	FullscreenActivity instance;

	SwipeComp swipe;

	public Timer timer;
	KeyguardManager.KeyguardLock kl;
	boolean loadingFinished = true;
	boolean redirect = false;
	public String delai = "5";

	/**
	 * Index chosen by changeImage; WriteLog reads the ad id and file name through this index
	 * rather than through getCurrent().
	 */
	static int pickedNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be loaded before the next line reads the status-bar setting.
		FileUtil.ReadFenmeniaUserPreferences(this);
		ShowTitle = (FileUtil.getFenmeniaParamsAffichageBarreNotif().equalsIgnoreCase("1"));
		wind = getWindow();

		// Must run before setContentView below, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (!ShowTitle) {
			wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Lets the window draw above the lock screen and dismiss a non-secure keyguard.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_fullscreen);

		// On SDK 13 and lower the keyguard is also disabled through KeyguardManager, on top of the
		// window flags, until the ad is destroyed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			kl = km.newKeyguardLock("keyguard");
			kl.disableKeyguard();
		}

		imgView = (ImageView) findViewById(R.id.imageView1);
		txtTime = (TextView) findViewById(R.id.timelbl);
		txtDay = (TextView) findViewById(R.id.daylbl);
		txtDay.setVisibility(View.INVISIBLE);

		// The clock text is set here and again in onResume only; nothing updates it while it is
		// showing.
		txtTime.setText(RDOUtils.FormatDateTime("HH:mm", RDOUtils.getTime()));

		// Kept so the anonymous listeners can reach the swipe handlers.
		instance = this;
		timer = new Timer();

		RDOUtils.SetWindowManager(this.getWindowManager());
		RDOUtils.GetScreenInfos();

		swipe = (SwipeComp) findViewById(R.id.swipeComp1);

		// Needs swipe, assigned just above, because it also sets the swipe bar's active icon.
		changeImage();

		// Both start hidden; only a posted SwipeMove makes them visible.
		swipe.setVisibility(View.GONE);
		txtTime.setVisibility(View.GONE);

		RDOUtils.setStatusBarHeight(this);

		// While a finger is down the status bar appears, the clock hides and the non-fullscreen
		// image is shown; on release fullscreen, the clock and the fullscreen image come back.
		// Nothing changes when ShowTitle is true. Returning true consumes the gesture so ACTION_UP
		// is delivered.
		imgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!ShowTitle) {
						wind.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						txtTime.setVisibility(View.GONE);
						UpdateImage(false);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!ShowTitle) {
						wind.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
						txtTime.setVisibility(View.VISIBLE);
						UpdateImage(true);
					}
				}
				return true;
			}
		});

		// A drag counts only if it began where getStart returns 1; touch stays 1 through moves,
		// and on release the position code decides which handler runs.
		swipe.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (swipe.getStart(event.getX(), event.getY()) == 1) {
						swipe.setTouch(1);
						swipe.setPosXY(event.getX(), event.getY());
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 85001, 85002 and 85003 are the release positions reported by SwipeComp
					if (swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY()) == 85001) {
						instance.onSwipeLeft();
					}

					if (swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY()) == 85002) {
						instance.onSwipeRight();
					}
					if (swipe.getTouch() == 1 && swipe.getPosition(event.getX(), event.getY()) == 85003) {
						instance.onSwipeTop();
					}

					swipe.setTouch(0);
					// Touch state and position are reset after every release, whether or not a
					// handler ran.
					swipe.setPosXY(-100, -100);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (swipe.getTouch() == 1) {
						swipe.setTouch(1);
						swipe.setPosXY(event.getX(), event.getY());
					}
				}
				return true;
			}
		});
	}

	private void UpdateImage(boolean FS) {
		// FS true asks PubList for the fullscreen variant of the current ad, false for the other
		// one.
		imgView.setImageBitmap(ScreenOnReceiver.PubList.getImage(ScreenOnReceiver.PubList.getCurrent(), FS));
	}

	private void changeImage() {
		// Shows a random ad, sets the matching action icon and remembers its index for logging.
		imgView.setImageBitmap(ScreenOnReceiver.PubList.getRandomImage());
		swipe.setActiveIcon(ScreenOnReceiver.PubList.getCurrentAction());
		pickedNumber = ScreenOnReceiver.PubList.getCurrent();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back never closes the activity; it only schedules the reveal
		// when the bar is not yet visible. Several presses within the second each post a Runnable,
		// and only the last stays in SwipeMove.
		if (swipe.getVisibility() != View.VISIBLE) {
			start = RDOUtils.getTime();
			SwipeMove = new Runnable() {
				public void run() {
					swipe.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
					swipe.setVisibility(View.VISIBLE);
					if (!ShowTitle) {
						txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
						txtTime.setVisibility(View.VISIBLE);
					}
				}
			};
			swipe.postDelayed(SwipeMove, 1000);
		}
	}

	@Override
	protected void onResume() {
		// Drops any reveal still queued and re-hides the overlay, so each resume starts from the
		// hidden state.
		swipe.removeCallbacks(SwipeMove);
		swipe.setVisibility(View.GONE);
		txtTime.setVisibility(View.GONE);
		txtTime.setText(RDOUtils.FormatDateTime("HH:mm", RDOUtils.getTime()));
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Added on every resume and cleared again in onPause.
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// With screenOn false the reveal is scheduled at once; with it true the bar waits for a
		// key or back press.
		if (!ScreenOnReceiver.screenOn) {
			start = RDOUtils.getTime();
			SwipeMove = new Runnable() {
				public void run() {
					swipe.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
					swipe.setVisibility(View.VISIBLE);
					if (!ShowTitle) {
						txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
						txtTime.setVisibility(View.VISIBLE);
					}
				}
			};
			swipe.postDelayed(SwipeMove, 1000);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		swipe.removeCallbacks(SwipeMove);
		swipe.setVisibility(View.GONE);
		txtTime.setVisibility(View.GONE);
		wind.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// When set, the flag is cleared, the exit is logged as 85004 and a new random ad is loaded
		// for the next showing.
		if (ScreenOnReceiver.screenOn == true) {
			ScreenOnReceiver.screenOn = false;
			WriteLog(85004);
			changeImage();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// kl is only non-null when onCreate took the old-SDK branch.
		if (kl != null)
			kl.reenableKeyguard();
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, volume keys included, and schedules the reveal the same way as
		// onBackPressed.
		if (swipe.getVisibility() != View.VISIBLE) {
			start = RDOUtils.getTime();
			SwipeMove = new Runnable() {
				public void run() {
					swipe.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
					swipe.setVisibility(View.VISIBLE);
					if (!ShowTitle) {
						txtTime.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
						txtTime.setVisibility(View.VISIBLE);
					}
				}
			};
			swipe.postDelayed(SwipeMove, 1000);
		}
		return true;
	}

	/**
	 * Closes the activity without writing a log line or touching screenOn.
	 */
	public void btnQuitClick(View view) {
		finish();
	}

	public void WriteLog(int Action) {
		// Kept only if formatting the timestamps throws. Each later field has its own try so a
		// failure gives a placeholder ("0" for the id, "0.00" for coordinates, empty otherwise),
		// so a line always has 21 semicolon-terminated fields: two timestamps, the action code,
		// the ad id, latitude, longitude, thirteen device, network and SIM values, then width,
		// height and dpi.
		String S = "20131114000000;20131114000001;86000;";

		try {
			S = RDOUtils.FormatDateTime("yyyyMMddHHmmss", start) + ";" + RDOUtils.FormatDateTime("yyyyMMddHHmmss", RDOUtils.getTime()) + ";" + Action + ";";
		} catch (Exception e) {
		}
		try {
			S = S + ScreenOnReceiver.PubList.getId(pickedNumber) + ";";
		} catch (Exception e) {
			S = S + "0;";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(RDOUtils.getLatitude().toString()) + ";";
		} catch (Exception e) {
			S = S + "0.00;";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(RDOUtils.getLongitude().toString()) + ";";
		} catch (Exception e) {
			S = S + "0.00;";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.cli) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.imei) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.sim) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.netcn) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.netop) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.netopname) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.simcn) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.simop) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(ScreenOnReceiver.simopname) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(Build.BRAND) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(Build.MODEL) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.NormalizeStringUrlParam(Build.VERSION.RELEASE) + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.getWidthPx() + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.getHeightPx() + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		try {
			S = S + RDOUtils.getDpi() + ";";
		} catch (Exception e) {
			S = S + ";";
		}
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "publog.txt", S);

		// The previous list is read before the file is deleted and rebuilt. Example: old list b,
		// a, c with U = a gives a, b, c; only the first 9 old entries are checked, so at most 10
		// remain.
		String[] A = RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + "lastviewed.txt").split("\n");

		RDOUtils.DeleteFile(RDOUtils.getDataDirectory() + "lastviewed.txt");

		String U = ScreenOnReceiver.PubList.getFileName(pickedNumber);

		// Current file first, then up to 9 previous entries without duplicates
		RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "lastviewed.txt", U);
		int i = 0;
		while (i < 9 && i < A.length) {
			S = A[i];
			if (!S.trim().equalsIgnoreCase(U.trim())) {
				RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + "lastviewed.txt", S);
			}
			i++;
		}
	}

	/**
	 * Logs 85001 and closes; onSwipeTop also lands here for icons with no target.
	 */
	public boolean onSwipeRight() {
		WriteLog(85001);
		ScreenOnReceiver.screenOn = false;
		finish();
		return true;
	}

	public boolean onSwipeLeft() {
		WriteLog(85002);
		ScreenOnReceiver.screenOn = false;

		String imgFilename = "file://" + RDOUtils.getImagesDirectory() + ScreenOnReceiver.PubList.getFileName(ScreenOnReceiver.PubList.getCurrent());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgFilename));

		startActivity(Intent.createChooser(share, ((FenmeniaApplication) this.getApplication()).paramsList.getTranslatedString("FullScreenActivity.Title")));

		finish();
		return true;
	}

	public boolean onSwipeTop() {
		// Icons 86000 and 86004 have no target to open
		if (swipe.getActiveIcon() == 86000 || swipe.getActiveIcon() == 86004) {
			// These icons are logged as 85001, not 85003.
			return onSwipeRight();
		} else {
			WriteLog(85003);
			ScreenOnReceiver.screenOn = false;

			// 86001 and 86003 open the link with ACTION_VIEW; 86002 treats it as a file name in
			// the public download directory. Any other icon only logs and finishes.
			if (swipe.getActiveIcon() == 86001) {
				PlayUrl(ScreenOnReceiver.PubList.getCurrentLink());
			} else if (swipe.getActiveIcon() == 86002) {
				String VF = RDOUtils.getPublicDownloadDirectory() + ScreenOnReceiver.PubList.getCurrentLink();
				PlayVideo(VF);
			} else if (swipe.getActiveIcon() == 86003) {
				PlayUrl(ScreenOnReceiver.PubList.getCurrentLink());
			}
			finish();
		}
		return true;
	}

	/**
	 * An ActivityNotFoundException is swallowed, so the result is true whether or not a player
	 * opened.
	 */
	public boolean PlayVideo(String VFile) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri intentUri = Uri.parse(VFile);
		intent.setDataAndType(intentUri, "video/mp4");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}

	/**
	 * Opens the URL with ACTION_VIEW; a missing handler is swallowed and true is returned.
	 */
	public boolean PlayUrl(String Url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Url));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}

	public boolean PlayText(String TFile) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri intentUri = Uri.parse(TFile);
		intent.setDataAndType(intentUri, "text/*");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}
}
