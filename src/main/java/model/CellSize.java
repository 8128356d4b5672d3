/*
 * Holds one plist number as both a double and a long, and type records whether it came from an
 * integer, a real or a boolean. The String constructor parses text into one of these three kinds,
 * and toPlist and toJsonValue use type to write the same kind back out.
 */
package model;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

/**
 * A plist number node: integer, real or boolean (NSNumber). value and longValue hold the number
 * in both forms.
 */
public class CellSize extends JsonNumber {
    public static final int INTEGER = 0;
    public static final int REAL = 1;
    public static final int BOOLEAN = 2;

    public final int type;
    public final double value;
    public final long longValue;
    // the number under the other names the callers use
    public final double doubleValue;
    public final double multiple;
    public final double height;

    public CellSize(int value) {
        this((long) value);
    }

    public CellSize(long value) {
        super(Long.toString(value));
        this.type = INTEGER;
        this.longValue = value;
        // The long is exact, while value may round it when it is above 2^53.
        this.value = doubleValue = multiple = height = value;
    }

    public CellSize(float value) {
        this((double) value);
    }

    public CellSize(double value) {
        super(Double.toString(value));
        this.type = REAL;
        this.value = doubleValue = multiple = height = value;
        // Casting truncates toward zero, so 2.9 gives a longValue of 2 and -2.9 gives -2.
        this.longValue = (long) value;
    }

    public CellSize(boolean value) {
        super(Boolean.toString(value));
        this.type = BOOLEAN;
        this.longValue = value ? 1 : 0;
        this.value = doubleValue = multiple = height = this.longValue;
    }

    /** Accepts an integer, a real, or yes/no/true/false. */
    public CellSize(String text) {
        // Java requires the this(...) call to come first, so parse builds a node and the private
        // constructor copies its fields.
        this(parse(text));
    }

    private CellSize(CellSize parsed) {
        super(parsed.toString());
        this.type = parsed.type;
        this.value = doubleValue = multiple = height = parsed.value;
        this.longValue = parsed.longValue;
    }

    private static CellSize parse(String text) {
        String s = text.trim();
        if (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true"))
            return new CellSize(true);
        if (s.equalsIgnoreCase("no") || s.equalsIgnoreCase("false"))
            return new CellSize(false);
        try {
            // Integers are tried before reals. So "3" is an INTEGER, while "3.0", "1e3" and
            // integer text too long for a long fall through to REAL.
            return new CellSize(Long.parseLong(s));
        } catch (NumberFormatException e) {
            try {
                return new CellSize(Double.parseDouble(s));
            } catch (NumberFormatException e2) {
                throw new IllegalArgumentException("The given string neither represents a double, an int nor a boolean value.");
            }
        }
    }

    @Override
    public int intValue() {
        // Narrowing wraps: a longValue of 4294967301 gives 5.
        return (int) longValue;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean boolValue() {
        // Any nonzero value is true, including a real such as 0.5.
        return value != 0;
    }

    public boolean booleanValue() {
        return boolValue();
    }

    public boolean isTrue() {
        return boolValue();
    }

    public boolean isPositive() {
        return value > 0;
    }

    @Override
    NSObject toPlist() {
        if (type == BOOLEAN)
            return new NSNumber(longValue != 0);
        if (type == INTEGER)
            return new NSNumber(longValue);
        return new NSNumber(value);
    }

    @Override
    Object toJsonValue() {
        if (type == BOOLEAN)
            return longValue != 0;
        if (type == INTEGER)
            return longValue;
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellSize))
            return false;
        CellSize other = (CellSize) o;
        // type is compared as well, so 1, 1.0 and true are three unequal nodes.
        return other.type == type && other.value == value && other.longValue == longValue;
    }

    @Override
    public int hashCode() {
        return type * 37 + Long.hashCode(longValue) * 31 + Double.hashCode(value);
    }
}
