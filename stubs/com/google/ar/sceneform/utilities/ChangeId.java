/* Stand-in: Sceneform utilities internal that app/lifts/TaggedConsumer names; nothing in the app reaches it. */
package com.google.ar.sceneform.utilities;

public class ChangeId {
    public int version;
}
