// Stand-in: Sceneform internal (a glTF loading task) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import com.google.android.filament.gltfio.ResourceLoader;

public class g0 {
    public Context a;
    public ResourceLoader c;
    public Object d;
}
