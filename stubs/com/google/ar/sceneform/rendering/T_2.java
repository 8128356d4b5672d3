// Stand-in: Sceneform internal (a renderable builder) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package com.google.ar.sceneform.rendering;

public class T_2 {
    public Object a_4;
    public ChangeTracker i;

    public static class ChangeTracker {
        public void a() {
        }
    }
}
