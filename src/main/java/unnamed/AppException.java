package unnamed;

/**
 * Application-level ApiException that can wrap a cause.
 */
public class AppException extends ApiException {

    public AppException() {
        super();
    }

    public AppException(Throwable cause) {
        super(cause);
    }

}
