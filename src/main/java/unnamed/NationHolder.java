/*
 * The field is typed Object, so readers cast it back to Nation.
 */
package unnamed;

/** Holds a Nation (made with it, so the parser can fill it in place). */
public final class NationHolder {
    public Object nation = new Nation();
}
