/* Stand-in for the Pushwoosh SDK's Callback (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.function;

public interface Callback<T> {
    void process(Result<T> result);
}
