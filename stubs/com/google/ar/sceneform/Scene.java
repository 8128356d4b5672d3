/*
 * Stand-in for Sceneform's Scene: the root of the node tree, with its camera. Touches on the view
 * go first to every peek-touch listener, then to the touch listener; no node is hit-tested because
 * nothing is drawn.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;

public class Scene extends NodeParent {
    public interface OnTouchListener {
        boolean onSceneTouched(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final SceneView view;
    private final Camera camera = new Camera();
    private final ArrayList<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private OnTouchListener touchListener;

    public Scene(SceneView view) {
        this.view = view;
        addChild(camera);
    }

    public SceneView getView() {
        return view;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        if (!peekTouchListeners.contains(listener))
            peekTouchListeners.add(listener);
    }

    boolean onTouchEvent(MotionEvent motionEvent) {
        HitTestResult hit = new HitTestResult();
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners))
            listener.onPeekTouch(hit, motionEvent);
        return touchListener != null && touchListener.onSceneTouched(hit, motionEvent);
    }
}
