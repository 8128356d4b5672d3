package app.callbacks;

/**
 * Receives the text of a feed loaded through ResponseCache, or a failure.
 */
public interface FeedListener {
    void onData(String data, String url);

    void onFailure();
}
