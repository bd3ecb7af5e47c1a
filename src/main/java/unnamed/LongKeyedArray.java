/*
 * Maps long keys to values in two parallel arrays sorted by ascending key, so lookups and inserts
 * binary-search the first count slots through DriverCardUtils.binarySearchLongs. Removal is lazy:
 * a value slot holding CollectionSentinels.DELETED counts as absent, and the garbage flag marks
 * that such slots may exist. size, keyAt, valueAt and a put into full arrays compact first when
 * garbage is set, so they then work on live entries only. put may reuse a DELETED slot in place;
 * otherwise it shifts the tail right, growing the arrays when full.
 */
package unnamed;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class LongKeyedArray<E> implements Cloneable {
    /**
     * Marks that DELETED slots may exist; this class only ever clears it, in clear and after each
     * compaction.
     */
    public boolean garbage = false;

    /**
     * keys[0..count) is sorted ascending and values[i] belongs to keys[i]; slots from count on are
     * spare capacity.
     */
    public long[] keys;
    public Object[] values;
    /**
     * Occupied slots, DELETED ones included until compaction.
     */
    public int count;

    /**
     * Picks the smallest size of the form (1 << o) - 12 bytes that holds 80: o=4 gives 4, o=5
     * gives 20, o=6 gives 52, o=7 gives 116, so both arrays start with 116 / 8 = 14 slots.
     */
    public LongKeyedArray() {
        int bytesSize = 80;
        for (int o = 4; o < 32; o++) {
            if (80 <= (1 << o) - 12) {
                bytesSize = (1 << o) - 12;
                break;
            }
        }
        keys = new long[bytesSize / 8];
        values = new Object[bytesSize / 8];
    }

    /**
     * Compacts in one pass: live entries slide down over DELETED ones in order, vacated value
     * slots are nulled so they hold no references, and count becomes the live total. Example:
     * values [a, DELETED, b] with count 3 become [a, b, null] with count 2.
     */
    private int get_size() {
        if (this.garbage) {
            int n = this.count;
            long[] keys = this.keys;
            Object[] values = this.values;
            int size = 0;
            for (int i = 0; i < n; i++) {
                Object value = values[i];
                if (value != CollectionSentinels.DELETED) {
                    if (i != size) {
                        keys[size] = keys[i];
                        values[size] = value;
                        values[i] = null;
                    }
                    size++;
                }
            }
            this.garbage = false;
            this.count = size;
        }
        return this.count;
    }

    /**
     * Only values are nulled, to drop references; stale keys past count are harmless since every
     * search stops at count.
     */
    public final void clear() {
        int n = this.count;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.count = 0;
        this.garbage = false;
    }

    /**
     * Returns null both for an absent key and for a stored null value, so the two cannot be told
     * apart.
     */
    public final E get(long key) {
        int i = DriverCardUtils.binarySearchLongs(this.keys, this.count, key);
        if (i < 0 || this.values[i] == CollectionSentinels.DELETED) {
            return null;
        } else {
            //noinspection unchecked
            return (E) this.values[i];
        }
    }

    public final long keyAt(int index) {
        if (index < 0 || index >= count) {
            String message = StringConcat.concat("Expected index to be within 0..size()-1, but was ", index);
            throw new IllegalArgumentException(message.toString());
        }
        if (this.garbage) {
            int n = this.count;
            long[] keys = this.keys;
            Object[] values = this.values;
            int size = 0;
            for (int i = 0; i < n; i++) {
                Object value = values[i];
                if (value != CollectionSentinels.DELETED) {
                    if (i != size) {
                        keys[size] = keys[i];
                        values[size] = value;
                        values[i] = null;
                    }
                    size++;
                }
            }
            this.garbage = false;
            this.count = size;
        }
        return this.keys[index];
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone copies count and garbage; the arrays are then cloned so a put on either copy
        // leaves the other alone, while the stored values themselves are shared.
        var clone = (LongKeyedArray<?>) super.clone();
        clone.keys = this.keys.clone();
        clone.values = this.values.clone();
        return clone;
    }

    public final void put(long key, E value) {
        Object DELETED = CollectionSentinels.DELETED;
        // Yields the key's index, or the bitwise complement of its insertion point, which ~i
        // recovers.
        int i = DriverCardUtils.binarySearchLongs(this.keys, this.count, key);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            int i2 = ~i;
            // Reusing a DELETED slot at the insertion point keeps the order, as the key before it
            // is smaller and the old key in it was the first larger one. Example: keys [2, 5, 9]
            // with 5 deleted; put(4) writes 4 over 5 with no shift.
            if (i2 < this.count && this.values[i2] == DELETED) {
                this.keys[i2] = key;
                this.values[i2] = value;
            } else {
                // Compacts only when the arrays are full, which may free room and avoid growing;
                // the insertion point is searched again because entries have moved.
                if (this.garbage && this.count >= this.keys.length) {
                    int n = this.count;
                    long[] keys = this.keys;
                    Object[] values = this.values;
                    int size = 0;
                    for (int i3 = 0; i3 < n; i3++) {
                        Object value2 = values[i3];
                        if (value2 != DELETED) {
                            if (i3 != size) {
                                keys[size] = keys[i3];
                                values[size] = value2;
                                values[i3] = null;
                            }
                            size++;
                        }
                    }
                    this.garbage = false;
                    this.count = size;
                    i2 = ~DriverCardUtils.binarySearchLongs(this.keys, size, key);
                }
                if (this.count >= this.keys.length) {
                    // Needs count + 1 entries at 8 bytes each and takes the smallest (1 << o) - 12
                    // that fits. Example: 14 full slots need 120 bytes; 116 is too small and 244
                    // fits, so the arrays grow to 30 slots.
                    int minNewSize = (this.count + 1) * 8;
                    int bytesSize;
                    bytesSize = minNewSize;
                    for (int o = 4; o < 32; o++) {
                        if (minNewSize <= (1 << o) - 12) {
                            bytesSize = (1 << o) - 12;
                            break;
                        }
                    }
                    int newSize = bytesSize / 8;
                    this.keys = Arrays.copyOf(this.keys, newSize);
                    this.values = Arrays.copyOf(this.values, newSize);
                }
                // Entries from i2 to count - 1 move one slot right to open i2; inserting at the
                // end moves nothing.
                int i4 = this.count - i2;
                if (i4 != 0) {
                    long[] keys2 = this.keys;
                    int i5 = i2 + 1;
                    System.arraycopy(keys2, i2, keys2, i5, i4);
                    Object[] objArr = this.values;
                    ArraysKt.copyInto(objArr, objArr, i5, i2, this.count);
                }
                this.keys[i2] = key;
                this.values[i2] = value;
                this.count++;
            }
        }
    }

    public final E valueAt(int index) {
        if (index < 0 || index >= count) {
            String message = StringConcat.concat("Expected index to be within 0..size()-1, but was ", index);
            throw new IllegalArgumentException(message.toString());
        }
        if (this.garbage) {
            int n = this.count;
            long[] keys = this.keys;
            Object[] values = this.values;
            int size = 0;
            for (int i = 0; i < n; i++) {
                Object value = values[i];
                if (value != CollectionSentinels.DELETED) {
                    if (i != size) {
                        keys[size] = keys[i];
                        values[size] = value;
                        values[i] = null;
                    }
                    size++;
                }
            }
            this.garbage = false;
            this.count = size;
        }
        //noinspection unchecked
        return (E) this.values[index];
    }

    public final int size() {
        return this.get_size();
    }

    @Override
    public final String toString() {
        // size() runs first so the entries are compacted and count is live before the loop.
        // Example: keys 3 and 7 mapped to "a" and "b" print as {3=a, 7=b}; a value that is this
        // array prints as (this Map) instead of recursing.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.count * 28);
        sb.append('{');
        int n = this.count;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            long keyAt = keyAt(i);
            sb.append(keyAt);
            sb.append('=');
            E valueAt = valueAt(i);
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
