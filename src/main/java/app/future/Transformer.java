/*
 * Single-method callback that turns a completer into a result object.
 */
package app.future;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public interface Transformer {
    Object transform(CallbackToFutureAdapter.Completer value);
}
