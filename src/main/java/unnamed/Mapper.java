package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * Turns a request of any payload type into a NetworkResponse.
 */
public interface Mapper {
    NetworkResponse map(Request<?> request);
}
