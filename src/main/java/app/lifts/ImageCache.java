/*
 * An LruCache whose capacity is the constructor argument; without a sizeOf override, each entry
 * counts as one.
 */
package app.lifts;

import android.util.LruCache;

public final class ImageCache extends LruCache {
    public ImageCache(int i) {
        super(i);
    }
}
