package model;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * A plist array node (NSArray). items may also hold plain values (e.g. Float); they are wrapped
 * when the array is written.
 */
public class JsonArray extends JsonNode {
    public final ArrayList<Object> items;
    // the same list under the other names the callers use
    public final ArrayList<Object> list;
    public final ArrayList<Object> values;
    public final ArrayList<Object> dictionaries;

    public JsonArray() {
        this(10);
    }

    public JsonArray(int capacity) {
        items = list = values = dictionaries = new ArrayList<>(capacity);
    }

    public JsonArray(JsonNode... nodes) {
        this(nodes.length);
        Collections.addAll(items, nodes);
    }

    public JsonNode get(int index) {
        return wrap(items.get(index));
    }

    public JsonNode objectAt(int index) {
        return get(index);
    }

    public JsonNode getItem(int index) {
        return get(index);
    }

    public JsonNode first() {
        return items.isEmpty() ? null : get(0);
    }

    public JsonNode last() {
        return items.isEmpty() ? null : get(items.size() - 1);
    }

    public Dictionary getDictionary(int index) {
        return (Dictionary) items.get(index);
    }

    public Dictionary dictionaryAt(int index) {
        return getDictionary(index);
    }

    public void add(Object item) {
        items.add(item);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void remove(int index) {
        items.remove(index);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public void remove(Object item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    /**
     * Sorts the dictionaries by the values under the keys (the next key breaks ties): numbers by
     * value, dates by time, anything else by its text. Entries without the key come first in
     * ascending order.
     */
    public void sortBy(boolean ascending, final String... keys) {
        Comparator<Object> byKeys = new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                for (String key : keys) {
                    int c = compareValues(((Dictionary) a).get(key), ((Dictionary) b).get(key));
                    if (c != 0)
                        return c;
                }
                return 0;
            }
        };
        Collections.sort(items, ascending ? byKeys : Collections.reverseOrder(byKeys));
    }

    public void sort(boolean ascending, String... keys) {
        sortBy(ascending, keys);
    }

    static int compareValues(JsonNode a, JsonNode b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof CellSize && b instanceof CellSize)
            return Double.compare(((CellSize) a).value, ((CellSize) b).value);
        if (a instanceof DateFormats && b instanceof DateFormats) {
            Date da = ((DateFormats) a).date;
            return da.compareTo(((DateFormats) b).date);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    NSObject toPlist() {
        // A plist has no null: a JSON array's null elements are left out.
        ArrayList<NSObject> objects = new ArrayList<>();
        for (Object item : items)
            if (item != null)
                objects.add(wrap(item).toPlist());
        return new NSArray(objects.toArray(new NSObject[0]));
    }

    @Override
    Object toJsonValue() {
        JSONArray arr = new JSONArray();
        for (Object item : items)
            arr.put(item == null ? org.json.JSONObject.NULL : wrap(item).toJsonValue());
        return arr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsonArray && ((JsonArray) o).items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
