package unnamed;

/**
 * Function type with five argument types and a result type.
 */
public interface QuintFunction<P1, P2, P3, P4, P5, R> {

}
