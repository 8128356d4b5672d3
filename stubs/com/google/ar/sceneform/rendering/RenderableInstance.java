/* Stand-in: Sceneform rendering internal that app/lifts/TaggedConsumer names; nothing in the app reaches it. */
package com.google.ar.sceneform.rendering;

public class RenderableInstance {
    private Renderable renderable;

    public Renderable getRenderable() {
        return renderable;
    }
}
