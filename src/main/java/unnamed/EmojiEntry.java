/*
 * Reads one entry of an emoji metadata flatbuffer by its position in the repo's list, giving its
 * codepoints and a text form with its id. getTable finds the entry's table and points a per-thread
 * TableView at it, and getCodepoint and toString read fields through that view. Each getTable call
 * rewrites the same per-thread object, so a returned view is only good until the next getTable
 * call on that thread.
 */
package unnamed;

import androidx.emoji2.text.MetadataRepo;

import java.nio.ByteBuffer;

/**
 * One emoji entry of a flatbuffer metadata list, addressed by its index; exposes its id and codepoints.
 */
public final class EmojiEntry {
    /**
     * One reusable view per thread, so entries read on different threads do not move each other's
     * position.
     */
    public static final ThreadLocal<TableView> tableCache = new ThreadLocal<>();
    public final MetadataRepo metadata;

    public volatile int cachedIndex = 0;

    public final int index;

    public EmojiEntry(MetadataRepo metadata, int index) {
        this.metadata = metadata;
        this.index = index;
    }

    public final int getCodepoint(int i) {
        final TableView table = getTable();
        final int offset = table.fieldOffset(16);
        if (offset != 0) {
            java.nio.ByteBuffer byteBuffer = (ByteBuffer) table.buffer;
            final int vectorStart = table.position + offset;
            // A vector field holds a relative offset; adding it to the field's own position
            // reaches the length word, and the 4 skips that word to element 0. Element i is 4*i
            // further on, and callers must keep i below the length because nothing here checks it.
            final int vectorPosition = byteBuffer.getInt(vectorStart) + vectorStart + 4;
            return byteBuffer.getInt(vectorPosition + i * 4);
        } else {
            return 0;
        }
    }

    public final TableView getTable() {
        TableView table = tableCache.get();
        if (table == null) {
            table = new TableView();
            tableCache.set(table);
        }
        // The repo's metadata list, read from its buffer (the list's table fields are protected).
        final FbTable fb = new FbTable(metadata.getMetadataList().getByteBuffer());
        // Field 6 of the root table is the entry vector; when it is absent the per-thread view is
        // returned as it was last set.
        final int offset = fb.fieldOffset(6);
        if (offset != 0) {
            final int vectorStart = fb.position + offset;
            int start = ((ByteBuffer) fb.buffer).getInt(vectorStart) + vectorStart + 4;
            // Each slot is a 4-byte relative offset: for index 2 and elements starting at S, the
            // slot is S + 8 and the entry's table lies at S + 8 plus the int stored there.
            int eachOffset = index * 4 + start;
            int descriptionOffset = eachOffset + ((ByteBuffer) fb.buffer).getInt(eachOffset);
            // Point the cached table at this entry and read its vtable bounds
            final ByteBuffer buffer = (ByteBuffer) fb.buffer;
            table.buffer = buffer;
            if (buffer != null) {
                table.position = descriptionOffset;
                // A table's first int is the signed distance back to its vtable, whose first short
                // gives the vtable's size.
                table.vtableStart = descriptionOffset - buffer.getInt(descriptionOffset);
                table.vtableSize = ((ByteBuffer) table.buffer).getShort(table.vtableStart);
                return table;
            }
            table.position = 0;
            table.vtableStart = 0;
            table.vtableSize = 0;
        }
        return table;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(", id:");
        final FbTable fb = getTable();
        final int offset = fb.fieldOffset(4);
        sb.append(Integer.toHexString(
                offset != 0 ? ((ByteBuffer) fb.buffer).getInt(offset + fb.position) : 0));
        sb.append(", codepoints:");
        final FbTable fb1 = getTable();
        final int offset1 = fb1.fieldOffset(16);
        final int size;
        if (offset1 != 0) {
            final int vectorStart = fb1.position + offset1;
            // Without the +4 this stays on the vector's length word, which gives the number of
            // codepoints to print.
            int start = ((ByteBuffer) fb1.buffer).getInt(vectorStart) + vectorStart;
            size = ((ByteBuffer) fb1.buffer).getInt(start);
        } else {
            size = 0;
        }
        final int codepointsCount = size;
        for (int j = 0; j < codepointsCount; j++) {
            sb.append(Integer.toHexString(getCodepoint(j))).append(" ");
        }
        return sb.toString();
    }
}
