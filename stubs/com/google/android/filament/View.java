/* Stand-in for Filament's View: holds its colour grading; renders nothing. */
package com.google.android.filament;

public class View {
    private ColorGrading colorGrading;

    public void setColorGrading(ColorGrading colorGrading) {
        this.colorGrading = colorGrading;
    }

    public ColorGrading getColorGrading() {
        return colorGrading;
    }
}
