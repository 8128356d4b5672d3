// Stand-in: Filament gltfio internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

public class ResourceLoader {
    public ResourceLoader(Engine engine) {
    }
}
