/* Stand-in for Filament's EntityManager: hands out increasing entity ids. */
package com.google.android.filament;

public class EntityManager {
    private static final EntityManager instance = new EntityManager();
    private int lastEntity;

    public static EntityManager get() {
        return instance;
    }

    public synchronized int create() {
        return ++lastEntity;
    }
}
