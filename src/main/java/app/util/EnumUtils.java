package app.util;

/**
 * Helpers for enums held as ints (ordinal + 1; 0 stands for null). ResortApplication.themeId is
 * such a value, so ordinal(themeId) is themeId - 1.
 */
public final class EnumUtils {
    private EnumUtils() {
    }

    /** The ordinal of the enum value; 0 (null) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0)
            throw new NullPointerException();
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int kindOf(int value) {
        return ordinal(value);
    }

    public static int typeOf(int value) {
        return ordinal(value);
    }

    public static boolean matches(int a, int b) {
        return a == b;
    }

    public static int hashCodeOf(int value) {
        return value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
