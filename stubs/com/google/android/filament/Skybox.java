/* Stand-in for Filament's Skybox (only passed as null here). */
package com.google.android.filament;

public class Skybox {
}
