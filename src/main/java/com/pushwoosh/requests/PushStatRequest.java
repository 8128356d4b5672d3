/*
 * Builds the pushStat request, adding the hash and metaData parameters only when each is non-null,
 * and asks for jitter when it is sent.
 */
package com.pushwoosh.requests;

import com.pushwoosh.internal.network.PushRequest;

import org.json.JSONException;
import org.json.JSONObject;

class PushStatRequest extends PushRequest<Void>
{
    private String hash;
    private String metaData;

    public PushStatRequest(String hash, String metaData)
    {
        this.hash = hash;
        this.metaData = metaData;
    }

    @Override
    public void buildParams(JSONObject params) throws JSONException
    {
        // Null values are omitted entirely rather than sent as JSON null.
        if (hash != null)
            params.put("hash", this.hash);

        if (metaData != null)
            params.put("metaData", this.metaData);
    }

    @Override
    public String getMethod()
    {
        return "pushStat";
    }

    @Override
    public boolean shouldUseJitter()
    {
        return true;
    }
}
