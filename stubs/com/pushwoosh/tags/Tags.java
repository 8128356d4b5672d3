/* Stand-in for the Pushwoosh SDK's Tags (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.tags;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Tags {
    private Tags() {
    }

    public static TagsBundle fromJson(JSONObject json) {
        Map<String, Object> tags = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            tags.put(key, json.opt(key));
        }
        return new TagsBundle(tags);
    }
}
