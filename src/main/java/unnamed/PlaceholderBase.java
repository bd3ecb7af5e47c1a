/*
 * Subclass of DriverCardUtils whose only constructor passes 0 up.
 */
package unnamed;

public class PlaceholderBase extends DriverCardUtils {
  protected PlaceholderBase() {
    super(0);
  }
}
