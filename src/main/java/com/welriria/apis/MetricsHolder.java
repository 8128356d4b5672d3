package com.welriria.apis;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.TransformationSystem;

/**
 * Registered with the scene as a peek-touch listener: every touch on the scene goes on to the
 * transformation system's gesture recognizers.
 */
public final class MetricsHolder implements Scene.OnPeekTouchListener
{
    /**
     * No equals override, so list lookups compare identity, not the wrapped metrics.
     */
    public final TransformationSystem metrics;


    public MetricsHolder(TransformationSystem metrics)
    {
        this.metrics = metrics;
    }


    @Override
    public final void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent)
    {
        metrics.onTouch(hitTestResult, motionEvent);
    }
}
