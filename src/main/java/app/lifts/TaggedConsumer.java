package app.lifts;

import android.location.Location;
import android.location.LocationListener;

import java.util.ArrayList;
import java.util.function.Consumer;

import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;
import com.google.ar.sceneform.utilities.ChangeId;

/**
 * One Consumer class whose behaviour is chosen by kind. Kind 0 forwards Location values to a
 * location listener; any other kind is Sceneform's per-node frame update, with the frame time as
 * target and the node as value.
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
                ((LocationListener)target).onLocationChanged((Location)value);
                return;
            default:
                FrameTime view = (FrameTime)target;
                Node node = (Node)value;
                // Inactive nodes are neither refreshed nor passed to their listeners.
                if(!node.isActive()) {
                    return;
                }
                RenderableInstance renderData = node.renderData;
                Renderable renderable;
                if(renderData == null) {
                    renderable = null;
                } else {
                    renderable = renderData.getRenderable();
                }

                // Refresh the node when its renderable reports a newer version.
                if(renderable != null) {
                    ChangeId renderVersion = renderable.getId();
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
                    ((Node.OnUpdateListener)listeners.get(index)).onUpdate(view);
                }

        }
    }
}
