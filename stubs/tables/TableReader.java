/*
 * Stand-in for emoji2's flatbuffer table reader (androidx.emoji2 is not served), for the copy of
 * emoji2's metadata loading in com.google.firebase.messaging.v_2: a table at a position of a
 * little-endian flatbuffer. Nothing in the app reaches it.
 */
package tables;

import java.nio.ByteBuffer;

public class TableReader {
    public int position;
    public Object buffer;

    /** Offset of a field from the table start, or 0 when the table does not have it. */
    public int fieldOffset(int vtableOffset) {
        ByteBuffer bb = (ByteBuffer) buffer;
        int vtable = position - bb.getInt(position);
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }
}
