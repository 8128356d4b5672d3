package app.lifts;

import android.location.Location;
import android.location.LocationListener;

import java.util.function.Consumer;

import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;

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
                Node node = (Node)value;
                // Inactive nodes are not updated.
                if(!node.isActive()) {
                    return;
                }
                node.onUpdate((FrameTime)target);
        }
    }
}
