package com.belbevex.is;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.belbevex.is.model.Drone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ISTest {

  /** Drone and IS keep static state; each test starts as a new process would. */
  @Before
  public void newProcess() throws Exception {
    setStatic(Drone.class, "alreadyInitialized", false);
    setStatic(IS.class, "splashDisplayed", false);
  }

  static void setStatic(Class<?> owner, String name, boolean value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.setBoolean(null, value);
  }

  private static String text(IS activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void startShowsDefaultSettings() {
    IS activity = Robolectric.buildActivity(IS.class).setup().get();

    assertEquals("Pa", text(activity, R.id.tanStringLabel));
    assertEquals("C#", text(activity, R.id.saLabel));
    assertEquals("0", text(activity, R.id.pitchSemiLabel));
    assertEquals("First & Last", text(activity, R.id.tanSpacingLabel));
    assertEquals("Western", text(activity, R.id.tanNotationLabel));
    assertEquals(80, ((SeekBar) activity.findViewById(R.id.volumeSlider)).getProgress());
    assertEquals(40, ((SeekBar) activity.findViewById(R.id.tanSpeedSlider)).getProgress());
  }
}
