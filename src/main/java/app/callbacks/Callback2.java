package app.callbacks;

/**
 * Completion of an asynchronous request: a result, or an error (either may be null).
 */
public interface Callback2 {
    void onResult(Object result, Exception error);
}
