package app.future;

/**
 * Single-method hook that receives the completer and returns the transformed result.
 */
public interface Transformer {
    Object transform(FutureCompleter value);
}
