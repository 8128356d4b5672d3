/*
 * A gesture handler attached to a MapRenderer, with kind choosing its gesture. Kind 0 follows pan
 * gestures and moves the node's offsets, and any other kind follows drag gestures and changes its
 * latitude and longitude angles. Both kinds start only when the owner is the selected node. Each
 * step writes scaled deltas into the owner's fields and calls MapRenderer.applyCamera. MapRenderer
 * sets owner and scale right after construction, and both must be set before any gesture arrives.
 */
package com.welriria.apis;

import android.os.Handler;
import android.os.Looper;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.BaseGesture;
import com.google.ar.sceneform.ux.BaseGestureRecognizer;
import com.google.ar.sceneform.ux.BaseTransformationController;
import com.google.ar.sceneform.ux.DragGesture;
import com.google.ar.sceneform.ux.PanGesture;

public final class OwnerGestureHandler extends BaseTransformationController {
    public MapRenderer owner;
    public final int kind;
    /**
     * Multiplier from gesture delta to field change; it stays 0 until set.
     */
    public float scale;

    public OwnerGestureHandler(MapRenderer mapRenderer, BaseGestureRecognizer recognizer, int kind) {
        super(mapRenderer, recognizer);
        this.kind = kind;
    }

    @Override
    public final boolean canStartTransformation(BaseGesture gesture) {
        switch (this.kind) {
            case 0: {
                PanGesture panGesture = (PanGesture)gesture;
                // A pan on a map that is not selected is ignored; MapRenderer.activate is what
                // makes the node selected.
                return ((MapRenderer)this.owner.sceneHolder.getSelectedNode() == this.owner);
            }
            default: {
                DragGesture dragGesture = (DragGesture)gesture;
                return ((MapRenderer)this.owner.sceneHolder.getSelectedNode() == this.owner);
            }
        }
    }

    @Override
    public final void onActivated(Node node) {
        switch (this.kind) {
            case 0: {
                super.onActivated(node);
                // DeferredTask2 is posted with 1 for pan and 2 for drag on the main looper with no
                // delay, so it runs after the current callback returns.
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask2(this, 1), 0L);
                return;
            }
            default: {
                super.onActivated(node);
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask2(this, 2), 0L);
                return;
            }
        }
    }

    @Override
    public final void onContinueTransformation(BaseGesture gesture) {
        switch (this.kind) {
            case 0: {
                PanGesture panGesture = (PanGesture)gesture;
                new Vector3(panGesture.getPosition());
                Vector3 delta = new Vector3(panGesture.getDelta());
                float offsetX = this.owner.offsetX;
                float deltaX = delta.x;
                float factor = this.scale;
                // A pan delta of (50, 30) at scale 0.01 moves offsetX by +0.5 and offsetY by -0.3,
                // because y is subtracted.
                this.owner.offsetX = offsetX + deltaX * factor;
                this.owner.offsetY -= delta.y * factor;
                MapRenderer.applyCamera(this.owner);
                return;
            }
            default:
        }
        // A drag delta of (20, -10) at scale 0.1 adds 2 to longitude and -1 to latitude, and
        // applyCamera then clamps latitude to 0 to 90.
        DragGesture dragGesture = (DragGesture)gesture;
        float deltaY = new Vector3(dragGesture.getDelta()).y;
        float factor = this.scale;
        float deltaX = new Vector3(dragGesture.getDelta()).x * factor;
        this.owner.latitude += deltaY *= factor;
        this.owner.longitude += (double)deltaX;
        MapRenderer.applyCamera(this.owner);
    }

    @Override
    public final void onEndTransformation(BaseGesture gesture) {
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
