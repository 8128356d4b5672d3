/* Stand-in for Sceneform's rendering.Renderable: base of loaded models. */
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.utilities.ChangeId;

public abstract class Renderable {
    /** max-stale of the Cache-Control header for model sources, in seconds (one week). */
    public static final long DEFAULT_MAX_STALE_CACHE = 604800L;

    private final ChangeId id = new ChangeId();

    /** Named by app/lifts/TaggedConsumer's dead per-node update branch. */
    public ChangeId getId() {
        return id;
    }
}
