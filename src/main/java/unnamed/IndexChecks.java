/*
 * Two argument checks that throw IndexOutOfBoundsException with the values in the message and
 * otherwise just return.
 */
package unnamed;

/**
 * Index checks of Guava's Preconditions (Guava is not among the served libraries).
 */
public final class IndexChecks {
    /** A range start..end (end exclusive) must lie within 0..size. */
    public static void checkPositionIndexes(int start, int end, int size) {
        // end may equal size and start may equal end: (4, 4, 4) passes as an empty range, while
        // (2, 5, 4) throws because end exceeds size.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
        }
    }

    /** An element index must lie within 0..size-1. */
    public static void checkElementIndex(int index, int size) {
        // (3, 3) throws since valid indexes for size 3 are 0 to 2; every index fails when size is
        // 0.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }
}
