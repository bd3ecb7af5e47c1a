/*
 * code starts as an empty string, so it is never null before being set.
 */
package unnamed;

/** A vehicle registration as the card stores it; code holds the registration number. */
public final class Nation {
    public String code = "";
}
