/*
 * Robolectric tests of the Drone model apart from the activity. One part checks the playback rate
 * that a DroneString gives the pool for a key, after Sa and the fine tuning have been set on the
 * singleton. The other part checks the demo ad rotation and its countdown after init has read a
 * stored ad index from TDPrefs.
 */
package com.belbevex.is.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belbevex.is.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DroneTest {

  /** The rate the string hands the pool for a key: low sample up to Sa 5, mid sample above. */
  private static float rate(int sa, int key, int cents, int sample) {
    Drone.getInstance().setCurrentSa(sa);
    Drone.getInstance().setCurrentPitchSemi(cents);
    // A fresh pool per call means that get(0) below is this call's own playback. If the expected
    // sample was not the one played, get(0) throws.
    SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    // The assertions fit 3 as the low sample's base key and 10 as the mid sample's base key.
    new DroneString(pool, RuntimeEnvironment.getApplication(), R.raw.tn1str20, R.raw.tn2str20, 3, 10, false).play(key);
    return shadowOf(pool).getResourcePlaybacks(sample).get(0).rate;
  }

  @Test
  public void playbackRateShiftsFromTheSamplesBaseKeyBySemitonesAndCents() {
    assertEquals(1.0f, rate(3, 3, 0, R.raw.tn1str20), 1e-6f);
    // With Sa 5 on the low sample, the key is 5 − 3 = 2 semitones up, giving a rate of 2^(2/12);
    // with Sa 6 on the mid sample it is 6 − 10 = −4.
    assertEquals((float) Math.pow(2, 2 / 12.0), rate(5, 5, 0, R.raw.tn1str20), 1e-5f);
    assertEquals((float) Math.pow(2, -4 / 12.0), rate(6, 6, 0, R.raw.tn2str20), 1e-5f);
    // The cents add on top: 50 cents at the base key gives a rate of 2^(50/1200).
    assertEquals((float) Math.pow(2, 50 / 1200.0), rate(10, 10, 50, R.raw.tn2str20), 1e-5f);
  }

  /** A first init, as a new process makes it, over what TDPrefs holds. */
  private static Drone startWithStoredAdIndex(int index) {
    Application app = RuntimeEnvironment.getApplication();
    // commit() writes synchronously, so the index is stored before init reads it.
    app.getSharedPreferences("TDPrefs", Context.MODE_PRIVATE).edit().putInt("demoAdIndex", index).commit();
    ReflectionHelpers.setStaticField(Drone.class, "alreadyInitialized", false);
    Drone.getInstance().init(app);
    return Drone.getInstance();
  }

  @Test
  public void demoAdsCycleAndRestartTheCountdown() {
    Drone drone = startWithStoredAdIndex(0);
    assertEquals(R.raw.swarshala5, drone.getCurrentDemoAd().videoId);
    // Each completion restarts the countdown from that ad's value and advances to the next ad: 6
    // after the first, 21 after the second, then back to the start.
    drone.demoAdCompleted();
    assertEquals(6, drone.getRunsBeforeDemoAd());
    assertEquals(R.raw.ishala4, drone.getCurrentDemoAd().videoId);
    drone.demoAdCompleted();
    assertEquals(21, drone.getRunsBeforeDemoAd());
    assertEquals(R.raw.swarshala5, drone.getCurrentDemoAd().videoId);
  }

  @Test
  public void initWrapsAStoredAdIndexOntoTheList() {
    // A stored index of 3 lands on the second ad, which fits 3 wrapping to 1 on a two-ad list.
    assertEquals(R.raw.ishala4, startWithStoredAdIndex(3).getCurrentDemoAd().videoId);
  }
}
