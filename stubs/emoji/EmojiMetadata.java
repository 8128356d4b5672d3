/*
 * Stand-in for emoji2's EmojiMetadata (androidx.emoji2 is not served), for the copy of its
 * metadata loading in com.google.firebase.messaging.v_2: entry index of the repository's metadata
 * list. Nothing in the app reaches it.
 */
package emoji;

import com.google.firebase.messaging.v_2;

import java.nio.ByteBuffer;

import metadata.MetadataTable;
import tables.TableReader;

public class EmojiMetadata {
    private final v_2 repo;
    private final int index;

    public EmojiMetadata(v_2 repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** The index-th table of the list (field 6 of the metadata list). */
    public TableReader metadataItem() {
        MetadataTable list = (MetadataTable) repo.a;
        ByteBuffer bb = (ByteBuffer) list.buffer;
        TableReader item = new TableReader();
        int field = list.fieldOffset(6);
        if (field != 0) {
            int vector = field + list.position;
            int element = vector + bb.getInt(vector) + 4 + index * 4;
            item.position = element + bb.getInt(element);
            item.buffer = bb;
        }
        return item;
    }

    /** The index-th code point of the entry (field 16 of the item). */
    public int codepointAt(int codepointIndex) {
        TableReader item = metadataItem();
        ByteBuffer bb = (ByteBuffer) item.buffer;
        int field = item.fieldOffset(16);
        if (field == 0) {
            return 0;
        }
        int vector = field + item.position;
        return bb.getInt(vector + bb.getInt(vector) + 4 + codepointIndex * 4);
    }
}
