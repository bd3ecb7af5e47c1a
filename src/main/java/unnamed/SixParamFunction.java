package unnamed;

/**
 * A function type with six parameters and a result.
 */
public interface SixParamFunction<P1, P2, P3, P4, P5, P6, R> {
}
