/* Stand-in for Filament's View: takes its colour grading; renders nothing. */
package com.google.android.filament;

public class View {
    public void setColorGrading(ColorGrading colorGrading) {
    }
}
