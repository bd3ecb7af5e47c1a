package unnamed;

/** Holds a default int value. */
public final class Defaults {
  public static final int DEFAULT_VALUE;

  static {
    // Always 0, assigned once when the class is initialized.
    DEFAULT_VALUE = 0;
    Defaults.class.getClassLoader();
  }
}
