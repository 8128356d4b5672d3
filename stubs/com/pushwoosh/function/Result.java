/* Stand-in for the Pushwoosh SDK's Result (see com.pushwoosh.Pushwoosh): data or an exception. */
package com.pushwoosh.function;

import com.pushwoosh.exception.PushwooshException;

public class Result<T> {
    private final T data;
    private final PushwooshException exception;

    private Result(T data, PushwooshException exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T> Result<T> fromData(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> fromException(PushwooshException exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public PushwooshException getException() {
        return exception;
    }
}
