/*
 * Keeps one shared set of drone settings and runs the drone playback. `init` needs to run before
 * `play`, because it creates the audio manager, the sound pool and the four `DroneString` voices,
 * and it loads saved settings from shared preferences the first time it runs in a process. `play`
 * starts a `PlayDroneThread`, which plays the four strings in turn with a timed wait between them.
 * `stop` and a newer play thread end that loop through the volatile `muteTrack` and `playThread`
 * fields. `saveGuts` writes the settings back to preferences.
 */
package com.belbevex.is.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belbevex.is.R;

import java.util.ArrayList;

public class Drone {

    private static final String PREFS_NAME = "TDPrefs";
    private static final Drone INSTANCE = new Drone();
    /**
     * Static, so preferences load only once per process even when `init` runs again with a new
     * `Context`; the pool and the strings are still rebuilt on each call.
     */
    private static boolean alreadyInitialized = false;
    private float sampleRate = 44100.0F;
    private Context context;
    private SoundPool pool;
    private AudioManager audioMgr;
    private DroneString firstString;
    private DroneString secondString;
    private DroneString thirdString;
    private DroneString lastString;
    /**
     * While true, no play thread should be sounding: `play` starts a thread only when it is true,
     * and the play loop and `keepPlaying` end once it becomes true.
     */
    private volatile boolean muteTrack;
    // The thread that plays now. One that another has replaced fades out and ends.
    private volatile Thread playThread;
    private float leftVol;
    private float rightVol;
    private int currentSa;
    private int currentPitchSemi;
    private int currentTanString;
    private int currentVol;
    private int currentSpeed;
    private int currentDemoAdIndex;
    private int currentRunsToWait;
    private Spacings currentSpacing;
    private boolean indianNotation;
    private ArrayList<DemoAd> demoAds;

    private Drone() {
    }

    public static Drone getInstance() {
        return INSTANCE;
    }

    public void init(Context c) {

        this.context = c;

        audioMgr = ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE));
        // Releasing the old pool frees samples loaded by an earlier `init`; the four strings below
        // then load into the new pool.
        if (pool != null) pool.release();
        pool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);


        if ( !alreadyInitialized ){

            demoAds= new ArrayList<>();
            demoAds.add(new DemoAd("SwarShala", R.raw.swarshala5, "https://www.apps-vendor.example/SwarShala?ref=td" , 6, Color.BLACK));
            demoAds.add(new DemoAd("iShala", R.raw.ishala4, "https://www.apps-vendor.example/iShala?ref=td" , 21, Color.WHITE));


            muteTrack=true;

            SharedPreferences appPrefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            currentSa = appPrefs.getInt("currentSa", 3);
            currentPitchSemi = appPrefs.getInt("currentPitchSemi", 0);
            currentTanString = appPrefs.getInt("currentTanString", 7);
            currentVol = appPrefs.getInt("currentVol", 80);
            currentSpeed = appPrefs.getInt("currentSpeed", 40);
            currentDemoAdIndex = appPrefs.getInt("demoAdIndex", 0);
            // Keeps a stored index inside the list, e.g. a stored 5 with two ads becomes 1.
            currentDemoAdIndex = currentDemoAdIndex % demoAds.size();

            currentRunsToWait = appPrefs.getInt("runsToWait", 1);
            // The spacing is stored as its ordinal, so reordering the `Spacings` constants changes
            // what saved values mean.
            currentSpacing = Spacings.values()[appPrefs.getInt("currentSpacings", 0)];
            indianNotation = appPrefs.getBoolean("indianNotation", false);

            // Counts this process start against the wait; `demoAdCompleted` later resets it to the
            // shown ad's own `runsToWait`, e.g. 6 for the first ad.
            currentRunsToWait--;

            alreadyInitialized = true;
        }


        // With default settings `firstString` plays key 3 + 7 = 10, which equals its low key, so
        // it sounds at rate 1.0 when the pitch offset is 0.
        firstString = new DroneString(pool, c, R.raw.tn1str10, R.raw.tn2str10, 10, 17, true);
        secondString = new DroneString(pool, c, R.raw.tn1str20, R.raw.tn2str20, 3, 10, false);
        thirdString = new DroneString(pool, c, R.raw.tn1str20, R.raw.tn2str20, 3, 10, false);
        lastString = new DroneString(pool, c, R.raw.tn1str40, R.raw.tn2str40, 3, 10, false);



    }

    public void play() {
        // Takes the system music volume as a fraction, e.g. 10 of 15 gives about 0.667;
        // `getLeftVol` then scales it by `currentVol`/100, so 80 yields about 0.533.
        rightVol = leftVol = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        // A thread starts only while muted, so repeated `play` calls during playback do not stack
        // threads.
        if ( muteTrack ){
            // The new thread starts after the one it replaces has faded out.
            Thread theThread = playThread = new PlayDroneThread(playThread);
            muteTrack=false;

            theThread.setPriority(Thread.MAX_PRIORITY);
            theThread.start();
        }

    }

    public void stop() {
        // Only raises the flag; the play thread notices it within one `keepPlaying` wait, then
        // fades out on its own thread.
        muteTrack=true;
    }

    /**
     * Lowers all four strings in 20 steps 35 ms apart, about 700 ms, reaching 5% of the starting
     * volume at the last step (i = 19) before the streams are stopped. It runs on the play thread
     * and blocks it meanwhile.
     */
    private void fadeOut() {
        float startingLeftVol = getLeftVol();
        for ( int i=0; i<20;i++){
            float frac = i / 20.0f;
                float f = startingLeftVol * (1.0f - frac);
            firstString.forceVolume(f);
            secondString.forceVolume(f);
            thirdString.forceVolume(f);
            lastString.forceVolume(f);
            try {
                Thread.sleep(35);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        firstString.stop();
        secondString.stop();
        thirdString.stop();
        lastString.stop();


    }

    // Waits one beat (shorter at higher speed); returns false once the drone has been stopped.
    private boolean   keepPlaying() {
        // Checking again after the sleep lets a stop, or a replacing thread that arrives during
        // the wait, end the loop before another string plays.
        if ( muteTrack || playThread != Thread.currentThread()) return false;


            try {
                // Integer division: speed 40 gives 32000/50 = 640 ms and speed 0 gives 3200 ms.
                Thread.sleep(  32000/(currentSpeed+10));
            } catch (Exception ex) {
            }
            if ( muteTrack || playThread != Thread.currentThread()) return false;

            return true;


    }

    public void saveGuts() {


        SharedPreferences appPrefs =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();

        editor.putInt("currentSa", currentSa);
        editor.putInt("currentPitchSemi", currentPitchSemi);
        editor.putInt("currentTanString", currentTanString);
        editor.putInt("currentVol", currentVol);
        editor.putInt("currentSpeed", currentSpeed);
        editor.putInt("demoAdIndex", currentDemoAdIndex);
        editor.putInt("runsToWait", currentRunsToWait);
        editor.putInt("currentSpacings", currentSpacing.ordinal());
        editor.putBoolean("indianNotation", indianNotation);

        // `commit` writes synchronously, so the values are stored by the time `saveGuts` returns.
        editor.commit();

    }

    public int getCurrentSa() {
        return currentSa;
    }

    public void setCurrentSa(int sa) {
        currentSa = sa;
    }


    enum Spacings {
        AFTER_FIRST_AND_LAST,
        AFTER_LAST,
        AFTER_FIRST,
        NO_SPACING
    }

    public int getCurrentPitchSemi() {
        return currentPitchSemi;
    }

    public void setCurrentPitchSemi(int p) {
        currentPitchSemi = p;
    }

    public int getCurrentTanString() {
        return currentTanString;
    }


    public void setCurrentTanString(int str) {
        currentTanString = str;
    }

    public int getCurrentVol() {
        return currentVol;
    }

    public void setCurrentVol(int v) {
        currentVol = v;
    }


    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(int speed) {
        currentSpeed = speed;
    }

    public float getLeftVol() {
        // The volume captured in `play`, scaled by the `currentVol` percentage; `getRightVol`
        // works the same way.
        return leftVol * (currentVol / 100f);
    }

    public void setLeftVol(float Vol) {
        this.leftVol = Vol;
    }

    public float getRightVol() {
        return rightVol * (currentVol / 100f);
    }

    public void setRightVol(float Vol) {
        this.rightVol = Vol;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public int getCurrentSpacing(){
        return currentSpacing.ordinal();
    }

    public void setCurrentSpacing(int newVal) {
        // `newVal` must be an ordinal from 0 to 3, or the array lookup throws
        // `ArrayIndexOutOfBoundsException`.
        currentSpacing = Spacings.values()[newVal];
    }

    public boolean isIndianNotation() {
        return indianNotation;
    }

    public void setIndianNotation( boolean b){
        indianNotation = b;
    }

    public int getRunsBeforeDemoAd() {
        return currentRunsToWait;
    }

    /**
     * Sets the wait to the finished ad's `runsToWait`, moves cyclically to the next ad and saves
     * at once, so the change survives a restart.
     */
    public void demoAdCompleted() {
        DemoAd ad = getCurrentDemoAd();
        currentRunsToWait = ad.runsToWait;

        currentDemoAdIndex++;
        currentDemoAdIndex = currentDemoAdIndex % demoAds.size();

        saveGuts();


    }

    public DemoAd getCurrentDemoAd( ) {
        return demoAds.get(currentDemoAdIndex);

    }

    private class PlayDroneThread extends Thread  {

        private final Thread previous;

        public PlayDroneThread(Thread previous) {
            this.previous = previous;
        }

        public void run()   {
            try {
                // Waiting for the previous thread lets its fade-out finish before this thread's
                // notes start, so the shared strings are not driven by two threads at once.
                if (previous != null) previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each pass plays the four strings in order with a wait after each one. `AFTER_FIRST`
            // adds one more wait after `firstString`, `AFTER_LAST` one after `lastString`,
            // `AFTER_FIRST_AND_LAST` both, and `NO_SPACING` none.
            while ( !muteTrack && playThread == this) {
                firstString.play(currentSa + currentTanString);
                if ( !keepPlaying()) break;


                if ((currentSpacing == Spacings.AFTER_FIRST) ||
                        (currentSpacing == Spacings.AFTER_FIRST_AND_LAST)) {
                    if ( !keepPlaying()) break;
                }

                secondString.play(currentSa);
                if ( !keepPlaying())  break;

                thirdString.play(currentSa);
                if ( !keepPlaying()) break;

                lastString.play(currentSa);
                if ( !keepPlaying()) break;

                if ((currentSpacing == Spacings.AFTER_LAST) ||
                        (currentSpacing == Spacings.AFTER_FIRST_AND_LAST)) {
                    if ( !keepPlaying()) break;
                }
            }
            fadeOut();
            // Only the current thread marks the drone muted; a thread that was replaced leaves the
            // flag false so its successor keeps playing.
            if (playThread == this) muteTrack=true;
        }
    }

    public class DemoAd {

        public String product;
        public int videoId;
        public String siteURL;
        public int runsToWait;
        public int background;

        public DemoAd(String product, int videoId, String siteURL, int runsToWait, int background){
            this.product = product;
            this.videoId = videoId;
            this.siteURL = siteURL;
            this.runsToWait = runsToWait;
            this.background = background;
        }
    }
}
