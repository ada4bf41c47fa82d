/*
 * Runs the main screen of a drone player and keeps its controls in step with the shared Drone and
 * ISContentMgr singletons. Drone holds the current settings and ISContentMgr holds the lists of
 * notes, pitches and spacings. Each control reads its value from Drone, and each user change is
 * written back to Drone at once. Choice lists appear in dialogs built in code, and the tapped
 * row's position is used as the index into the same list. Play and stop flip isPlaying and redraw
 * the play area, an incoming call stops playback, and onStop asks Drone to save its settings.
 */
package com.belbevex.is;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.belbevex.is.model.Drone;
import com.belbevex.is.model.ISContentMgr;
import com.belbevex.is.model.Pitch;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class IS extends Activity {
  private static final int MENU_HELP = 0;
  private static final int MENU_ABOUT = 1;

  public static final String TAG = "TD";

  /**
   * These keys name the three choice lists; showCustomMenu and handleCustomMenuSelection both
   * compare them ignoring case to decide which list and which setting a dialog uses.
   */
  private static final String FIRST_STRING = "First String";
  private static final String PITCHES = "Pitches";
  private static final String PAUSE_AFTER = "Pause After...";

  /**
   * Ids accepted by createDialog; any other value makes it return null.
   */
  private static final int DIALOG_HELP = 0;
  private static final int DIALOG_ABOUT = 1;
  private static final int DIALOG_SPLASH = 2;

  /**
   * Static, so it survives the activity being recreated while the process lives; once either
   * splash button is tapped the splash is not shown again until the process restarts.
   */
  private static boolean splashDisplayed = false;

  /**
   * Tracks whether Drone was last told to play; the play button reads it to choose between
   * startTrack and stopTrack, and refreshPlayAreas reads it to pick colours, text and image.
   */
  private boolean isPlaying;

  private Button mPlayButton;
  private ImageView mPlayImage;

  private TextView mTanStringLabel;
  private TextView mSaLabel;
  private SeekBar mVolBar;
  private SeekBar mSpeedBar;
  private TextView mPitchSemiLabel;
  private ImageView mPitchSemiMinusButton;
  private ImageView mPitchSemiPlusButton;
  private TextView mSpacingLabel;
  private TextView mNotationLabel;

  private static int COLOR_FADED_BROWN = 0xFFAC8282;
  private static int COLOR_DARK_BROWN = 0xFF452E2E;
  private static int COLOR_ORANGE = 0xFFFF8000;

  TelephonyManager mTelephonyManager;
  PhoneStateListener mPhoneStateListener;

  /**
   * Combines TelephonyCallback with its CallStateListener interface so one anonymous object can be
   * passed to registerTelephonyCallback on Android 12 and later.
   */
  private static abstract class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public abstract void onCallStateChanged(int state);
  }


  private CallStateListener callStateListener = null;

  @Override

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Forces ViewConfiguration to report no permanent menu key through reflection; any failure,
    // such as the field not existing, is ignored so startup carries on.
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      // Ignore
    }
    setContentView(R.layout.main);
    // Sizing needs the inflated appFrame, so this must follow setContentView.
    adjustScreenSize();

    ISContentMgr.getInstance();

    // Drone is initialised before refreshUI and the listeners, which all read its current
    // settings.
    Drone.getInstance().init(this);

    isPlaying = false;


    // Pre-Android 12 path: stops playback only when the phone starts ringing.
    mPhoneStateListener = new PhoneStateListener() {
      public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
          stopTrack();
        }
        super.onCallStateChanged(state, incomingNumber);
      }
    };

    mTelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    // Android 12 and later path: this callback stops playback on every call state change, not just
    // ringing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && callStateListener == null) {
      callStateListener = new CallStateListener() {
        public void onCallStateChanged(int state) {
          stopTrack();
        }
      };
    }

    mPlayButton = findViewById(R.id.playButton);
    mPlayImage = findViewById(R.id.playImage);
    mTanStringLabel = findViewById(R.id.tanStringLabel);
    mSaLabel = findViewById(R.id.saLabel);
    mVolBar = findViewById(R.id.volumeSlider);
    mSpeedBar = findViewById(R.id.tanSpeedSlider);
    mPitchSemiLabel = findViewById(R.id.pitchSemiLabel);
    mPitchSemiMinusButton = findViewById(R.id.pitchSemiMinusButton);
    mPitchSemiPlusButton = findViewById(R.id.pitchSemiPlusButton);
    mSpacingLabel = findViewById(R.id.tanSpacingLabel);
    mNotationLabel = findViewById(R.id.tanNotationLabel);

    // On Android 12 and later the callback is registered only if READ_PHONE_STATE is granted;
    // otherwise calls do not stop playback.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        mTelephonyManager.registerTelephonyCallback(ContextCompat.getMainExecutor(getApplicationContext()), callStateListener);
      }
    } else {
      mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // Fills every control from Drone before the listeners are attached.
    refreshUI();

    // Add Listeners
    mTanStringLabel.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        showCustomMenu(FIRST_STRING);
        return false;
      }
    });
    mSaLabel.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        showCustomMenu(PITCHES);
        return false;
      }
    });
    mSpacingLabel.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        showCustomMenu(PAUSE_AFTER);
        return false;
      }
    });
    mNotationLabel.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Toggles notation and redraws, because both the pitch label and the notation label depend
        // on it.
        Drone.getInstance().setIndianNotation(!Drone.getInstance().isIndianNotation());
        refreshUI();
        return false;
      }
    });


    mPlayButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (isPlaying) {
          stopTrack();
        } else {
          startTrack();
        }
      }
    });
    mPitchSemiMinusButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pitch offset is kept within -100 to 100 by these two buttons; at -100 a minus tap does
        // nothing.
        int currentVal = Drone.getInstance().getCurrentPitchSemi();
        if (currentVal > -100) {
          currentVal--;
          Drone.getInstance().setCurrentPitchSemi(currentVal);
          mPitchSemiLabel.setText(currentVal + "");
        }
      }
    });
    mPitchSemiPlusButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        int currentVal = Drone.getInstance().getCurrentPitchSemi();
        // Upper bound of the same range: at 100 a plus tap changes nothing; at 99 it becomes 100
        // and the label shows "100".
        if (currentVal < 100) {
          currentVal++;
          Drone.getInstance().setCurrentPitchSemi(currentVal);
          mPitchSemiLabel.setText(currentVal + "");
        }
      }
    });
    mVolBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      // Also fires when refreshUI calls setProgress, which simply writes Drone's own value back.
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Drone.getInstance().setCurrentVol(progress);
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    mSpeedBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Drone.getInstance().setCurrentSpeed(progress);
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // The splash appears only when it has not been dismissed in this process and Drone reports no
    // runs left before the demo ad.
    if (!splashDisplayed && Drone.getInstance().getRunsBeforeDemoAd() <= 0)
      createDialog(DIALOG_SPLASH).show();
  }

  /**
   * Reads Drone's current indices and looks up the display text in ISContentMgr's lists, so those
   * indices must be valid positions in them.
   */
  private void refreshUI() {
    Pitch pitch = ISContentMgr.getInstance().getPitches().get(Drone.getInstance().getCurrentSa());
    mTanStringLabel.setText(ISContentMgr.getInstance().getNotes().get(Drone.getInstance().getCurrentTanString()));
    // The pitch list has two labels per entry; the notation setting picks which one is shown.
    mSaLabel.setText(Drone.getInstance().isIndianNotation() ? pitch.getLabel() : pitch.getLabelEnglish());

    mVolBar.setProgress(Drone.getInstance().getCurrentVol());
    mSpeedBar.setProgress(Drone.getInstance().getCurrentSpeed());
    mPitchSemiLabel.setText(Drone.getInstance().getCurrentPitchSemi() + "");
    mSpacingLabel.setText(ISContentMgr.getInstance().getSpacings().get(Drone.getInstance().getCurrentSpacing()));
    mNotationLabel.setText(Drone.getInstance().isIndianNotation() ? "Indian" : "Western");

    // Tints are reapplied on every refresh.
    mVolBar.getThumb().setColorFilter(COLOR_ORANGE, PorterDuff.Mode.SRC_IN);
    mVolBar.getProgressDrawable().setColorFilter(COLOR_ORANGE, PorterDuff.Mode.SRC_IN);
    mSpeedBar.getThumb().setColorFilter(COLOR_ORANGE, PorterDuff.Mode.SRC_IN);
    mSpeedBar.getProgressDrawable().setColorFilter(COLOR_ORANGE, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Builds a list dialog for one of the three keys: fills dataSet with the display strings, notes
   * the label's current text to mark the selected row, and passes the tapped row's index to
   * handleCustomMenuSelection.
   */
  private void showCustomMenu(final String title) {
    ArrayList<String> dataSet = new ArrayList<String>();
    String currentValue = "";

    final Dialog dialog = new Dialog(this);
    int titleId = 0;
    if (title.equalsIgnoreCase(FIRST_STRING)) {
      dataSet = ISContentMgr.getInstance().getNotes();
      currentValue = mTanStringLabel.getText().toString();
      titleId = R.string.first_string;
    } else if (title.equalsIgnoreCase(PITCHES)) {
      ArrayList<Pitch> pitches = ISContentMgr.getInstance().getPitches();
      for (int i = 0; i < pitches.size(); i++) {
        Pitch eachPitch = pitches.get(i);
        // Pitch labels are built in the same order as getPitches, so a row index is also a pitch
        // index.
        dataSet.add(Drone.getInstance().isIndianNotation() ? eachPitch.getLabel() : eachPitch.getLabelEnglish());
      }
      currentValue = mSaLabel.getText().toString();
      titleId = R.string.pitches;
    } else if (title.equalsIgnoreCase(PAUSE_AFTER)) {
      dataSet = ISContentMgr.getInstance().getSpacings();
      currentValue = mSpacingLabel.getText().toString();
      titleId = R.string.pause_after;
    }

    TableLayout tableLayout = new TableLayout(this);
    tableLayout.setBackgroundColor(Color.LTGRAY);
    int counter = 0;
    int selIndex = 0;
    for (final String data : dataSet) {
      TableRow row = new TableRow(this);
      final Button btn = new Button(this);
      btn.setBackgroundColor(Color.WHITE);
      btn.setTextColor(Color.BLACK);
      btn.setText(data);
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      // The tag is the row's index in dataSet; counter is incremented after it is read.
      btn.setTag(counter++);
      btn.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      btn.setHighlightColor(Color.RED);
      btn.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          btn.setBackgroundColor(Color.LTGRAY);
          btn.invalidate();
          Integer selectedIndex = (Integer) v.getTag();
          handleCustomMenuSelection(title, selectedIndex);
          dialog.dismiss();
        }
      });
      if (currentValue.equalsIgnoreCase(data)) {
        btn.setBackgroundColor(COLOR_FADED_BROWN);
        // counter was already incremented, so the matching row is counter - 1; for the third item
        // the tag is 2, counter is 3 and selIndex is 2.
        selIndex = counter - 1;
      }
      // One-pixel separator added after each row, which is why the table holds two children per
      // item.
      View v = new View(this);
      v.setBackgroundColor(Color.LTGRAY);
      v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));

      row.addView(btn);
      tableLayout.addView(row);
      tableLayout.addView(v);
    }

    final ScrollView sv = new ScrollView(this);
    sv.setBackgroundColor(Color.LTGRAY);
    sv.addView(tableLayout);

    final int finalSelIndex = selIndex;
    // Posted so it runs after layout, when the table height is known.
    sv.post(new Runnable() {
      @Override
      public void run() {
        // every row is followed by a separator line
        int rowCount = tableLayout.getChildCount() / 2;
        // Scrolls so one row above the selection is visible. With 12 items the table has 24
        // children, so rowCount is 12; with selIndex 5 and a table 1200 px tall, trows is 4 and
        // the scroll is 1200 * 4 / 12 = 400. Multiplying before dividing keeps integer precision.
        int trows = finalSelIndex - 1;
        int height = tableLayout.getHeight() * trows / rowCount;
        sv.scrollTo(0, height);
      }
    });

    dialog.setContentView(sv);
    dialog.setTitle(getResources().getText(titleId));

    // The title view and divider are looked up by their framework ids and styled after setTitle.
    TextView tv = dialog.findViewById(android.R.id.title);
    tv.setGravity(Gravity.CENTER);
    tv.setBackgroundColor(COLOR_DARK_BROWN);
    tv.setTextColor(Color.WHITE);

    // title divider line
    int dividerId = Resources.getSystem().getIdentifier("titleDivider", "id", "android");
    View divider = dialog.findViewById(dividerId);
    divider.setBackgroundColor(COLOR_DARK_BROWN);

    // Dialogs are stretched to the full screen size before showing.
    resizeDialog(dialog);
    dialog.show();
  }

  /**
   * Stores the chosen index in Drone and updates the matching label; always returns true.
   */
  private boolean handleCustomMenuSelection(String title, int selectedId) {
    if (title.equalsIgnoreCase(FIRST_STRING)) {
      if (selectedId >= 0) {
        Drone.getInstance().setCurrentTanString(selectedId);
        mTanStringLabel.setText(ISContentMgr.getInstance().getNotes().get(selectedId));
      }
    } else if (title.equalsIgnoreCase(PAUSE_AFTER)) {
      if (selectedId >= 0) {
        Drone.getInstance().setCurrentSpacing(selectedId);
        mSpacingLabel.setText(ISContentMgr.getInstance().getSpacings().get(selectedId));
      }
    } else {
      Drone.getInstance().setCurrentSa(selectedId);
      refreshUI();
    }
    return true;
  }


  private void startTrack() {
    Drone.getInstance().play();
    isPlaying = true;
    refreshPlayAreas();
  }

  /**
   * Redraws the play controls one second after stopping, without holding the calling thread.
   */
  private void stopTrack() {
    Drone.getInstance().stop();
    // isPlaying is cleared at once, so a tap made before the delayed redraw starts playback again.
    isPlaying = false;
    mPlayButton.postDelayed(new Runnable() {
      public void run() {
        refreshPlayAreas();
      }
    }, 1000);
  }

  private void refreshPlayAreas() {
    // Red with "Stop" while playing, the other colour with "Play" when stopped, with the image
    // switched to match.
    mPlayButton.setBackgroundColor(isPlaying ? Color.RED : 0xffff8800);
    mPlayButton.setText(isPlaying ? "Stop" : "Play");
    mPlayImage.setImageResource(isPlaying ? R.drawable.tanpura_on : R.drawable.tanpura_off);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Saves Drone's settings each time the activity leaves the screen.
    Drone.getInstance().saveGuts();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
    menu.add(0, MENU_ABOUT, 0, "About").setIcon(R.drawable.ic_menu_info_details);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Item ids match the ones added in onCreateOptionsMenu.
    switch (item.getItemId()) {
      case MENU_HELP:
        createDialog(DIALOG_HELP).show();
        return true;
      case MENU_ABOUT:
        createDialog(DIALOG_ABOUT).show();
        return true;
    }
    return false;
  }

  protected Dialog createDialog(int id) {
    final Dialog dialog = new Dialog(this);
    // Help and About keep a title bar and get the same styling as showCustomMenu; the splash has
    // no title.
    if (id != DIALOG_SPLASH) {
      TextView tv = dialog.findViewById(android.R.id.title);
      tv.setGravity(Gravity.CENTER);
      tv.setBackgroundColor(COLOR_DARK_BROWN);
      tv.setTextColor(Color.WHITE);

      // title divider line
      int dividerId = Resources.getSystem().getIdentifier("titleDivider", "id", "android");
      View divider = dialog.findViewById(dividerId);
      divider.setBackgroundColor(COLOR_DARK_BROWN);
    }
    switch (id) {
      case DIALOG_HELP:
        dialog.setContentView(R.layout.help);
        dialog.setTitle("Tanpura Droid Help");
        WebView webView = dialog.findViewById(R.id.help_text);
        // Background for the help page, which is loaded from the app's assets.
        webView.setBackgroundColor(0x00424242);
        webView.loadUrl("file:///android_asset/help.htm");
        break;
      case DIALOG_ABOUT:
        dialog.setContentView(R.layout.about);
        dialog.setTitle("About Tanpura Droid...");

        TextView urlTextView = dialog.findViewById(R.id.about_url);
        urlTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.music-apps.example"));
            startActivity(browserIntent);
          }
        });
        break;
      case DIALOG_SPLASH:
        final Drone.DemoAd ad = Drone.getInstance().getCurrentDemoAd();
        // The splash forces landscape; both of its buttons switch back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.splash);
        LinearLayout splashView = dialog.findViewById(R.id.splashView);
        splashView.setBackgroundColor(ad.background);
        // Not cancelable, so only the Skip or More button closes the splash.
        dialog.setCancelable(false);
        final Button skipButton = dialog.findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Marks the splash as seen for this process without counting the ad as completed.
            splashDisplayed = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.dismiss();
          }
        });
        Button moreButton = dialog.findViewById(R.id.moreButton);
        moreButton.setText("More on " + ad.product);
        moreButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            splashDisplayed = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.dismiss();
            // Following the link counts as a completed ad, just as the video playing to its end
            // does.
            Drone.getInstance().demoAdCompleted();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(ad.siteURL));
            startActivity(browserIntent);
          }
        });
        VideoView videoView = dialog.findViewById(R.id.videoView);
        // Plays a raw resource of this package, chosen by the current demo ad's id.
        String videoPath = "android.resource://" + getPackageName() + "/" + ad.videoId;
        videoView.setVideoPath(videoPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            // When the video ends, the skip button reads Close and the ad is reported completed;
            // the user still has to tap to dismiss.
            skipButton.setText("Close");
            Drone.getInstance().demoAdCompleted();
          }
        });
        videoView.start();
        break;
      default:
        return null;
    }
    // Only reached for the three known ids; the default case has already returned null.
    resizeDialog(dialog);
    return dialog;
  }

  /**
   * Sizes the dialog window to the display's width and height in pixels.
   */
  private void resizeDialog(Dialog dialog) {
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    int screenWidth;
    int screenHeight;

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      //noinspection deprecation
      screenWidth = windowManager.getDefaultDisplay().getWidth();
      //noinspection deprecation
      screenHeight = windowManager.getDefaultDisplay().getHeight();
    } else {
      // Point-based display size lookup.
      Point size = new Point();
      windowManager.getDefaultDisplay().getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    }
    dialog.getWindow().setLayout(screenWidth, screenHeight);
  }

  /**
   * Sizes appFrame to the screen height less the action bar and 20 px, with a 320:480
   * width-to-height ratio unless the screen is too narrow. Example: 1920 px tall with a 168 px
   * action bar gives height 1732 and ratio width 1732 * 320 / 480 = 1154; on a 1080 px wide screen
   * the limit is 1030, so width is 1030.
   */
  private void adjustScreenSize() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    TypedValue tv = new TypedValue();
    getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
    // Converts the resolved action bar size attribute into pixels.
    int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

    int height = metrics.heightPixels - actionBarHeight - 20;
    int width = Math.min(((height * 320 / 480)), metrics.widthPixels - 50);
    FrameLayout frame = findViewById(R.id.appFrame);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frame.getLayoutParams();
    layoutParams.height = height;
    layoutParams.width = width;
    frame.setLayoutParams(layoutParams);

  }
}
