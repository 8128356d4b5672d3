// Stand-in: Sceneform internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package com.google.ar.sceneform.rendering;

/** A texture's engine data; b counts its users and m() releases it. */
public class TextureInternalData {
    public int b;

    public void m() {
    }
}
