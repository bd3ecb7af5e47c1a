/*
 * Four mutable fields with no logic; base and vtable are absolute positions in buffer, and all
 * stay 0 or null until set.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * The root table of an emoji metadata flatbuffer as DriverCardUtils.readMetadata finds it: the
 * little-endian buffer, the table's position (base), its vtable's position and the vtable's size.
 */
public final class MetadataRecord {
    public ByteBuffer buffer;
    public int base;
    public int vtable;
    public int vtableSize;
}
