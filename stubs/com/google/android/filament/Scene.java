/* Stand-in for Filament's Scene: holds its entities, indirect light and skybox; draws nothing. */
package com.google.android.filament;

import java.util.LinkedHashSet;
import java.util.Set;

public class Scene {
    public final Set<Integer> entities = new LinkedHashSet<>();
    private IndirectLight indirectLight;
    private Skybox skybox;

    public void addEntity(int entity) {
        entities.add(entity);
    }

    public void setIndirectLight(IndirectLight light) {
        indirectLight = light;
    }

    public IndirectLight getIndirectLight() {
        return indirectLight;
    }

    public void setSkybox(Skybox skybox) {
        this.skybox = skybox;
    }

    public Skybox getSkybox() {
        return skybox;
    }
}
