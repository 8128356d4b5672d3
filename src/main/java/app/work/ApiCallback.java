package app.work;

/**
 * Result of an HTTP request, delivered on the main thread by http.CallbackAdapter: the body
 * (a String, or a Bitmap for image loads), a non-success status, or a failure.
 */
public abstract class ApiCallback {
    public abstract void onSuccess(Object result);

    public abstract void onFailure(Exception error);

    public abstract void onHttpError(int status);
}
