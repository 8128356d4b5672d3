/* Stand-in for Sceneform's FrameTime (Sceneform is not rebuilt): the time of one frame, passed to node updates. */
package com.google.ar.sceneform;

public class FrameTime {
    private final long startNanos;
    private final long deltaNanos;

    public FrameTime(long startNanos, long deltaNanos) {
        this.startNanos = startNanos;
        this.deltaNanos = deltaNanos;
    }
}
