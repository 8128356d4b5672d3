/*
 * Defines the getTags server request, which adds no parameters of its own, turns the response's
 * "result" object into a TagsBundle through Tags.fromJson, and is sent without jitter.
 */
package com.pushwoosh.requests;

import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.tags.Tags;
import com.pushwoosh.tags.TagsBundle;

import org.json.JSONException;
import org.json.JSONObject;

class GetTagsRequest extends PushRequest<TagsBundle>
{
    public GetTagsRequest()
    {
    }

    @Override
    public TagsBundle parseResponse(JSONObject response) throws JSONException
    {
        // Throws JSONException if "result" is absent or is not an object.
        return Tags.fromJson(response.getJSONObject("result"));
    }

    @Override
    public String getMethod()
    {
        return "getTags";
    }

    @Override
    public boolean shouldUseJitter()
    {
        return false;
    }
}
