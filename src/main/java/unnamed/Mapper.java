package unnamed;

/**
 * Turns a request of any payload type into a Response.
 */
public interface Mapper {
    Response map(Request2<?> request2);
}
