/*
 * Declares, for subclasses to supply, a backing array, the bounds of the range it covers, and a
 * subList returning the same kind of list.
 */
package unnamed;

import java.util.AbstractList;

/**
 * An immutable list over a range of an array (Guava's ImmutableList; Guava is not among the served
 * libraries).
 */
public abstract class ArrayBackedList extends AbstractList<Object> {
    public abstract Object[] internalArray();

    public abstract int internalArrayStart();

    public abstract int internalArrayEnd();

    @Override
    public abstract ArrayBackedList subList(int fromIndex, int toIndex);
}
