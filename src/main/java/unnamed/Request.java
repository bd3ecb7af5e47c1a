package unnamed;

/**
 * What a RequestHandler is asked to answer; the handler reads nothing from it.
 */
public interface Request {
}
