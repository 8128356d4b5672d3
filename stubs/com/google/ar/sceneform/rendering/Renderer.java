/* Stand-in for Sceneform's rendering.Renderer: holds its Filament scene and view; renders nothing. */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Scene;
import com.google.android.filament.View;
import com.google.ar.sceneform.SceneView;

/**
 * setClearColor ignores its colour, which Sceneform's Renderer applies when clearing.
 */
public class Renderer {
    private final SceneView sceneView;
    private final Scene filamentScene = new Scene();
    private final View filamentView = new View();

    public Renderer(SceneView sceneView) {
        this.sceneView = sceneView;
    }

    public void setClearColor(Color color) {
    }

    public Scene getFilamentScene() {
        return filamentScene;
    }

    public View getFilamentView() {
        return filamentView;
    }
}
