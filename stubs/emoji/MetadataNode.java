/*
 * Stand-in for emoji2's metadata trie node (androidx.emoji2 is not served), for the copy of its
 * metadata loading in com.google.firebase.messaging.v_2: entries are stored under their code
 * point sequences. Nothing in the app reaches it.
 */
package emoji;

import android.util.SparseArray;

public class MetadataNode {
    private final SparseArray<MetadataNode> children;
    public EmojiMetadata data;

    public MetadataNode(int defaultChildrenSize) {
        children = new SparseArray<>(defaultChildrenSize);
    }

    /** Stores the entry under its code points start..end. */
    public void put(EmojiMetadata metadata, int start, int end) {
        int codepoint = metadata.codepointAt(start);
        MetadataNode node = children.get(codepoint);
        if (node == null) {
            node = new MetadataNode(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.put(metadata, start + 1, end);
        } else {
            node.data = metadata;
        }
    }
}
