package app.lifts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Dictionary;
import model.JsonNode;
import model.PlistParser;

/**
 * Static helpers shared by the whole app: plist/JSON text, bundled and cached files, dates,
 * colours and geometry, unit formatting and a few view and intent helpers.
 */
public abstract class DataUtils {
    /** Held while track files and preferences are read or written as a whole (backup, decoding). */
    public static final Object lock = new Object();

    /** Shared calendar; setup() renews it once the resort's time zone is the default. */
    public static GregorianCalendar calendar = new GregorianCalendar();
    /** Date and time as shown to the user; its zone is set to the resort's at start. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");
    /** Stand-alone month name, created by its first user. */
    public static SimpleDateFormat monthFormat;

    /** Metric (true) or imperial display units, from the "pref_units" setting. */
    public static boolean metric;

    /** A number; a minus right after a digit is a range dash ("10-20" is 10 and 20), not a sign. */
    public static final Pattern numberPattern = Pattern.compile("(?<![0-9.])-?[0-9]*\\.?[0-9]+");
    public static final Pattern emailPattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** First letters of the first and last word of a name. */
    public static final Pattern initialsPattern = Pattern.compile("^\\s*(\\p{L})\\S*(?:\\s+\\S+)*\\s+(\\p{L})\\S*\\s*$");
    /** First letter of a one-word name. */
    public static final Pattern fallbackInitialsPattern = Pattern.compile("(\\p{L})");
    public static final Pattern newlinePattern = Pattern.compile("\\r?\\n");
    public static final Pattern tagPattern = Pattern.compile("<(?!/?p>)[^>]*>");
    public static final String htmlHeader = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{font-family:sans-serif;margin:12px;}img{max-width:100%;}</style></head>";

    private static final HashMap<String, Integer> colors = new HashMap<>();
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    // ---- parsing ----

    /** XML (or binary) plist when the text starts with '<', JSON otherwise; null when unreadable. */
    public static JsonNode parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            if (looksLikeMarkup(text)) {
                return PlistParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            }
            return PlistParser.parseJson(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the text is not valid JSON. */
    public static JsonNode parseJson(String text) {
        if (text == null || looksLikeMarkup(text)) {
            return null;
        }
        try {
            return PlistParser.parseJson(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plist named name (WaterViewController's propertyList): a bundled asset when dir is null. */
    public static JsonNode parseJson(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode parsePropertyList(Object unused, String text) {
        return parse(text);
    }

    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        return s.startsWith("{") || s.startsWith("[");
    }

    public static boolean isJsonDocument(String text) {
        return isJson(text);
    }

    public static boolean looksLikeMarkup(String text) {
        return text.trim().startsWith("<");
    }

    public static String toJson(JsonNode node) {
        return node instanceof Dictionary ? ((Dictionary) node).toJson() : String.valueOf(node);
    }

    /** A point as "{x, y}", the form toPoint reads back. */
    public static String toJson(PointF point) {
        return "{" + point.x + ", " + point.y + "}";
    }

    // ---- files ----

    /** A null dir reads the bundled asset "<name>.plist"; otherwise the file name in dir. Null when missing. */
    public static JsonNode loadPlist(File dir, String name) {
        try {
            InputStream in = dir == null
                    ? ResortApplication.appContext.getAssets().open(name + ".plist")
                    : new FileInputStream(new File(dir, name));
            try {
                return PlistParser.parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonNode loadCached(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode loadResource(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode loadConfig(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode loadData(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode load(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode getData(File dir, String name) {
        return loadPlist(dir, name);
    }

    public static JsonNode loadArray(File dir, String name) {
        return loadPlist(dir, name);
    }

    /** Writes the node as an XML plist into the cache directory. */
    public static boolean writePlist(String name, JsonNode node) {
        synchronized (lock) {
            try (FileOutputStream out = new FileOutputStream(new File(ResortApplication.cacheDir, name))) {
                out.write(node.toXml().getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static boolean saveArray(String name, JsonNode node) {
        return writePlist(name, node);
    }

    public static boolean deleteFile(String name) {
        return new File(ResortApplication.cacheDir, name).delete();
    }

    /** A bundled text asset, or null. */
    public static String readAsset(String path) {
        try (InputStream in = ResortApplication.appContext.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** A file name for a cached copy of a URL: scheme dropped, every other character than letters, digits, '.', '-' made '_'. */
    public static String toFileName(String url) {
        int scheme = url.indexOf("://");
        return (scheme >= 0 ? url.substring(scheme + 3) : url).replaceAll("[^A-Za-z0-9.-]", "_");
    }

    /** Writes text for sharing into cacheDir/share and returns its content URI, or null. */
    public static Uri writeShareFile(String name, String data) {
        if (data == null) {
            return null;
        }
        try {
            File dir = new File(ResortApplication.cacheDir, "share");
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            return FileProvider.getUriForFile(ResortApplication.appContext, ResortApplication.packageName + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Makes sure the cache directory exists, so a folder can be made in it. */
    public static void prepareCache(String name) {
        ResortApplication.cacheDir.mkdirs();
    }

    /** Forgets the cached colours and typefaces. */
    public static void clearCache() {
        synchronized (colors) {
            colors.clear();
        }
        synchronized (typefaces) {
            typefaces.clear();
        }
    }

    /** Renews the shared calendar once the resort's time zone is the default. */
    public static void setup() {
        calendar = new GregorianCalendar();
    }

    // ---- errors ----

    /** An error whose message is the title and whose cause's message is the text. */
    public static Exception makeError(String title, String message) {
        return new Exception(title, new Exception(message));
    }

    public static Exception createError(String title, String message) {
        return makeError(title, message);
    }

    public static Exception buildError(String title, String message) {
        return makeError(title, message);
    }

    // ---- dates ----

    /** A null first date is now; a null second date is never the same day. */
    public static boolean isSameDay(Date first, Date second) {
        if (second == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(first != null ? first : new Date());
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(second);
        return year == cal.get(Calendar.YEAR) && day == cal.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDate(Date first, Date second) {
        return isSameDay(first, second);
    }

    /** True when the date lies less than a day before now. */
    public static boolean isRecent(Date date) {
        return isRecent(null, date);
    }

    /** True when date lies less than a day before reference (null = now). */
    public static boolean isRecent(Date reference, Date date) {
        if (date == null) {
            return false;
        }
        long now = reference != null ? reference.getTime() : System.currentTimeMillis();
        return now - date.getTime() < ResortApplication.sessionTimeout;
    }

    /** True while a check made at date is still good at reference (null = now): until the next day begins. */
    public static boolean isStillValid(Date reference, Date date) {
        if (date == null) {
            return false;
        }
        return (reference != null ? reference : new Date()).before(endOfDay(date));
    }

    /** Midnight starting the given day; month runs from 1. */
    public static Date makeDate(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    public static Date dateOf(int day, int month, int year) {
        return makeDate(day, month, year);
    }

    public static Date calendarFor(int day, int month, int year) {
        return makeDate(day, month, year);
    }

    /** Midnight ending the day of the date. */
    public static Date endOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /** Day, month (from 1) and year as "yyyy-MM-dd". */
    public static String formatDate(int day, int month, int year) {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    /** A title with the date below it. */
    public static String formatDate(String title, Date date) {
        return title + "\n" + formatDate(date);
    }

    public static String titleWithDate(String title, Date date) {
        return formatDate(title, date);
    }

    /** "HH:mm[:ss]" (or "HHmm") as a short local time, e.g. "08:30:00" gives "8:30 AM"; null when unreadable. */
    public static String normalizeTime(String time) {
        if (time == null) {
            return null;
        }
        Matcher m = Pattern.compile("^\\s*(\\d{1,2}):?(\\d{2})").matcher(time);
        if (!m.find()) {
            return null;
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        if (time.toLowerCase().contains("pm") && hour < 12) {
            hour += 12;
        } else if (time.toLowerCase().contains("am") && hour == 12) {
            hour = 0;
        }
        return String.format("%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
    }

    /** A contact's opening time for display; null when unreadable. */
    public static String formatTime(String time) {
        return normalizeTime(time);
    }

    // ---- colours, geometry, graphics ----

    /** "#rrggbb", "#aarrggbb", colour names or "r,g,b[,a]" (0-255, or 0-1 fractions); 0 when unreadable. */
    public static int parseColor(String text) {
        if (text == null) {
            return 0;
        }
        synchronized (colors) {
            Integer known = colors.get(text);
            if (known != null) {
                return known;
            }
        }
        int color;
        try {
            float[] n = text.indexOf(',') > 0 ? parseNumbers(text) : null;
            if (n != null && n.length >= 3) {
                float scale = n[0] <= 1 && n[1] <= 1 && n[2] <= 1 ? 255f : 1f;
                int alpha = n.length > 3 ? Math.round(n[3] <= 1 ? n[3] * 255f : n[3]) : 255;
                color = Color.argb(alpha, Math.round(n[0] * scale), Math.round(n[1] * scale), Math.round(n[2] * scale));
            } else {
                color = Color.parseColor(text.trim());
            }
        } catch (Exception e) {
            return 0;
        }
        synchronized (colors) {
            colors.put(text, color);
        }
        return color;
    }

    /** Reads a colour ahead into the colour cache. */
    public static void registerColor(String text) {
        parseColor(text);
    }

    /** Perceived brightness from 0 (black) to 1 (white). */
    public static double brightness(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
    }

    /** Every number in the text, e.g. "{12, 34.5}" gives 12 and 34.5. */
    public static float[] parseNumbers(String text) {
        ArrayList<String> found = new ArrayList<>();
        Matcher m = numberPattern.matcher(text);
        while (m.find()) {
            found.add(m.group());
        }
        float[] values = new float[found.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(found.get(i));
        }
        return values;
    }

    /** "{x, y}" (or "(x,y)") as a point; (0, 0) when it holds fewer than two numbers. */
    public static PointF parsePoint(String text) {
        float[] n = text != null ? parseNumbers(text) : new float[0];
        return n.length >= 2 ? new PointF(n[0], n[1]) : new PointF();
    }

    public static PointF parsePointF(String text) {
        return parsePoint(text);
    }

    /** "{{x, y}, {width, height}}" as a rect; null when it holds fewer than four numbers. */
    public static RectF parseRect(String text) {
        float[] n = text != null ? parseNumbers(text) : new float[0];
        return n.length >= 4 ? new RectF(n[0], n[1], n[0] + n[2], n[1] + n[3]) : null;
    }

    /** A point from a node: a {x, y} dictionary or a "{x, y}" string. */
    public static PointF toPoint(JsonNode node) {
        if (node instanceof Dictionary) {
            Dictionary d = (Dictionary) node;
            return new PointF(d.getFloat("x"), d.getFloat("y"));
        }
        return parsePoint(node != null ? node.toString() : null);
    }

    public static PointF toPointF(JsonNode node) {
        return toPoint(node);
    }

    /** A rect from a node: an {x, y, width, height} dictionary or a "{{x, y}, {w, h}}" string. */
    public static RectF toRect(JsonNode node) {
        if (node instanceof Dictionary) {
            Dictionary d = (Dictionary) node;
            float x = d.getFloat("x");
            float y = d.getFloat("y");
            return new RectF(x, y, x + d.getFloat("width"), y + d.getFloat("height"));
        }
        return parseRect(node != null ? node.toString() : null);
    }

    public static RectF toRectF(JsonNode node) {
        return toRect(node);
    }

    /** Distance from p to the segment from a to b. */
    public static double distanceToSegment(PointF a, PointF b, PointF p) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /** Scales down so that neither side exceeds max; a smaller bitmap is returned as it is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= max && height <= max) {
            return bitmap;
        }
        float scale = (float) max / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /** A bundled font "fonts/<name>.ttf" (or .otf), else the system family of that name. */
    public static Typeface typefaceNamed(String name) {
        if (name == null) {
            return null;
        }
        synchronized (typefaces) {
            Typeface known = typefaces.get(name);
            if (known != null) {
                return known;
            }
        }
        Typeface typeface = null;
        for (String ext : new String[]{".ttf", ".otf"}) {
            try {
                typeface = Typeface.createFromAsset(ResortApplication.appContext.getAssets(), "fonts/" + name + ext);
                break;
            } catch (Exception e) {
                // not bundled under this extension
            }
        }
        if (typeface == null) {
            typeface = Typeface.create(name, Typeface.NORMAL);
        }
        synchronized (typefaces) {
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface loadTypeface(String name) {
        return typefaceNamed(name);
    }

    // ---- units ----

    /** Kilometres (si) or miles, shown in the chosen units, e.g. "12.5 km". */
    public static String formatDistance(float value, boolean si) {
        float km = si ? value : value * 1.609344f;
        return metric ? String.format("%.1f km", km) : String.format("%.1f mi", km / 1.609344f);
    }

    /** Metres (si) or feet, shown in the chosen units, e.g. "1,234 m". */
    public static String formatVertical(float value, boolean si) {
        float m = si ? value : value * 0.3048f;
        return NumberFormat.getIntegerInstance().format(Math.round(metric ? m : m * 3.28084f)) + (metric ? " m" : " ft");
    }

    public static String formatHeight(float value, boolean si) {
        return formatVertical(value, si);
    }

    public static String formatLength(float value, boolean si) {
        return formatVertical(value, si);
    }

    public static String formatElevation(float value, boolean si) {
        return formatVertical(value, si);
    }

    /** Km/h, shown in the chosen units. */
    public static String formatSpeed(float kmh) {
        return metric ? String.format("%.1f km/h", kmh) : String.format("%.1f mph", kmh / 1.609344f);
    }

    /** Centimetres (si) or inches, shown in the chosen units, e.g. "10 cm" or "4\"". */
    public static String formatSnow(float value, boolean si) {
        float cm = si ? value : value * 2.54f;
        return metric ? String.format("%.0f cm", cm) : String.format("%.0f\"", cm / 2.54f);
    }

    /** Km/h (si) or mph, shown in the chosen units. */
    public static String formatWind(float value, boolean si) {
        float kmh = si ? value : value * 1.609344f;
        return metric ? String.format("%.0f km/h", kmh) : String.format("%.0f mph", kmh / 1.609344f);
    }

    // ---- text ----

    /** A name for display: trimmed, with runs of white space (line breaks included) made one space. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    public static String formatText(String name) {
        return formatName(name);
    }

    public static String displayName(String name) {
        return formatName(name);
    }

    /** Where a marker starts in a text, -1 when absent. */
    public static int indexOfText(String marker, String text) {
        return text.indexOf(marker);
    }

    public static int indexOfBlock(String marker, String text) {
        return indexOfText(marker, text);
    }

    public static int indexOfStart(String marker, String text) {
        return indexOfText(marker, text);
    }

    /** A compose-SMS intent to the number in the node. */
    public static Intent smsIntent(JsonNode number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
    }

    /** Eight hex digits derived from the seed (upper case when asked), for the RT-Validation header. */
    public static StringBuilder signatureFor(int seed, boolean upperCase) {
        String hex = String.format("%08x", (seed * 2654435761L) & 0xffffffffL);
        return new StringBuilder(upperCase ? hex.toUpperCase() : hex);
    }

    // ---- views ----

    /** Enables or disables a view and dims it while disabled. */
    public static void setButtonEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public static void setEnabled(View view, boolean enabled) {
        setButtonEnabled(view, enabled);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setButtonEnabled(view, enabled);
    }

    public static void applyEnabledState(View view, boolean enabled) {
        setButtonEnabled(view, enabled);
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
