/*
 * Stand-in for the Pushwoosh SDK's request base class (Pushwoosh is not served), for the copies of
 * its request classes in com.pushwoosh.requests: a Pushwoosh API method with its parameters and
 * reply parsing. No app code sends one.
 */
package com.pushwoosh.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushRequest<T> {
    public abstract String getMethod();

    public boolean shouldUseJitter() {
        return true;
    }

    public void buildParams(JSONObject params) throws JSONException {
    }

    public T parseResponse(JSONObject response) throws JSONException {
        return null;
    }
}
