/* Stand-in for Sceneform's rendering.IEngine: gives the Filament engine. */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Engine;

public interface IEngine {
    Engine getFilamentEngine();
}
