package model;

import com.dd.plist.NSDate;
import com.dd.plist.NSObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A plist date node (NSDate). Plist times count seconds from 2001-01-01 00:00 UTC.
 */
public class DateFormats extends JsonNode {
    /** 2001-01-01 00:00 UTC in Java milliseconds. */
    static final long EPOCH = 978307200000L;

    /** The XML plist date form (UTC). */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final Date date;
    public final Date value;

    public DateFormats(Date date) {
        this.date = value = date;
    }

    /** The date for a count of seconds since 2001-01-01 UTC. */
    public static Date toDate(double seconds) {
        return new Date(EPOCH + (long) (seconds * 1000.0));
    }

    public static Date format(double seconds) {
        return toDate(seconds);
    }

    public static Date fromTimestamp(double seconds) {
        return toDate(seconds);
    }

    @Override
    NSObject toPlist() {
        return new NSDate(date);
    }

    @Override
    Object toJsonValue() {
        synchronized (format) {
            return format.format(date);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateFormats && ((DateFormats) o).date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
