package com.welriria.apis;

import android.os.Handler;
import android.os.Looper;

import geometry.Vec3;
import gestures.DragGesture;
import gestures.Gesture;
import gestures.GestureRecognizer;
import gestures.NodeListener;
import maps.PanGesture;

/**
 * Gesture handler for a MapRenderer. Kind 0 pans the map offsets from a PanGesture, and any other
 * kind rotates latitude and longitude from a DragGesture. owner is not set by the constructor and
 * must be assigned before any gesture arrives.
 */
public final class OwnerGestureHandler extends NodeListener {
    public MapRenderer owner;
    public final int kind;
    public float scale;

    public OwnerGestureHandler(MapRenderer mapRenderer, GestureRecognizer recognizer, int kind) {
        super(mapRenderer, recognizer);
        this.kind = kind;
    }

    @Override
    public final boolean isOwnerCurrent(Gesture gesture) {
        switch (this.kind) {
            case 0: {
                PanGesture panGesture = (PanGesture)gesture;
                // A gesture acts only while its owner is the node currently selected in the
                // owner's GestureSystem.
                return ((MapRenderer)this.owner.sceneHolder.selectedNode == this.owner);
            }
            default: {
                DragGesture dragGesture = (DragGesture)gesture;
                return ((MapRenderer)this.owner.sceneHolder.selectedNode == this.owner);
            }
        }
    }

    @Override
    public final void begin() {
        switch (this.kind) {
            case 0: {
                this.reset();
                // A zero delay still runs the task on a later main-looper turn, after the current
                // callback returns.
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask2(this, 1), 0L);
                return;
            }
            default: {
                this.reset();
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask2(this, 2), 0L);
                return;
            }
        }
    }

    @Override
    public final void update(Gesture gesture) {
        switch (this.kind) {
            case 0: {
                PanGesture panGesture = (PanGesture)gesture;
                new Vec3(panGesture.position);
                Vec3 delta = new Vec3(panGesture.delta);
                float offsetX = this.owner.offsetX;
                float deltaX = delta.x;
                float factor = this.scale;
                // Offsets change by delta times scale; MapRenderer sets 0.01, so a delta of 100
                // moves the map by 1.
                this.owner.offsetX = offsetX + deltaX * factor;
                this.owner.offsetY -= delta.y * factor;
                MapRenderer.applyCamera(this.owner);
                return;
            }
            default:
        }
        DragGesture dragGesture = (DragGesture)gesture;
        float deltaY = new Vec3(dragGesture.delta).y;
        float factor = this.scale;
        float deltaX = new Vec3(dragGesture.delta).x * factor;
        // Vertical drag changes latitude and horizontal drag changes longitude. With scale 0.1, a
        // delta of 50 changes the angle by 5, and applyCamera then clamps latitude.
        this.owner.latitude += deltaY *= factor;
        this.owner.longitude += (double)deltaX;
        MapRenderer.applyCamera(this.owner);
    }

    @Override
    public final void end(Gesture gesture) {
        switch (this.kind) {
            case 0: {
                PanGesture panGesture = (PanGesture)gesture;
                return;
            }
            default:
        }
        DragGesture dragGesture = (DragGesture)gesture;
    }
}
