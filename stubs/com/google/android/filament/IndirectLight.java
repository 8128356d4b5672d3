/* Stand-in for Filament's IndirectLight (only passed as null here). */
package com.google.android.filament;

public class IndirectLight {
}
