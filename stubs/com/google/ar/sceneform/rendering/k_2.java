// Stand-in: Sceneform internal (a resource source) that app.work.MultiTypeHolder names; nothing in the app reaches it.
package com.google.ar.sceneform.rendering;

import android.net.Uri;

public class k_2 {
    public k_2(Uri uri, int kind) {
    }
}
