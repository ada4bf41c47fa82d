/*
 * Pairs a pitch's display label with its English note name; both are set once in the constructor.
 */
package com.belbevex.is.model;

public class Pitch {

    private String label;
    private String labelEnglish;

    public Pitch(String label, String labelEnglish) {
        this.label = label;
        this.labelEnglish= labelEnglish;
    }

    public String getLabel() {
        return label;
    }
    public String getLabelEnglish() {
        return labelEnglish;
    }
}
