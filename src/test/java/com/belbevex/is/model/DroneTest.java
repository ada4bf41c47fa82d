package com.belbevex.is.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import com.belbevex.is.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroneTest {

  /** The rate the string hands the pool for a key: low sample up to Sa 5, mid sample above. */
  private static float rate(int sa, int key, int cents, int sample) {
    Drone.getInstance().setCurrentSa(sa);
    Drone.getInstance().setCurrentPitchSemi(cents);
    SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    new DroneString(pool, RuntimeEnvironment.getApplication(), R.raw.tn1str20, R.raw.tn2str20, 3, 10, false).play(key);
    return shadowOf(pool).getResourcePlaybacks(sample).get(0).rate;
  }

  @Test
  public void playbackRateShiftsFromTheSamplesBaseKeyBySemitonesAndCents() {
    assertEquals(1.0f, rate(3, 3, 0, R.raw.tn1str20), 1e-6f);
    assertEquals((float) Math.pow(2, 2 / 12.0), rate(5, 5, 0, R.raw.tn1str20), 1e-5f);
    assertEquals((float) Math.pow(2, -4 / 12.0), rate(6, 6, 0, R.raw.tn2str20), 1e-5f);
    assertEquals((float) Math.pow(2, 50 / 1200.0), rate(10, 10, 50, R.raw.tn2str20), 1e-5f);
  }
}
