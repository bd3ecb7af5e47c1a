/*
 * Holds what is needed to read fields of one flatbuffer table; the buffer constructor derives the
 * table and vtable positions, and fieldOffset looks fields up in that vtable.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table read straight from its buffer: position of the table, start and size of its
 * vtable. emoji2's flatbuffer Table keeps these fields protected, so the copies read them here.
 */
public class FbTable {
    public ByteBuffer buffer;
    public int position;
    public int vtableStart;
    public int vtableSize;

    /**
     * Leaves buffer null and the positions 0; all fields must be assigned before fieldOffset is
     * called.
     */
    public FbTable() {
    }

    /**
     * The root table of a buffer positioned at its root offset, as
     * MetadataList.getRootAsMetadataList reads it.
     */
    public FbTable(ByteBuffer buffer) {
        this.buffer = buffer;
        // The int at the current position is the root offset relative to that position; e.g.
        // position 0 holding 12 places the table at 12. Reads follow the buffer's byte order, so
        // it must already be little-endian.
        position = buffer.getInt(buffer.position()) + buffer.position();
        // A table starts with a signed offset back to its vtable, subtracted here to find the
        // vtable.
        vtableStart = position - buffer.getInt(position);
        vtableSize = buffer.getShort(vtableStart);
    }

    /** Offset of a field from the table start, or 0 when the table does not hold it. */
    public int fieldOffset(int vtableOffset) {
        // An offset at or past the vtable size means the field is absent: with size 8, offset 10
        // gives 0, while offset 4 reads the short at vtableStart + 4.
        return vtableOffset < vtableSize ? buffer.getShort(vtableStart + vtableOffset) : 0;
    }
}
