/*
 * Wraps one LinkedHashMap of nodes, and every alias field and method reaches that same map. The
 * typed getters return 0, false or null when a key is absent or holds another kind of node.
 * toPlist and toJsonValue walk the entries in insertion order and convert each child node in turn.
 */
package model;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dictionary node (NSDictionary), keys in insertion order.
 * Setters come in two shapes: key first with a node, and value first with any plain value
 * (String, number, boolean, Date, byte[] or node), which is wrapped; a null value removes the key.
 */
public class Dictionary extends JsonNode {
    public final LinkedHashMap<String, JsonNode> map = new LinkedHashMap<>();
    // the same map under the other names the callers use
    public final LinkedHashMap<String, JsonNode> entries = map;
    public final LinkedHashMap<String, JsonNode> values = map;
    public final LinkedHashMap<String, JsonNode> memory = map;
    public final LinkedHashMap<String, JsonNode> elements = map;
    public final LinkedHashMap<String, JsonNode> content = map;

    public JsonNode get(String key) {
        return map.get(key);
    }

    public JsonNode getObject(String key) {
        return map.get(key);
    }

    public JsonNode objectForKey(String key) {
        return map.get(key);
    }

    public JsonNode getValue(String key) {
        return map.get(key);
    }

    public JsonNode getNode(String key) {
        return map.get(key);
    }

    public JsonNode getEntry(String key) {
        return map.get(key);
    }

    public JsonNode find(String key) {
        return map.get(key);
    }

    /** The text of the value (the number's text for numbers), or null if the key is absent. */
    public String getString(String key) {
        JsonNode node = map.get(key);
        // For a nested dictionary this is the map's text form, not JSON.
        return node == null ? null : node.toString();
    }

    public String stringForKey(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        JsonNode node = map.get(key);
        // An absent key, or a node that is not a JsonNumber, gives false.
        return node instanceof JsonNumber && ((JsonNumber) node).boolValue();
    }

    public boolean getBool(String key) {
        return getBoolean(key);
    }

    public boolean boolForKey(String key) {
        return getBoolean(key);
    }

    public int getInt(String key) {
        JsonNode node = map.get(key);
        // An absent or non-number key gives 0, the same as a stored 0, so use get to tell them
        // apart.
        return node instanceof JsonNumber ? ((JsonNumber) node).intValue() : 0;
    }

    public int intForKey(String key) {
        return getInt(key);
    }

    public long getLong(String key) {
        JsonNode node = map.get(key);
        // CellSize keeps the exact long, so integers above 2^53 are not rounded through a double.
        if (node instanceof CellSize)
            return ((CellSize) node).longValue;
        return node instanceof JsonNumber ? (long) ((JsonNumber) node).doubleValue() : 0;
    }

    public double getDouble(String key) {
        JsonNode node = map.get(key);
        return node instanceof JsonNumber ? ((JsonNumber) node).doubleValue() : 0;
    }

    public float getFloat(String key) {
        // Narrowed from getDouble, so any precision beyond a float's is lost.
        return (float) getDouble(key);
    }

    public float floatForKey(String key) {
        return getFloat(key);
    }

    public Date getDate(String key) {
        JsonNode node = map.get(key);
        // Only a DateFormats node gives a date; anything else, or a missing key, gives null.
        return node instanceof DateFormats ? ((DateFormats) node).date : null;
    }

    public Dictionary getDictionary(String key) {
        // The cast throws ClassCastException when the key holds a different kind of node; an
        // absent key gives null.
        return (Dictionary) map.get(key);
    }

    public Dictionary dictionaryForKey(String key) {
        return getDictionary(key);
    }

    public JsonArray getArray(String key) {
        return (JsonArray) map.get(key);
    }

    public String[] keys() {
        // Returns a copy in insertion order, so changing the array doesn't change the dictionary.
        return map.keySet().toArray(new String[0]);
    }

    /** Key first: stores the node as it is. */
    public void put(String key, JsonNode value) {
        // Replacing an existing key keeps its original place in the order, as LinkedHashMap does.
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
    }

    public void putObject(String key, JsonNode value) {
        put(key, value);
    }

    public void putNode(String key, JsonNode value) {
        put(key, value);
    }

    public void putValue(String key, JsonNode value) {
        put(key, value);
    }

    public void set(String key, JsonNode value) {
        put(key, value);
    }

    public void setValue(String key, JsonNode value) {
        put(key, value);
    }

    public void setObject(String key, JsonNode value) {
        put(key, value);
    }

    /** Value first: wraps the plain value; null removes the key. */
    public void put(Object value, String key) {
        // The argument types pick the shape: put("a", "b") matches only this one and stores "a"
        // under the key "b". A literal null value needs a cast, since put("k", null) matches both
        // shapes.
        put(key, wrap(value));
    }

    public void putValue(Object value, String key) {
        put(key, wrap(value));
    }

    public void putString(Object value, String key) {
        put(key, wrap(value));
    }

    public void putFloat(Object value, String key) {
        put(key, wrap(value));
    }

    public void set(Object value, String key) {
        put(key, wrap(value));
    }

    public void setValue(Object value, String key) {
        put(key, wrap(value));
    }

    public void setObject(Object value, String key) {
        put(key, wrap(value));
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void removeValue(String key) {
        map.remove(key);
    }

    public void markChanged(String key) {
        // Removes the key, exactly as remove does.
        map.remove(key);
    }

    public void putAll(Map<String, ? extends JsonNode> values) {
        // Entries are copied as they are, without put's null check.
        map.putAll(values);
    }

    /** The JSON text of the dictionary. */
    public String toJson() {
        // toJsonValue gives a JSONObject, whose toString is compact JSON text.
        return toJsonValue().toString();
    }

    public String toJsonString() {
        return toJson();
    }

    public String serialize() {
        return toXml();
    }

    public String getId() {
        // Returns the same text as serialize.
        return toXml();
    }

    @Override
    NSObject toPlist() {
        NSDictionary dict = new NSDictionary();
        for (Map.Entry<String, JsonNode> entry : map.entrySet())
            dict.put(entry.getKey(), entry.getValue().toPlist());
        return dict;
    }

    @Override
    Object toJsonValue() {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, JsonNode> entry : map.entrySet())
                obj.put(entry.getKey(), entry.getValue().toJsonValue());
        } catch (org.json.JSONException e) {
            // org.json refuses non-finite numbers, so a real node holding NaN or infinity ends up
            // here as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores order, so two dictionaries with the same entries in different
        // orders are equal.
        return o instanceof Dictionary && ((Dictionary) o).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
