// Stand-in for androidx.emoji2 EmojiCompat (androidx.emoji2:emoji2 is not served): only the members
// DeferredTask's load task uses. Nothing here configures an instance, so isConfigured() stays false
// until one is set.
package androidx.emoji2.text;

public class EmojiCompat {
    private static volatile EmojiCompat sInstance;

    public static boolean isConfigured() {
        return sInstance != null;
    }

    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    /** No emoji font is bundled with the stand-in, so loading has nothing to do. */
    public void load() {
    }
}
