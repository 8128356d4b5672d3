package com.welriria.apis;

import java.util.ArrayList;

import app.work.ProxyHolder;
import geometry.Quat;
import geometry.Vec3;
import gestures.GestureRecognizer;
import gestures.MoveController;
import gestures.NodeListener;
import gestures.SpinController;
import gestures.ZoomController;
import input.GestureSystem;
import model.Dictionary;
import scene.RenderNode;
import stage.NodeHolder;

/**
 * Map node whose rotation comes from latitude (pitch) and longitude (yaw), and whose position
 * comes from offsetX and offsetY. applyCamera must run after any of these change.
 */
public final class MapRenderer extends RenderNode {
    public float offsetY;
    public float offsetX;
    public double latitude;
    public double longitude;
    public final ArrayList controllers;
    public final GestureSystem sceneHolder;
    public final SpinController pinchController;
    public final ZoomController dragController;

    public MapRenderer(Dictionary dictionary, GestureSystem gestureSystem) {
        super();
        this.controllers = new ArrayList();
        this.sceneHolder = gestureSystem;
        // selectionVisual is cleared only when a different node takes over activeNode.
        if (this != activeNode) {
            selectionVisual = null;
        }
        activeNode = this;
        this.controllers.add(new MoveController(this, (GestureRecognizer)this.sceneHolder.dragRecognizer));
        this.dragController = new ZoomController(this, (GestureRecognizer)this.sceneHolder.pinchRecognizer);
        // Pinch zoom is bounded to 0.75–1.75.
        this.dragController.minZoom = 0.75f;
        this.dragController.maxZoom = 1.75f;
        this.dragController.sensitivity = 0.75f;
        this.dragController.elasticity = 0.15f;
        this.controllers.add(this.dragController);
        this.pinchController = new SpinController(this, (GestureRecognizer)this.sceneHolder.twistRecognizer);
        this.pinchController.rateDegrees = 2.5f;
        this.controllers.add(this.pinchController);
        // Rotation shares the drag recognizer with the MoveController added above.
        OwnerGestureHandler ownerGestureHandler = new OwnerGestureHandler(this, (GestureRecognizer)this.sceneHolder.dragRecognizer, 1);
        ownerGestureHandler.scale = 0.1f;
        // owner is set here because the OwnerGestureHandler constructor leaves it unset; update
        // would otherwise dereference null.
        ownerGestureHandler.owner = this;
        GestureSystem holder = this.sceneHolder;
        ProxyHolder proxyHolder = (ProxyHolder)this.sceneHolder.detector;
        // Panning gets its own recognizer, which is added to the system's recognizers; without
        // that add it would never receive events.
        GestureRecognizer panRecognizer = new GestureRecognizer(proxyHolder, 3);
        ((ArrayList)holder.recognizers).add(panRecognizer);
        OwnerGestureHandler ownerGestureHandler2 = new OwnerGestureHandler(this, panRecognizer, 0);
        ownerGestureHandler2.scale = 0.01f;
        ownerGestureHandler2.owner = this;
        this.latitude = dictionary.getDouble("viewLatitude");
        // Longitude is stored negated, e.g. viewLongitude 30 gives -30, and drags accumulate in
        // this negated value.
        this.longitude = -dictionary.getDouble("viewLongitude");
        new Vec3(localPosition);
    }

    public static void applyCamera(MapRenderer mapRenderer) {
        // Latitude is clamped to 0–90 and written back, e.g. 95 becomes 90, so later drags
        // continue from the clamped value.
        if (mapRenderer.latitude < 0.0) {
            mapRenderer.latitude = 0.0;
        }
        if (mapRenderer.latitude > 90.0) {
            mapRenderer.latitude = 90.0;
        }
        Vec3 rightAxis = Vec3.right();
        Quat rightRotation = new Quat(0.0f, rightAxis);
        Vec3 upAxis = Vec3.up();
        Quat upRotation = new Quat(0.0f, upAxis);
        Vec3 forwardAxis = new Vec3();
        forwardAxis.set(0.0f, 0.0f, 1.0f);
        Quat forwardRotation = new Quat(0.0f, forwardAxis);
        Quat baseRotation = Quat.multiply(Quat.multiply(upRotation, rightRotation), forwardRotation);
        Vec3 pitchAxis = Vec3.right();
        float pitch = (float)mapRenderer.latitude;
        // Pitch is multiplied in before yaw. Quaternion products are not commutative, so swapping
        // the order changes the camera.
        Quat pitched = Quat.multiply(baseRotation, new Quat(pitch, pitchAxis));
        Vec3 yawAxis = Vec3.up();
        float yaw = (float)mapRenderer.longitude;
        mapRenderer.setLocalRotation(Quat.multiply(pitched, new Quat(yaw, yawAxis)));
        float x = mapRenderer.offsetX;
        float y = mapRenderer.offsetY;
        mapRenderer.setLocalPosition(new Vec3(x, y, 0.0f));
    }

    /**
     * Makes this renderer the selected node and attaches it under the selection holder. While any
     * controller of the current selection is mid-transform, it returns false and changes nothing.
     */
    public final boolean activate() {
        GestureSystem gestureSystem = this.sceneHolder;
        NodeHolder nodeHolder = (NodeHolder)gestureSystem.selection;
        // The cast assumes the selected node is always a MapRenderer or null.
        MapRenderer mapRenderer = (MapRenderer)gestureSystem.selectedNode;
        if (mapRenderer != null) {
            ArrayList arrayList = mapRenderer.controllers;
            for (int i = 0; i < arrayList.size(); ++i) {
                if (!((NodeListener)arrayList.get(i)).isTransforming()) continue;
                return false;
            }
            ((RenderNode)nodeHolder.node).setChild(null);
            this.sceneHolder.selectedNode = null;
        }
        this.sceneHolder.selectedNode = this;
        ((RenderNode)nodeHolder.node).setChild(this);
        return true;
    }
}
