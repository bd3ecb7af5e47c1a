/*
 * Presents elements offset to offset+size-1 of another ArrayBackedList as a list of its own,
 * sharing that list's backing array and never copying it. Indexes are checked against this view's
 * size and then shifted by offset into the delegate's positions.
 */
package unnamed;

/** An immutable list that views a range of another list. */
@SuppressWarnings("serial")
public final class ImmutableSubList extends ArrayBackedList {
  public final ArrayBackedList delegate;
  public final transient int offset;
  public final transient int size;

  public ImmutableSubList(ArrayBackedList delegate, int offset, int size) {
    this.delegate = delegate;
    this.offset = offset;
    this.size = size;
  }

  @Override
  public final Object[] internalArray() {
    return delegate.internalArray();
  }

  @Override
  public final int internalArrayStart() {
    // The view starts offset slots past the delegate's start: with a delegate start of 2 and an
    // offset of 3, the view starts at slot 5.
    return delegate.internalArrayStart() + offset;
  }

  @Override
  public final int internalArrayEnd() {
    // Continuing that example with size 4, the view ends at 2+3+4 = 9 (exclusive).
    return delegate.internalArrayStart() + offset + size;
  }

  @Override
  public final ArrayBackedList subList(int fromIndex, int toIndex) {
    IndexChecks.checkPositionIndexes(fromIndex, toIndex, size);
    // The range is checked against this view's size, then shifted and taken from the delegate, so
    // a sub-list of a sub-list refers straight to the delegate.
    return delegate.subList(fromIndex + offset, toIndex + offset);
  }

  @Override
  public final Object get(int index) {
    IndexChecks.checkElementIndex(index, size);
    return delegate.get(index + offset);
  }

  @Override
  public final int size() {
    return size;
  }
}
