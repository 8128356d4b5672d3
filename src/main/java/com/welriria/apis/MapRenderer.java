/*
 * A Sceneform node for the 3D map that the user moves with gestures. The constructor attaches a
 * translation controller, a clamped scale controller and a twist rotation controller. It also adds
 * two OwnerGestureHandlers: a drag one that changes latitude and longitude (used as tilt and turn
 * angles) and a pan one that changes offsetX and offsetY. Both handlers call applyCamera, which
 * rebuilds the node's local rotation and position from these four fields. activate selects this
 * node, but only while no controller of the current selection is mid-gesture.
 */
package com.welriria.apis;

import java.util.ArrayList;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.BaseTransformationController;
import com.google.ar.sceneform.ux.GesturePointersUtility;
import com.google.ar.sceneform.ux.PanGestureRecognizer;
import com.google.ar.sceneform.ux.RotationController;
import com.google.ar.sceneform.ux.ScaleController;
import com.google.ar.sceneform.ux.SelectionVisualizer;
import com.google.ar.sceneform.ux.TransformableNode;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.google.ar.sceneform.ux.TranslationController;
import model.Dictionary;

public final class MapRenderer extends TransformableNode {
    /**
     * Pan offsets, written by the pan handler and applied by applyCamera as the local x and y
     * position.
     */
    public float offsetY;
    public float offsetX;
    /**
     * Tilt in degrees about the x axis; applyCamera keeps it within 0 to 90.
     */
    public double latitude;
    /**
     * Turn in degrees about the y axis; it starts as the negated viewLongitude and is never
     * clamped.
     */
    public double longitude;
    /**
     * These are the controllers whose isTransforming state activate checks; the two
     * OwnerGestureHandlers are not added to this list.
     */
    public final ArrayList controllers;
    public final TransformationSystem sceneHolder;
    public final RotationController pinchController;
    public final ScaleController dragController;

    public MapRenderer(Dictionary dictionary, TransformationSystem gestureSystem) {
        super(gestureSystem);
        this.controllers = new ArrayList();
        this.sceneHolder = gestureSystem;
        this.controllers.add(new TranslationController(this, this.sceneHolder.getDragRecognizer()));
        this.dragController = new ScaleController(this, this.sceneHolder.getPinchRecognizer());
        // Pinch scaling stays between 0.75 and 1.75 times.
        this.dragController.setMinScale(0.75f);
        this.dragController.setMaxScale(1.75f);
        this.dragController.setSensitivity(0.75f);
        this.dragController.setElasticity(0.15f);
        this.controllers.add(this.dragController);
        this.pinchController = new RotationController(this, this.sceneHolder.getTwistRecognizer());
        this.pinchController.setRotationRateDegrees(2.5f);
        this.controllers.add(this.pinchController);
        // Rotation shares the drag recognizer with the TranslationController added above.
        OwnerGestureHandler ownerGestureHandler = new OwnerGestureHandler(this, this.sceneHolder.getDragRecognizer(), 1);
        // Drag deltas are scaled by 0.1, so a 20-unit vertical drag changes the tilt by 2 degrees.
        ownerGestureHandler.scale = 0.1f;
        ownerGestureHandler.owner = this;
        TransformationSystem holder = this.sceneHolder;
        GesturePointersUtility proxyHolder = this.sceneHolder.getGesturePointersUtility();
        // The pan recognizer is built on the system's pointer utility and registered with the
        // system, next to its drag, pinch and twist recognizers.
        PanGestureRecognizer panRecognizer = new PanGestureRecognizer(proxyHolder);
        holder.addGestureRecognizer(panRecognizer);
        OwnerGestureHandler ownerGestureHandler2 = new OwnerGestureHandler(this, panRecognizer, 0);
        // Pan deltas are scaled by 0.01, so a 50-unit move shifts the node by 0.5.
        ownerGestureHandler2.scale = 0.01f;
        ownerGestureHandler2.owner = this;
        this.latitude = dictionary.getDouble("viewLatitude");
        // Longitude is stored negated, so a viewLongitude of 30 starts as a turn of -30 degrees.
        this.longitude = -dictionary.getDouble("viewLongitude");
        new Vector3(getLocalPosition());
    }

    public static void applyCamera(MapRenderer mapRenderer) {
        // Clamping the tilt: a value of 95 becomes 90, and -5 becomes 0.
        if (mapRenderer.latitude < 0.0) {
            mapRenderer.latitude = 0.0;
        }
        if (mapRenderer.latitude > 90.0) {
            mapRenderer.latitude = 90.0;
        }
        // The three zero-angle rotations combine to the identity, so the final rotation is the
        // pitch quaternion multiplied by the yaw quaternion.
        Vector3 rightAxis = Vector3.right();
        Quaternion rightRotation = Quaternion.axisAngle(rightAxis, 0.0f);
        Vector3 upAxis = Vector3.up();
        Quaternion upRotation = Quaternion.axisAngle(upAxis, 0.0f);
        Vector3 forwardAxis = new Vector3();
        forwardAxis.set(0.0f, 0.0f, 1.0f);
        Quaternion forwardRotation = Quaternion.axisAngle(forwardAxis, 0.0f);
        Quaternion baseRotation = Quaternion.multiply(Quaternion.multiply(upRotation, rightRotation), forwardRotation);
        Vector3 pitchAxis = Vector3.right();
        float pitch = (float)mapRenderer.latitude;
        Quaternion pitched = Quaternion.multiply(baseRotation, Quaternion.axisAngle(pitchAxis, pitch));
        Vector3 yawAxis = Vector3.up();
        float yaw = (float)mapRenderer.longitude;
        mapRenderer.setLocalRotation(Quaternion.multiply(pitched, Quaternion.axisAngle(yawAxis, yaw)));
        // The position uses only the pan offsets, and z is always 0.
        float x = mapRenderer.offsetX;
        float y = mapRenderer.offsetY;
        mapRenderer.setLocalPosition(new Vector3(x, y, 0.0f));
    }

    /**
     * Makes this renderer the selected node and puts the selection visual on it. While any
     * controller of the current selection is mid-transform, it returns false and changes nothing.
     */
    public final boolean activate() {
        TransformationSystem gestureSystem = this.sceneHolder;
        SelectionVisualizer nodeHolder = gestureSystem.getSelectionVisualizer();
        // The current selection is expected to be a MapRenderer.
        MapRenderer mapRenderer = (MapRenderer)gestureSystem.getSelectedNode();
        if (mapRenderer != null) {
            ArrayList arrayList = mapRenderer.controllers;
            for (int i = 0; i < arrayList.size(); ++i) {
                if (!((BaseTransformationController)arrayList.get(i)).isTransforming()) continue;
                return false;
            }
            // The old selection's visual is removed before this node is selected, even when the
            // old selection is this node.
            nodeHolder.removeSelectionVisual(mapRenderer);
        }
        return this.sceneHolder.selectNode(this);
    }
}
