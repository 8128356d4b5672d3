package model;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * A node of the app's plist/JSON tree (dictionary, array, string, number, date or data).
 * XML and binary plists are read and written through dd-plist; JSON through org.json.
 */
public abstract class JsonNode {

    /** The node as a dd-plist object, for writing. */
    abstract NSObject toPlist();

    /** The node as an org.json value (JSONObject, JSONArray, String, Number, Boolean). */
    abstract Object toJsonValue();

    /** The node as an XML property list document. */
    public String toXml() {
        return toPlist().toXMLPropertyList();
    }

    /** Wraps a plain value the way the dictionary and array setters store it. */
    static JsonNode wrap(Object value) {
        if (value == null || value instanceof JsonNode)
            return (JsonNode) value;
        if (value instanceof String)
            return new JsonNumber((String) value);
        if (value instanceof Boolean)
            return new CellSize(((Boolean) value).booleanValue());
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return new CellSize(((Number) value).longValue());
        if (value instanceof Number)
            return new CellSize(((Number) value).doubleValue());
        if (value instanceof Date)
            return new DateFormats((Date) value);
        if (value instanceof byte[])
            return new ImageData((byte[]) value);
        throw new IllegalArgumentException("Cannot store " + value.getClass().getName() + " in a property list");
    }

    static JsonNode fromPlist(NSObject obj) {
        if (obj == null)
            return null;
        if (obj instanceof NSDictionary) {
            Dictionary dict = new Dictionary();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) obj).entrySet())
                dict.map.put(entry.getKey(), fromPlist(entry.getValue()));
            return dict;
        }
        if (obj instanceof NSArray) {
            NSObject[] objects = ((NSArray) obj).getArray();
            JsonArray array = new JsonArray(objects.length);
            for (NSObject o : objects)
                array.items.add(fromPlist(o));
            return array;
        }
        if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;
            if (number.isBoolean())
                return new CellSize(number.boolValue());
            if (number.isInteger())
                return new CellSize(number.longValue());
            return new CellSize(number.doubleValue());
        }
        if (obj instanceof NSString)
            return new JsonNumber(((NSString) obj).getContent());
        if (obj instanceof NSDate)
            return new DateFormats(((NSDate) obj).getDate());
        if (obj instanceof NSData)
            return new ImageData(((NSData) obj).bytes());
        // UID and set nodes of binary plists have no counterpart here
        return new JsonNumber(obj.toString());
    }

    static JsonNode fromJson(Object value) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Dictionary dict = new Dictionary();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JsonNode node = fromJson(obj.opt(key));
                if (node != null)
                    dict.map.put(key, node);
            }
            return dict;
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            JsonArray array = new JsonArray(arr.length());
            for (int i = 0; i < arr.length(); i++)
                array.items.add(fromJson(arr.opt(i)));
            return array;
        }
        return wrap(value);
    }
}
