/*
 * Points a FlatBufferCursor at one table inside a vector of table offsets held in this reader's
 * ByteBuffer, following FlatBuffers-style relative offsets. When readShortAt(6) returns zero the
 * vector field is absent and the cursor is left untouched.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FlatTableReader extends HashMapIterator {
    public final void seekToItem(FlatBufferCursor flatBufferCursor, int itemIndex) {
        int fieldOffset = readShortAt(6);
        if (fieldOffset != 0) {
            int vectorOffset = fieldOffset + this.index;
            // The vector's 4-byte length comes first and each element is a 4-byte offset. So with
            // the vector's int pointing 20 bytes ahead, item 3 sits at vectorOffset + 20 + 4 + 12.
            int elementOffset = itemIndex * 4 + (((ByteBuffer) this.map).getInt(vectorOffset) + vectorOffset + 4);
            int tableOffset = ((ByteBuffer) this.map).getInt(elementOffset) + elementOffset;
            ByteBuffer byteBuffer = (ByteBuffer) this.map;
            flatBufferCursor.buffer = byteBuffer;
            if (byteBuffer != null) {
                flatBufferCursor.position = tableOffset;
                // The table's first int is subtracted, not added, to reach its vtable.
                int vtableOffset = tableOffset - byteBuffer.getInt(tableOffset);
                flatBufferCursor.offset = vtableOffset;
                flatBufferCursor.vtableSize = ((ByteBuffer) flatBufferCursor.buffer).getShort(vtableOffset);
                return;
            }
            flatBufferCursor.position = 0;
            flatBufferCursor.offset = 0;
            flatBufferCursor.vtableSize = 0;
        }
    }
}
