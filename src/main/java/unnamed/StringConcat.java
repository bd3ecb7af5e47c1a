/*
 * Appends the int's decimal text to the given string and returns the joined result.
 */
package unnamed;

/**
 * String concatenation outlined from the library copies.
 */
public final class StringConcat {
    public static String concat(String text, int value) {
        return text + value;
    }
}
