/*
 * Stand-in for Sceneform's Node (Sceneform is not rebuilt): holds its parent, local transform and
 * renderable, and tells its lifecycle listeners when it joins (activates) or leaves a scene. Nothing
 * is drawn.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;

import java.util.ArrayList;

public class Node extends NodeParent {
    public interface LifecycleListener {
        void onActivated(Node node);

        void onDeactivated(Node node);
    }

    /** Named by app/lifts/TaggedConsumer's dead per-node update branch; nothing in the app adds one. */
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private NodeParent parent;
    private Scene scene;
    private final Vector3 localPosition = new Vector3();
    private final Vector3 localScale = Vector3.one();
    private Quaternion localRotation = new Quaternion();
    private Renderable renderable;
    private final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();
    // Named by app/lifts/TaggedConsumer's dead per-node update branch; nothing in the app reaches it.
    public RenderableInstance renderData;
    public int renderedVersion;
    public final ArrayList<OnUpdateListener> listeners = new ArrayList<>();

    public void setParent(NodeParent newParent) {
        if (newParent == parent)
            return;
        if (parent != null)
            parent.children.remove(this);
        parent = newParent;
        if (newParent != null)
            newParent.children.add(this);
        Scene newScene = newParent instanceof Scene ? (Scene) newParent : newParent instanceof Node ? ((Node) newParent).scene : null;
        setScene(newScene);
    }

    private void setScene(Scene newScene) {
        if (newScene == scene)
            return;
        Scene oldScene = scene;
        scene = newScene;
        for (Node child : new ArrayList<>(children))
            child.setScene(newScene);
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            if (oldScene != null)
                listener.onDeactivated(this);
            if (newScene != null)
                listener.onActivated(this);
        }
    }

    public NodeParent getParent() {
        return parent;
    }

    public Scene getScene() {
        return scene;
    }

    public boolean isActive() {
        return scene != null;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (!lifecycleListeners.contains(listener))
            lifecycleListeners.add(listener);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition.set(position.x, position.y, position.z);
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation.x, localRotation.y, localRotation.z, localRotation.w);
    }

    public void setLocalScale(Vector3 scale) {
        localScale.set(scale.x, scale.y, scale.z);
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    /** Called once a frame for an active node; nothing to draw here. */
    public void onUpdate(FrameTime frameTime) {
    }

    /** Named by app/lifts/TaggedConsumer's dead per-node update branch; nothing to refresh here. */
    public void refresh() {
    }
}
