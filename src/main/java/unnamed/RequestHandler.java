package unnamed;

/**
 * Produces response data for a request.
 */
public interface RequestHandler {
    /**
     * Returns the response data built from the given request.
     */
    ResponseData create(Request request);
}
