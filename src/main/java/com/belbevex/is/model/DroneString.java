/*
 * Holds one drone voice: two samples loaded into the shared pool and at most one tracked stream.
 * Each `play` stops the previous stream, then picks a sample by `Drone`'s `currentSa` and
 * repitches it with a rate factor worked out from the key and `Drone`'s pitch offset.
 */
package com.belbevex.is.model;

import android.content.Context;
import android.media.SoundPool;

public class DroneString {

    private SoundPool pool;
    private int lowKey;
    private int midKey;
    private int lowSound;
    private int midSound;
    /**
     * Id of the last stream started; 0 means none, and `SoundPool.play` also returns 0 when it
     * fails.
     */
    private int stream;

    public DroneString(SoundPool pool, Context c, int tambura1, int tambura2, int lowKey, int midKey, boolean endTrack) {

        this.pool = pool;
        this.lowKey = lowKey;
        this.midKey = midKey;
        lowSound = pool.load(c, tambura1, 0);
        midSound = pool.load(c, tambura2, 0);
        stream = 0;
    }



    private void playSound(int key) {
        // A `currentSa` above 5 plays the second sample, pitched relative to `midKey`; 5 or below
        // plays the first, relative to `lowKey`.
        if (Drone.getInstance().getCurrentSa() > 5) {
            stream = pool.play(midSound, Drone.getInstance().getLeftVol(), Drone.getInstance().getRightVol(), 0, 0, getSampleRateFactor(key, false));
        } else {
            stream = pool.play(lowSound, Drone.getInstance().getLeftVol(), Drone.getInstance().getRightVol(), 0, 0, getSampleRateFactor(key, true));

        }
    }

    private void stopSound() {
        pool.stop(stream);
        stream = 0;

    }

    public void forceVolume(float vol) {
        pool.setVolume(stream, vol, vol);
    }

    public void play(int key) {
        // Stopping first keeps at most one stream per string, so `forceVolume` and `stop` always
        // act on the latest one.
        if (stream > 0) {
            stopSound();
        }
        playSound(key);
    }

    public void stop() {
        stopSound();

    }

    // Playback rate for shifting the sample by the key distance in semitones plus the fine pitch in cents.
    private float getSampleRateFactor(int key, boolean lowSound) {
        int startKey;

        if (lowSound) startKey = lowKey;
        else startKey = midKey;


        if ((key - startKey) == 0 && (Drone.getInstance().getCurrentPitchSemi() == 0))
            return 1.0F;
        else {
            // The sample rate is multiplied in and divided out, leaving 2^(cents/1200); e.g. key
            // 12 against `lowKey` 10 with pitch 0 gives 200 cents, a factor of about 1.122.
            return (float) (Drone.getInstance().getSampleRate() * Math.pow(2, ((key - startKey) * 100 + Drone.getInstance().getCurrentPitchSemi()) / 1200.0) / Drone.getInstance().getSampleRate());
        }
    }
}
