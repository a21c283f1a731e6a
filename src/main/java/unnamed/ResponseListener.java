package unnamed;

import com.android.volley.Response;

/**
 * Combines Response's success and error listeners so one subclass can handle both.
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
}
