/* Stand-in for the Pushwoosh SDK's TagsBundle (see com.pushwoosh.Pushwoosh): tag names and values. */
package com.pushwoosh.tags;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagsBundle {
    final Map<String, Object> tags;

    TagsBundle(Map<String, Object> tags) {
        this.tags = tags;
    }

    public int getInt(String key, int defaultValue) {
        Object value = tags.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public String getString(String key) {
        Object value = tags.get(key);
        return value == null ? null : value.toString();
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : tags.entrySet())
                json.put(e.getKey(), e.getValue());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Map<String, Object> tags = new LinkedHashMap<>();

        public Builder putInt(String key, int value) {
            tags.put(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            tags.put(key, value);
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(new LinkedHashMap<>(tags));
        }
    }
}
