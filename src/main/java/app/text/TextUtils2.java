package app.text;

import androidx.work.WorkInfo;

import model.CellSize;
import model.Dictionary;

/**
 * Small text helpers: concatenation, and storing an int in a Dictionary.
 */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static String concat(Object... parts) {
        return joinInto(new StringBuilder(), parts);
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    /** a, separator, b. */
    public static String range(Object a, Object separator, Object b) {
        return concat(a, separator, b);
    }

    /** Appends the parts to builder and returns its whole text. */
    public static String joinInto(StringBuilder builder, Object... parts) {
        for (Object part : parts)
            builder.append(part);
        return builder.toString();
    }

    /** Stores value under key as a number (the value comes first, as with Dictionary.put). */
    public static void putInt(int value, Dictionary dictionary, String key) {
        dictionary.put(new CellSize(value), key);
    }

    public static void setField(int value, Dictionary dictionary, String key) {
        putInt(value, dictionary, key);
    }

    /** The name of a WorkInfo.State held as its ordinal + 1. */
    public static String stateName(int state) {
        return WorkInfo.State.values()[state - 1].name();
    }
}
