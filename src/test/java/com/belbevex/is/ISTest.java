/*
 * Robolectric tests for the IS activity. Each test launches it with the static flags of Drone and
 * IS reset, then works its labels, dialogs, sliders, buttons and menu. It checks the shared Drone
 * singleton, what that singleton's SoundPool has played, the values stored under "TDPrefs", and
 * the intents the activity starts. Teardown stops the drone and waits for its playing threads, so
 * one test's sound cannot reach the next. Tests that need another configuration or a granted
 * permission call launch() again after setting it up.
 */
package com.belbevex.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.belbevex.is.model.Drone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ISTest {

  /**
   * Both fields are replaced on every launch(), including the relaunches inside a test, so helpers
   * always read the newest activity.
   */
  private ActivityController<IS> controller;
  private IS activity;

  /** Drone and IS keep static state; each launch here starts as a new process would. */
  @Before
  public void launch() {
    ReflectionHelpers.setStaticField(Drone.class, "alreadyInitialized", false);
    ReflectionHelpers.setStaticField(IS.class, "splashDisplayed", false);
    // setup() takes the activity through create, start and resume, so the splash dialog and the
    // saved settings are in place before any test body runs.
    controller = Robolectric.buildActivity(IS.class).setup();
    activity = controller.get();
  }

  /** Waits for the playing thread to fade out, so that it plays nothing into the next test. */
  @After
  public void silence() throws InterruptedException {
    Drone.getInstance().stop();
    // Each join waits at most 10 s; a thread still running after that is left behind and the test
    // ends anyway.
    for (Thread thread : droneThreads()) thread.join(10000);
  }

  private static List<Thread> droneThreads() {
    List<Thread> threads = new ArrayList<>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Threads are picked out by the suffix of their class name, not by type, across every live
      // thread in the JVM.
      if (thread.getClass().getName().endsWith("PlayDroneThread")) threads.add(thread);
    }
    return threads;
  }

  private TextView view(int id) {
    return activity.findViewById(id);
  }

  private String text(int id) {
    return view(id).getText().toString();
  }

  private static Dialog touch(TextView label) {
    // The labels react to a touch-down rather than a click, so one ACTION_DOWN at (0,0) is sent
    // and the main looper is run until posted work is done.
    label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    shadowOf(Looper.getMainLooper()).idle();
    // If the touch opens no dialog, this returns whichever dialog was shown last, so the callers
    // that need no dialog ignore the result.
    return ShadowDialog.getLatestDialog();
  }

  private static String title(Dialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.title)).getText().toString();
  }

  private static TableLayout entries(Dialog dialog) {
    ViewGroup content = dialog.findViewById(android.R.id.content);
    // Expects the dialog content's first child to hold the TableLayout as its own first child; a
    // different layout shape gives a ClassCastException or null here.
    return (TableLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  private static Button entry(Dialog dialog, int index) {
    // Entries are taken only from even-numbered rows, so entry n is row 2n; for example entry 9 is
    // row 18 of 24.
    return (Button) ((TableRow) entries(dialog).getChildAt(2 * index)).getChildAt(0);
  }

  /** What the drone's pool has played of one sample, once it has played it at least once. */
  private static List<ShadowSoundPool.Playback> played(int sample) throws InterruptedException {
    // The pool is a private field of the Drone singleton, read by reflection.
    ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(Drone.getInstance(), "pool"));
    // Playback runs on another thread, so this polls every 50 ms, at most 100 times (about 5 s);
    // after a timeout the list returned may be empty.
    for (int i = 0; i < 100 && !pool.wasResourcePlayed(sample); i++) Thread.sleep(50);
    return pool.getResourcePlaybacks(sample);
  }

  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("TDPrefs", Context.MODE_PRIVATE);
  }

  private static int backgroundColor(TextView view) {
    // Throws ClassCastException if the view's background is not a plain ColorDrawable.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  @Test
  public void startShowsDefaultSettings() {
    assertEquals("Pa", text(R.id.tanStringLabel));
    assertEquals("C#", text(R.id.saLabel));
    assertEquals("0", text(R.id.pitchSemiLabel));
    assertEquals("First & Last", text(R.id.tanSpacingLabel));
    assertEquals("Western", text(R.id.tanNotationLabel));
    assertEquals(80, ((SeekBar) activity.findViewById(R.id.volumeSlider)).getProgress());
    assertEquals(40, ((SeekBar) activity.findViewById(R.id.tanSpeedSlider)).getProgress());

    // At density 2 the frame leaves room for the 56 dp (112 px) action bar and 20 px more.
    RuntimeEnvironment.setQualifiers("xhdpi");
    // Relaunching resets the static flags and builds a new activity that picks up the xhdpi
    // qualifier.
    launch();
    int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    assertEquals(screenHeight - 112 - 20, activity.findViewById(R.id.appFrame).getLayoutParams().height);
  }

  @Test
  public void playButtonPlaysFourStringsAndStops() throws InterruptedException {
    Button play = (Button) view(R.id.playButton);
    ImageView image = activity.findViewById(R.id.playImage);
    play.performClick();
    assertEquals("Stop", play.getText().toString());
    assertEquals(0xffff0000, backgroundColor(play));
    assertEquals(R.drawable.tanpura_on, shadowOf(image.getDrawable()).getCreatedFromResId());
    // Each call waits up to about 5 s for its sample; the 20 sample has to have played at least
    // twice.
    assertFalse(played(R.raw.tn1str40).isEmpty());
    assertTrue(played(R.raw.tn1str20).size() >= 2);
    assertFalse(played(R.raw.tn1str10).isEmpty());

    long stopStart = System.nanoTime();
    play.performClick();
    // The stop click has to return within one second, so the fade-out cannot block the UI thread.
    assertTrue("a stop holds the UI thread", System.nanoTime() - stopStart < 1_000_000_000L);
    // Moves main-looper time on by one second so the UI changes posted after stopping are applied.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Play", play.getText().toString());
    assertEquals(0xffff8800, backgroundColor(play));
    assertEquals(R.drawable.tanpura_off, shadowOf(image.getDrawable()).getCreatedFromResId());
    int plays = played(R.raw.tn1str10).size() + played(R.raw.tn1str20).size();
    Thread.sleep(1500);
    // The counts of both samples are the same 1.5 s later, showing nothing plays after the stop.
    assertEquals(plays, played(R.raw.tn1str10).size() + played(R.raw.tn1str20).size());

    // Play, stop and play again at once: after the fade-out one thread plays on.
    play.performClick();
    // Three quick clicks end in the playing state: play, stop, play.
    play.performClick();
    play.performClick();
    Thread.sleep(2000);
    // Two seconds later the first thread has faded out, so exactly one playing thread is left.
    assertEquals(1, droneThreads().size());
    plays = played(R.raw.tn1str20).size();
    Thread.sleep(1500);
    // The remaining thread keeps playing, since the count of the 20 sample grows.
    assertTrue(played(R.raw.tn1str20).size() > plays);
  }

  @Test
  public void firstStringDialogSetsDroneAndLabel() {
    Dialog dialog = touch(view(R.id.tanStringLabel));
    assertEquals("First String", title(dialog));
    // 24 rows give 12 entries by the even-row rule in entry().
    assertEquals(24, entries(dialog).getChildCount());
    assertEquals(0xFFAC8282, backgroundColor(entry(dialog, 7)));
    entry(dialog, 9).performClick();
    assertFalse(dialog.isShowing());
    // Choosing entry 9 sets both the drone's string index and the label to match.
    assertEquals(9, Drone.getInstance().getCurrentTanString());
    assertEquals("Dha", text(R.id.tanStringLabel));
  }

  @Test
  public void pitchDialogSetsSaAndRedraws() {
    Dialog dialog = touch(view(R.id.saLabel));
    assertEquals("Pitches", title(dialog));
    assertEquals(24, entries(dialog).getChildCount());
    assertEquals("A#", entry(dialog, 0).getText().toString());
    entry(dialog, 9).performClick();
    // The entry index becomes the Sa value directly; entry 9 is shown as "G".
    assertEquals(9, Drone.getInstance().getCurrentSa());
    assertEquals("G", text(R.id.saLabel));
  }

  @Test
  public void pauseDialogSetsDroneAndLabel() {
    Dialog dialog = touch(view(R.id.tanSpacingLabel));
    assertEquals("Pause After...", title(dialog));
    // Eight rows hold four pause options; entry 3 is shown as "No Pause".
    assertEquals(8, entries(dialog).getChildCount());
    entry(dialog, 3).performClick();
    assertEquals(3, Drone.getInstance().getCurrentSpacing());
    assertEquals("No Pause", text(R.id.tanSpacingLabel));
  }

  @Test
  public void notationLabelSwitchesNotation() {
    touch(view(R.id.tanNotationLabel));
    assertTrue(Drone.getInstance().isIndianNotation());
    assertEquals("Indian", text(R.id.tanNotationLabel));
    // Switching notation also redraws the Sa label, so the default C# reads "Black 1".
    assertEquals("Black 1", text(R.id.saLabel));
    touch(view(R.id.tanNotationLabel));
    assertEquals("Western", text(R.id.tanNotationLabel));
    assertEquals("C#", text(R.id.saLabel));
  }

  @Test
  public void fineTuneMovesByOneWithinBounds() {
    activity.findViewById(R.id.pitchSemiPlusButton).performClick();
    assertEquals(1, Drone.getInstance().getCurrentPitchSemi());
    assertEquals("1", text(R.id.pitchSemiLabel));
    activity.findViewById(R.id.pitchSemiMinusButton).performClick();
    activity.findViewById(R.id.pitchSemiMinusButton).performClick();
    assertEquals("-1", text(R.id.pitchSemiLabel));

    // Fine tuning is limited to -100..100, so a plus at 100 and a minus at -100 leave the value
    // unchanged.
    Drone.getInstance().setCurrentPitchSemi(100);
    activity.findViewById(R.id.pitchSemiPlusButton).performClick();
    assertEquals(100, Drone.getInstance().getCurrentPitchSemi());
    Drone.getInstance().setCurrentPitchSemi(-100);
    activity.findViewById(R.id.pitchSemiMinusButton).performClick();
    assertEquals(-100, Drone.getInstance().getCurrentPitchSemi());
  }

  @Test
  public void volumeSliderScalesPlaybackVolume() throws InterruptedException {
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // Sets the system music volume to 2/5 of its maximum, which is exactly 0.4 when the maximum is
    // a multiple of 5.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 5, 0);
    ((SeekBar) activity.findViewById(R.id.volumeSlider)).setProgress(50);
    assertEquals(50, Drone.getInstance().getCurrentVol());

    view(R.id.playButton).performClick();
    ShadowSoundPool.Playback first = played(R.raw.tn1str10).get(0);
    // The slider at 50 gives 0.5, and 0.5 × 0.4 = 0.2 on each channel.
    assertEquals(0.2f, first.leftVolume, 0.001f);
    assertEquals(0.2f, first.rightVolume, 0.001f);
  }

  @Test
  public void speedSliderSetsDroneSpeed() {
    ((SeekBar) activity.findViewById(R.id.tanSpeedSlider)).setProgress(100);
    assertEquals(100, Drone.getInstance().getCurrentSpeed());
  }

  @Test
  public void helpMenuLoadsTheHelpAsset() throws IOException {
    shadowOf(activity).clickMenuItem(0);
    WebView help = ShadowDialog.getLatestDialog().findViewById(R.id.help_text);
    assertEquals("file:///android_asset/help.htm", shadowOf(help).getLastLoadedUrl());
    // Opening the asset proves help.htm exists in the APK; a missing file throws IOException and
    // fails the test.
    activity.getAssets().open("help.htm").close();
  }

  @Test
  public void aboutLinkOpensTheSite() {
    // Menu item 1 opens the about dialog, whose link view starts a browser intent.
    shadowOf(activity).clickMenuItem(1);
    ShadowDialog.getLatestDialog().findViewById(R.id.about_url).performClick();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://www.music-apps.example", browser.getDataString());
  }

  @Test
  public void splashShowsTheFirstAdAndMoreRecordsIt() {
    // The latest dialog right after launch is the splash, because splashDisplayed was reset in
    // launch().
    Dialog splash = ShadowDialog.getLatestDialog();
    Drone.DemoAd ad = Drone.getInstance().getCurrentDemoAd();
    assertTrue(splash.isShowing());
    assertFalse(shadowOf(splash).isCancelable());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    VideoView video = splash.findViewById(R.id.videoView);
    assertEquals("android.resource://com.belbevex.is/" + R.raw.swarshala5, shadowOf(video).getVideoPath());
    Button more = splash.findViewById(R.id.moreButton);
    assertEquals("More on " + ad.product, more.getText().toString());

    more.performClick();
    assertFalse(splash.isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    // "More" records the ad: the wait before the next demo ad becomes this ad's runsToWait and the
    // next ad is selected.
    assertEquals(ad.runsToWait, Drone.getInstance().getRunsBeforeDemoAd());
    assertEquals(R.raw.ishala4, Drone.getInstance().getCurrentDemoAd().videoId);
    // The next ad's index is saved, so it is shown on the next start.
    assertEquals(1, prefs().getInt("demoAdIndex", 0));
    assertEquals(ad.siteURL, shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void splashVideoEndRecordsTheAdAndSkipCloses() {
    Dialog splash = ShadowDialog.getLatestDialog();
    Button skip = splash.findViewById(R.id.skipButton);
    // The completion listener is called directly with a null player to act as the end of the
    // video.
    shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
    assertEquals("Close", skip.getText().toString());
    // The end of the video alone records the ad, advancing to the next one.
    assertEquals(R.raw.ishala4, Drone.getInstance().getCurrentDemoAd().videoId);

    skip.performClick();
    assertFalse(splash.isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    // Skip after the end of the video closes the splash without advancing the ad a second time.
    assertEquals(R.raw.ishala4, Drone.getInstance().getCurrentDemoAd().videoId);
  }

  @Test
  public void settingsAreKeptForTheNextStart() {
    activity.findViewById(R.id.pitchSemiPlusButton).performClick();
    // Pause entry 2 is saved as 2 and shown as "First" after the relaunch.
    entry(touch(view(R.id.tanSpacingLabel)), 2).performClick();
    touch(view(R.id.tanNotationLabel));
    ((SeekBar) activity.findViewById(R.id.volumeSlider)).setProgress(30);
    // Pausing and stopping the activity is what writes the settings to "TDPrefs".
    controller.pause().stop();
    assertEquals(1, prefs().getInt("currentPitchSemi", 0));
    assertEquals(2, prefs().getInt("currentSpacings", 0));
    assertTrue(prefs().getBoolean("indianNotation", false));
    assertEquals(30, prefs().getInt("currentVol", 0));
    // The default of 1 tells a stored 0 apart from a missing key.
    assertEquals(0, prefs().getInt("runsToWait", 1));

    launch();
    assertEquals("1", text(R.id.pitchSemiLabel));
    assertEquals("First", text(R.id.tanSpacingLabel));
    assertEquals("Black 1", text(R.id.saLabel));
    assertEquals(30, ((SeekBar) activity.findViewById(R.id.volumeSlider)).getProgress());
    // After the relaunch the drone reports -1 runs before the next demo ad.
    assertEquals(-1, Drone.getInstance().getRunsBeforeDemoAd());
  }

  @Test
  public void aCallStopsPlayback() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // Relaunching after granting READ_PHONE_STATE lets the new activity follow the phone's call
    // state.
    launch();
    Button play = (Button) view(R.id.playButton);
    play.performClick();
    assertEquals("Stop", play.getText().toString());

    TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    // A ringing call, once the main looper has run for a second, turns playback off and resets the
    // button to "Play".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Play", play.getText().toString());
  }
}
