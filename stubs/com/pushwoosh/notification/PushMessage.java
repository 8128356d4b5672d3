/* Stand-in for the Pushwoosh SDK's PushMessage (see com.pushwoosh.Pushwoosh): one incoming push. */
package com.pushwoosh.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final String header;
    private final String message;
    private final String link;
    private final String customData;
    private final boolean silent;

    /** customData is the push's custom JSON text or null; a silent push shows nothing. */
    public PushMessage(String header, String message, String link, String customData, boolean silent) {
        this.header = header;
        this.message = message;
        this.link = link;
        this.customData = customData;
        this.silent = silent;
    }

    public String getMessage() {
        return message;
    }

    public String getCustomData() {
        return customData;
    }

    public boolean isSilent() {
        return silent;
    }

    /** The push payload: header, title (the text), l (link), u (custom data). */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("header", header);
            json.putOpt("title", message);
            json.putOpt("l", link);
            json.putOpt("u", customData);
            json.put("silent", silent);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
