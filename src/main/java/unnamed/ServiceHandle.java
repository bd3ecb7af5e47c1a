package unnamed;

/**
 * The connection a ServiceWrapper is made around; the wrapper reads nothing from it.
 */
public interface ServiceHandle {
}
