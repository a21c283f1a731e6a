package unnamed;

/**
 * Combines Result's success and error listeners so one subclass can handle both.
 */
public abstract class ResponseListener<T> implements Result.SuccessListener<T>, Result.ErrorListener {
}
