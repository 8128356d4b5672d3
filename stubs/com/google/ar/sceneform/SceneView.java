/*
 * Stand-in for Sceneform's SceneView (no renderer is rebuilt): a SurfaceView holding a Scene and a
 * Renderer; it draws nothing and passes its touches to the scene. resume() fails only after
 * destroy().
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.Renderer;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene(this);
    private final Renderer renderer = new Renderer(this);
    private boolean resumed;
    private boolean destroyed;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() {
        return scene;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void resume() throws CameraNotAvailableException {
        if (destroyed)
            throw new CameraNotAvailableException("SceneView has been destroyed");
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        destroyed = true;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scene.onTouchEvent(motionEvent);
        return true;
    }
}
