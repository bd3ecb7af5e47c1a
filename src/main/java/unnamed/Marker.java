/*
 * Declares no members; implementing it only tags a type with parameter C.
 */
package unnamed;

public interface Marker<C> {}
