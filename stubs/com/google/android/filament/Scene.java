/* Stand-in for Filament's Scene: holds its entities; lights, skybox and drawing are not rebuilt. */
package com.google.android.filament;

import java.util.LinkedHashSet;
import java.util.Set;

public class Scene {
    public final Set<Integer> entities = new LinkedHashSet<>();

    public void addEntity(int entity) {
        entities.add(entity);
    }

    public void setIndirectLight(IndirectLight light) {
    }

    public void setSkybox(Skybox skybox) {
    }
}
