package com.belbevex.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belbevex.is.model.Drone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ISTest {

  private IS activity;

  /** Drone and IS keep static state; each test starts as a new process would. */
  @Before
  public void newProcess() {
    ReflectionHelpers.setStaticField(Drone.class, "alreadyInitialized", false);
    ReflectionHelpers.setStaticField(IS.class, "splashDisplayed", false);
    activity = Robolectric.buildActivity(IS.class).setup().get();
  }

  /** Waits for the playing thread to fade out, so that it cannot stop the next test's drone. */
  @After
  public void silence() throws InterruptedException {
    Drone.getInstance().stop();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().endsWith("PlayDroneThread")) thread.join(10000);
    }
  }

  private TextView view(int id) {
    return (TextView) activity.findViewById(id);
  }

  private String text(int id) {
    return view(id).getText().toString();
  }

  private static Dialog touch(TextView label) {
    label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowDialog.getLatestDialog();
  }

  private static String title(Dialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.title)).getText().toString();
  }

  private static TableLayout entries(Dialog dialog) {
    ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
    return (TableLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  private static Button entry(Dialog dialog, int index) {
    return (Button) ((TableRow) entries(dialog).getChildAt(2 * index)).getChildAt(0);
  }

  /** What the drone's pool has played of one sample, once it has played it at least once. */
  private static List<ShadowSoundPool.Playback> played(int sample) throws InterruptedException {
    ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(Drone.getInstance(), "pool"));
    for (int i = 0; i < 100 && !pool.wasResourcePlayed(sample); i++) Thread.sleep(50);
    return pool.getResourcePlaybacks(sample);
  }

  private static int backgroundColor(TextView view) {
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
  }

  @Test
  public void playButtonPlaysFourStringsAndStops() throws InterruptedException {
    Button play = (Button) view(R.id.playButton);
    ImageView image = (ImageView) activity.findViewById(R.id.playImage);
    play.performClick();
    assertEquals("Stop", play.getText().toString());
    assertEquals(0xffff0000, backgroundColor(play));
    assertEquals(R.drawable.tanpura_on, shadowOf(image.getDrawable()).getCreatedFromResId());
    assertFalse(played(R.raw.tn1str40).isEmpty());
    assertTrue(played(R.raw.tn1str20).size() >= 2);
    assertFalse(played(R.raw.tn1str10).isEmpty());

    play.performClick();
    assertEquals("Play", play.getText().toString());
    assertEquals(0xffff8800, backgroundColor(play));
    assertEquals(R.drawable.tanpura_off, shadowOf(image.getDrawable()).getCreatedFromResId());
    int plays = played(R.raw.tn1str10).size() + played(R.raw.tn1str20).size();
    Thread.sleep(1500);
    assertEquals(plays, played(R.raw.tn1str10).size() + played(R.raw.tn1str20).size());
  }

  @Test
  public void firstStringDialogSetsDroneAndLabel() {
    Dialog dialog = touch(view(R.id.tanStringLabel));
    assertEquals("First String", title(dialog));
    assertEquals(24, entries(dialog).getChildCount());
    assertEquals(0xFFAC8282, backgroundColor(entry(dialog, 7)));
    entry(dialog, 9).performClick();
    assertFalse(dialog.isShowing());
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
    assertEquals(9, Drone.getInstance().getCurrentSa());
    assertEquals("G", text(R.id.saLabel));
  }

  @Test
  public void pauseDialogSetsDroneAndLabel() {
    Dialog dialog = touch(view(R.id.tanSpacingLabel));
    assertEquals("Pause After...", title(dialog));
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
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 5, 0);
    ((SeekBar) activity.findViewById(R.id.volumeSlider)).setProgress(50);
    assertEquals(50, Drone.getInstance().getCurrentVol());

    view(R.id.playButton).performClick();
    ShadowSoundPool.Playback first = played(R.raw.tn1str10).get(0);
    assertEquals(0.2f, first.leftVolume, 0.001f);
    assertEquals(0.2f, first.rightVolume, 0.001f);
  }

  @Test
  public void speedSliderSetsDroneSpeed() {
    ((SeekBar) activity.findViewById(R.id.tanSpeedSlider)).setProgress(100);
    assertEquals(100, Drone.getInstance().getCurrentSpeed());
  }
}
