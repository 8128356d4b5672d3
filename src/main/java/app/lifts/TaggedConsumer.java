package app.lifts;

import android.location.Location;

import java.util.ArrayList;
import java.util.function.Consumer;

import location.LocationCallback;
import map.MapView2;
import render.RenderNode;
import versioning.RenderVersion;
import listener.NodeListener;
import com.google.ar.sceneform.rendering.c0_2;
import com.google.ar.sceneform.rendering.T_2;

/**
 * One Consumer class whose behaviour is chosen by kind. Kind 0 forwards Location values to a
 * LocationCallback; any other kind treats the target as a MapView2 and the value as a RenderNode.
 */
public final class TaggedConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public TaggedConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void accept(Object value) {
        int kind = this.kind;
        Object target = this.target;
        switch(kind) {
            case 0:
                ((LocationCallback)target).onLocationChanged((Location)value);
                return;
            default:
                MapView2 view = (MapView2)target;
                RenderNode node = (RenderNode)value;
                // Inactive nodes are neither refreshed nor passed to their listeners.
                if(!node.active) {
                    return;
                }
                c0_2 renderData = node.renderData;
                T_2 renderable;
                if(renderData == null) {
                    renderable = null;
                } else {
                    renderable = renderData.b;
                }

                // Refresh the node when its renderable reports a newer version.
                if(renderable != null) {
                    RenderVersion renderVersion = renderable.i;
                    int renderedVersion = node.renderedVersion;
                    int currentVersion = renderVersion.version;
                    // Version 0 never triggers a refresh. The node keeps the version it last
                    // rendered, so it refreshes only once per change.
                    if(currentVersion != renderedVersion && currentVersion != 0) {
                        node.refresh();
                        node.renderedVersion = renderVersion.version;
                    }
                }

                ArrayList listeners = node.listeners;
                // The size is read once, so listeners added during this pass are not updated until
                // the next call.
                int size = listeners.size();

                for(int index = 0; index < size; ++index) {
                    ((NodeListener)listeners.get(index)).update(view);
                }

        }
    }
}
