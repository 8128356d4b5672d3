package net;

/**
 * A network failure of the app's own request code. Only named by the unused
 * DeferredTask(NetworkError, IOException) constructor.
 */
public class NetworkError extends Exception {
}
