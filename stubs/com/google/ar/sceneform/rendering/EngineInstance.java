/* Stand-in for Sceneform's rendering.EngineInstance: one shared (stand-in) Filament engine. */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Engine;

public class EngineInstance {
    private static IEngine engine;

    public static synchronized IEngine getEngine() {
        if (engine == null) {
            final Engine filamentEngine = Engine.create();
            engine = () -> filamentEngine;
        }
        return engine;
    }
}
