/*
 * Holds the fixed display labels as one shared instance: twelve note names, twelve pitch labels
 * starting at A#, and four spacing labels. The constructor fills the lists once, and the getters
 * return the live lists. The order of the spacing labels matches the ordinals of Drone.Spacings,
 * so a list position can be passed straight to Drone.setCurrentSpacing.
 */
package com.belbevex.is.model;

import java.util.ArrayList;

public class ISContentMgr {


    private static final ISContentMgr INSTANCE = new ISContentMgr();

    private ArrayList<String> notes;
    private ArrayList<Pitch> pitches;
    private ArrayList<String> spacings;


    private ISContentMgr() {
        notes = new ArrayList<>();
        pitches = new ArrayList<>();
        spacings = new ArrayList<>();

        init();

    }

    public static ISContentMgr getInstance() {
        return INSTANCE;
    }

     /**
      * The lists are never cleared, so each extra call appends another copy of every label.
      */
     public void init( ) {
         notes.add("Sa");
         notes.add("Re komal");
         notes.add("Re");
         notes.add("Ga komal");
         notes.add("Ga");
         notes.add("Ma");
         notes.add("Ma tivra");
         notes.add("Pa");
         notes.add("Dha komal");
         notes.add("Dha");
         notes.add("Ni komal");
         notes.add("Ni");

         pitches.add(new Pitch ("Black 5","A#"));
         pitches.add(new Pitch ("White 7","B"));
         pitches.add(new Pitch ("White 1","C"));
         pitches.add(new Pitch ("Black 1","C#"));
         pitches.add(new Pitch ("White 2","D"));
         pitches.add(new Pitch ("Black 2","D#"));
         pitches.add(new Pitch ("White 3","E"));
         pitches.add(new Pitch ("White 4","F"));
         pitches.add(new Pitch ("Black 3","F#"));
         pitches.add(new Pitch ("White 5","G"));
         pitches.add(new Pitch ("Black 4","G#"));
         pitches.add(new Pitch ("White 6","A"));

         spacings.add("First & Last");
         spacings.add("Last");
         spacings.add("First");
         spacings.add("No Pause");

     }

    /**
     * The list itself is returned, so a caller's changes are seen by every other user.
     */
    public ArrayList<String> getNotes() {
        return notes;
    }

    public ArrayList<Pitch> getPitches() {
        return pitches;
    }

    public ArrayList<String> getSpacings() {
        return spacings;
    }
}
