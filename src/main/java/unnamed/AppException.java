package unnamed;

import com.android.volley.VolleyError;

/**
 * Application-level VolleyError that can wrap a cause.
 */
public class AppException extends VolleyError {

    public AppException() {
        super();
    }

    public AppException(Throwable cause) {
        super(cause);
    }

}
