/*
 * Every method here funnels into builder, which hands its parts to TextUtils2.joinInto and returns
 * the filled StringBuilder; concat turns that into a String, and every other method just calls
 * concat.
 */
package Strings;

import app.text.TextUtils2;

/**
 * String concatenation helpers: each joins the text of its parts in order (null as "null", as
 * with +).
 */
public final class NameBuilder {
    private NameBuilder() {
    }

    /**
     * The private constructor rules out instances, so these static methods are the only way in.
     */
    public static StringBuilder builder(Object... parts) {
        StringBuilder builder = new StringBuilder();
        TextUtils2.joinInto(builder, parts);
        return builder;
    }

    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    /**
     * join3 and join5 forward their fixed arguments to concat, which packs them into the varargs
     * array.
     */
    public static String join3(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String join5(Object a, Object b, Object c, Object d, Object e) {
        return concat(a, b, c, d, e);
    }

    public static String build(Object... parts) {
        return concat(parts);
    }

    public static String path(Object... parts) {
        return concat(parts);
    }
}
