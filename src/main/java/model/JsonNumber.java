package model;

import com.dd.plist.NSObject;
import com.dd.plist.NSString;

/**
 * A plist string node (the numeric accessors read the text as a number, as NSString does).
 * Numbers from JSON and plists are CellSize, which extends this class, so either can be read here.
 */
public class JsonNumber extends JsonNode {
    private final String text;

    public JsonNumber(String text) {
        this.text = text;
    }

    public int intValue() {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return (int) doubleValue();
        }
    }

    public int asInt() {
        return intValue();
    }

    public double doubleValue() {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Yes/true or a non-zero number reads as true. */
    public boolean boolValue() {
        String s = text.trim();
        if (s.isEmpty())
            return false;
        char c = Character.toLowerCase(s.charAt(0));
        return c == 'y' || c == 't' || doubleValue() != 0;
    }

    @Override
    NSObject toPlist() {
        return new NSString(text);
    }

    @Override
    Object toJsonValue() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((JsonNumber) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
