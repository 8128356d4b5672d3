/* Stand-in for Filament's Engine (no renderer is rebuilt): one engine object that builders take; it renders nothing. */
package com.google.android.filament;

public class Engine {
    public static Engine create() {
        return new Engine();
    }
}
