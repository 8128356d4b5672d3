/*
 * Manages daily track logs kept as TrackLog_yy_MM_dd.plist files in the app cache directory. It
 * lists these files by season, loads and filters their points, splits each track into runs and
 * sums them up. A point array goes to addLog or createLog, which calls detectRuns. detectRuns
 * finds altitude turning points, matches them to lifts and calls buildRun for each descent, and
 * createLog then totals the runs into a log dictionary. The single INSTANCE holds the logs and
 * seasonLogs lists, their summaries and a cache keyed by name, while list loading is queued on a
 * single-thread executor and renderTrack and exportKml turn a finished log into a bitmap or KML
 * text.
 */
package app.lifts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;
import app.work.MultiTypeHolder;

import util.CollectionUtils;
import app.sync.CloudSync;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;
import model.JsonNode;
import geo.Coordinate;
import geo.PointBuffer;

import com.welriria.app.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrackLogManager {
    /**
     * Broadcast after logs or logStats change; the action on the next line is broadcast after
     * seasonLogs or seasonLogStats change.
     */
    public static final String logsUpdatedAction = ResortApplication.packageName + ".logsUpdated";
    public static final String seasonLogsUpdatedAction = ResortApplication.packageName + ".seasonLogsUpdated";
    /**
     * Guards logCache and the iteration in computeStats; getCachedLog, addLog and deleteLog take
     * it around cache access.
     */
    public static final Object lock = new Object();
    /**
     * Loaded at class initialisation. refreshSeasons rewrites its "values" entry with the season
     * choices and its "state" entry with the saved seasonYear preference, and currentSeasonName
     * reads both back.
     */
    public static final Dictionary seasonParams = (Dictionary) DataUtils.loadPlist(null, "SeasonYearParameters");
    /**
     * Created before the date formats below are initialised; the constructor uses none of them.
     */
    public static final TrackLogManager INSTANCE = new TrackLogManager();
    /**
     * Must agree with fileDateParser so that logFileName and parseLogDate are inverses. Because
     * the two-digit year comes first, reverse string order of file names is newest first within
     * one century.
     */
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yy_MM_dd");
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d");
    public static final SimpleDateFormat longDateFormat = new SimpleDateFormat("MMM d yyyy");
    public static final DateTimeFormatter fileDateParser = DateTimeFormatter.ofPattern("'TrackLog_'yy_MM_dd'.plist'");
    /**
     * Log file names, newest first, set by refreshSeasons; its size sets the starting capacity of
     * the lists built in loadSeasons and getSeasonLogs.
     */
    public static ArrayList logFileNames = new ArrayList();
    /**
     * Season years in descending order; loadSeasons reads it with the seasonYear preference as a
     * 1-based index.
     */
    public static ArrayList seasonYears = new ArrayList();

    static {
        // The logs already on the device are listed when the manager is first used, after the
        // file-name formats above exist.
        INSTANCE.refreshSeasons();
    }

    /**
     * Set lazily through getLogs; addLog inserts a new log at index 0, replacing a front entry
     * from the same day.
     */
    public JsonArray logs;
    /**
     * Set lazily through getSeasonLogs and updated by addLog and deleteLog in the same way as
     * logs.
     */
    public JsonArray seasonLogs;
    /**
     * Has one thread, so queued list-loading tasks run one after another in the order submitted.
     */
    public final ExecutorService executor;
    /**
     * Built by computeStats from logs and recomputed in addLog and in deleteLog when updateStats
     * is set.
     */
    public TrackSummary logStats;
    public TrackSummary seasonLogStats;
    /**
     * Shared by renderTrack, which changes its cap, width and colour on each call and leaves them
     * as set.
     */
    public final Paint paint;
    /**
     * Scratch records reused by every detectRuns call for the track's turning points; the length
     * of 250 also caps how many are recorded.
     */
    public final LiftDwell[] speedSegments;
    /**
     * Log dictionaries keyed by file name, read and written only while holding lock.
     */
    public final DictionaryCache logCache;

    /**
     * Runs for INSTANCE during class initialisation. It reads the resort's floor and ceiling, so
     * dataStore.resortData must already hold them.
     */
    public TrackLogManager() {
        Calendar calendar = new GregorianCalendar();
        this.executor = Executors.newSingleThreadExecutor();
        int year = calendar.get(1);
        this.logStats = new TrackSummary();
        this.seasonLogStats = new TrackSummary();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        // Sized to match the limit of 250 turning points checked in detectRuns.
        this.speedSegments = new LiftDwell[250];
        this.logCache = new DictionaryCache(this);
        int index = 0;
        do {
            this.speedSegments[index] = new LiftDwell();
            ++index;
        } while (index < 250);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        // Points outside the resort's floor and ceiling are dropped when logs are loaded, as when
        // they are recorded.
        PointBuffer.minAltitude = ((CellSize) ResortApplication.dataStore.resortData.get("floor")).value;
        PointBuffer.maxAltitude = ((CellSize) ResortApplication.dataStore.resortData.get("ceiling")).value;
    }

    // Compares squared distances in degrees; enough to pick the closest point.
    public static int nearestPointIndex(ArrayList list, JsonNode target, int start, int end) {
        // Scans [start, end) after clamping both ends to the list, comparing the target's
        // longitude with x and its latitude with y. When the clamped range is empty the clamped
        // start is returned, so a call with start - 12 near the beginning of the track gives 0.
        // Only a strictly smaller distance replaces the answer, so ties keep the earlier index.
        GeoPoint targetPoint = (GeoPoint) target;
        PointBuffer p = new PointBuffer();
        if (start < 0) {
            start = 0;
        }
        if (end > list.size()) {
            end = list.size();
        }
        double distance = Double.MAX_VALUE;
        int answer = start;
        for (; start < end; start++) {
            p.load((ImageData) list.get(start));
            Coordinate coord = p.coordinate;
            double dx = targetPoint.longitude - coord.x;
            double dy = targetPoint.latitude - coord.y;
            double dist = dy * dy + dx * dx;
            if (dist < distance) {
                answer = start;
                distance = dist;
            }
        }
        return answer;
    }

    /**
     * Accepts only the full file-name form TrackLog_yy_MM_dd.plist and returns midnight of that
     * day in dataStore.zone. Any other string prints the exception and returns null, which
     * createLog stores as logDate.
     */
    public static Date parseLogDate(String fileName) {
        try {
            return Date.from(LocalDate.parse(fileName, fileDateParser).atStartOfDay(ResortApplication.dataStore.zone).toInstant());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one placemark per run whose trackEnabled is set, numbered from 1 in run order.
     * Disabled runs are skipped and take no number.
     */
    public static String exportKml(Dictionary log) {
        JsonArray runs = (JsonArray) log.get("logRuns");
        PointBuffer p = new PointBuffer();
        // A log dictionary with no entries gives null instead of a document.
        if (log.elements.size() > 0) {
            ArrayList points = ((JsonArray) log.get("logPoints")).items;
            StringBuilder builder = new StringBuilder(DataUtils.readAsset("kml_prefix.txt"));
            String placemark = DataUtils.readAsset("kml_placemark.txt");
            ArrayList runList = runs.items;
            int size = runList.size();
            int placemarkCount = 0;
            int i = 0;
            while (i < size) {
                Object obj = runList.get(i);
                i++;
                Dictionary run = (Dictionary) obj;
                if (run.getBoolean("trackEnabled")) {
                    int index = (int) ((CellSize) run.get("trackStartPoint")).longValue;
                    int endIndex = (int) ((CellSize) run.get("trackEndPoint")).longValue;
                    // Point indexes run from trackStartPoint to trackEndPoint inclusive; the
                    // capacity guess allows about 25 characters per point.
                    StringBuffer coordinates = new StringBuffer((endIndex - index) * 25);
                    for (; index <= endIndex; index++) {
                        p.load((ImageData) points.get(index));
                        // KML needs '.' as decimal separator whatever the device locale
                        coordinates.append(String.format(Locale.US, "%.6f,%.6f,%.0f ", Double.valueOf(p.coordinate.x),
                                Double.valueOf(p.coordinate.y), Double.valueOf(p.altitude)));
                    }
                    Object[] args = new Object[2];
                    placemarkCount++;
                    args[0] = placemarkCount;
                    args[1] = coordinates;
                    // The placemark asset is a format string that takes the placemark number and
                    // the coordinate text.
                    builder.append(String.format(placemark, args));
                }
            }
            // Appends the closing tags for the Document and kml elements to the text that began
            // with the prefix asset.
            return builder.append("</Document>\n</kml>").toString();
        }
        return null;
    }

    /**
     * The date part is written with fileDateFormat, so parseLogDate can read the same date back
     * from the name.
     */
    public static String logFileName(Date date) {
        String dateStr = fileDateFormat.format(date);
        String tmp1 = "TrackLog_" + dateStr;
        return tmp1 + ".plist";
    }

    /**
     * A log from today reads "Today". Logs dated before the start of the current season include
     * the year, and later ones show only the month and day.
     */
    public static String logDateLabel(Dictionary log) {
        Date d = log.getDate("logDate");
        if (DataUtils.isSameDay(null, d)) {
            return "Today";
        }
        if (d.before((Date) ResortApplication.dataStore.currentSeason.primary)) {
            return longDateFormat.format(d);
        }
        return shortDateFormat.format(d);
    }

    /**
     * Builds a log from a bundled text resource in which each non-empty line holds at least six
     * space-separated numbers. It saves the log as a plist and, when cloud sync is active, passes
     * it to the cloud handler.
     */
    public static void loadDefaultLog() throws IOException {
        InputStream istr = ResortApplication.appContext.getResources().openRawResource(R.raw.log5);
        if (istr != null) {
            InputStreamReader isr = new InputStreamReader(istr);
            BufferedReader reader = new BufferedReader(isr);
            Date dt = new Date();
            dt = DataUtils.makeDate(1, 1, 2025);
            JsonArray data = new JsonArray(100);
            try {
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                if (line.isEmpty()) continue;
                // Column 0 goes to slot 0, column 2 to slot 1, column 1 to slot 2, and columns 3
                // to 5 to slots 3 to 5. A line with fewer than six fields throws and ends the
                // load.
                String[] shredded = line.split(" ");
                double lat2 = Double.parseDouble(shredded[0]);
                double lon = Double.parseDouble(shredded[2]);
                double alt = Double.parseDouble(shredded[1]);
                double h = Double.parseDouble(shredded[3]);
                double vert = Double.parseDouble(shredded[4]);
                double last = Double.parseDouble(shredded[5]);
                PointBuffer point = new PointBuffer(0);
                point.coordinate = new Coordinate();
                // Six big-endian doubles fill the 48 bytes, which is the record length that
                // loadTrackPoints reads directly.
                DoubleBuffer buffer = ByteBuffer.wrap(point.bytes = new byte[48]).asDoubleBuffer();
                buffer.put(0, lat2);
                buffer.put(1, lon);
                buffer.put(2, alt);
                buffer.put(3, h);
                buffer.put(4, vert);
                buffer.put(5, last);
                data.add(point);
                if (dt == null) {
                    dt = DateFormats.fromTimestamp(Double.parseDouble(shredded[0]));
                }
                File cacheDir = ResortApplication.cacheDir;
                String name = TrackLogManager.logFileName(dt);
                new File(cacheDir, name);
            }
            } finally {
                reader.close();
            }
            String fileName = TrackLogManager.logFileName(dt);
            // The file name comes from dt, so all points from the resource land in a single log
            // file.
            DataUtils.writePlist(fileName, data);
            CloudSync cloudSync = ResortApplication.cloudHandler;
            if (cloudSync != null && cloudSync.active) {
                cloudSync.readLogs(data, fileName);
            }
        }
    }

    /**
     * Returns every TrackLog_ name in the cache directory as listed, with no sorting and no season
     * filter, unlike refreshSeasons.
     */
    public static ArrayList listLogFiles() {
        String[] names = ResortApplication.cacheDir.list();
        ArrayList list = new ArrayList(30);
        for (String name : names) {
            if (name.startsWith("TrackLog_")) {
                list.add(name);
            }
        }
        return list;
    }

    // Index of the highest (or lowest) altitude in [start, end).
    public static int altitudeExtremeIndex(ArrayList list, boolean highest, int start, int end) {
        // The search for the highest point starts from 0, so if no point in range is above 0 the
        // clamped start is returned; the search for the lowest starts from Double.MAX_VALUE.
        // Strict comparisons keep the first of equal extremes.
        PointBuffer p = new PointBuffer();
        double best = highest ? 0.0 : Double.MAX_VALUE;
        if (start < 0) {
            start = 0;
        }
        if (end > list.size()) {
            end = list.size();
        }
        int answer = start;
        for (; start < end; start++) {
            p.load((ImageData) list.get(start));
            if (highest && p.altitude > best || !highest && p.altitude < best) {
                best = p.altitude;
                answer = start;
            }
        }
        return answer;
    }

    // Loads a saved track and drops inaccurate or out-of-range points.
    public static JsonArray loadTrackPoints(String fileName) {
        // Walks backwards so that remove(index) never shifts points that have not been checked
        // yet. A 48-byte record stays only when slot 4 is at most 30 and slot 3 lies within
        // PointBuffer's minimum and maximum altitude, which the constructor sets from the resort
        // floor and ceiling.
        JsonArray track = (JsonArray) DataUtils.loadPlist(ResortApplication.cacheDir, fileName);
        if (track != null) {
            ArrayList items = track.items;
            int index = items.size();
            while (--index >= 0) {
                ImageData point = (ImageData) items.get(index);
                double maxAltitude = PointBuffer.maxAltitude;
                double minAltitude = PointBuffer.minAltitude;
                byte[] bytes = point.bytes;
                if (bytes.length == 48) {
                    DoubleBuffer buffer = ByteBuffer.wrap(bytes).asDoubleBuffer();
                    if (buffer.get(4) <= 30.0 && buffer.get(3) >= minAltitude && buffer.get(3) <= maxAltitude) {
                        continue;
                    }
                } else {
                    // Records of any other length are read as serialized PointBuffer objects and
                    // checked on horizontalAccuracy and altitude; a record that fails to
                    // deserialize or cast is removed.
                    try {
                        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                        PointBuffer legacy = (PointBuffer) new ObjectInputStream(stream).readObject();
                        if (legacy.horizontalAccuracy <= 30.0) {
                            double altitude = legacy.altitude;
                            if (altitude >= minAltitude && altitude <= maxAltitude) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        // unreadable points are removed below
                    }
                }
                items.remove(index);
            }
        }
        // Returns null when the plist could not be loaded; otherwise the same array comes back,
        // filtered in place.
        return track;
    }

    /**
     * Looks up the saved state key in the values dictionary that refreshSeasons builds, and falls
     * back to "All Seasons" when that key has no label.
     */
    public static String currentSeasonName() {
        Dictionary seasonParams = TrackLogManager.seasonParams;
        String state = seasonParams.getString("state");
        String answer = seasonParams.getDictionary("values").getString(state);
        if (answer != null) {
            return answer;
        }
        return "All Seasons";
    }

    public static TrackSummary computeStats(JsonArray logs) {
        // For each log, maxAccuracy keeps the largest logDrop and firstTime that log's date, and
        // minAccuracy the total drop. maxSpeed and lastTime do the same for logDistance, with
        // minSpeed the total distance. flagsB and endTime do the same for the run count, with
        // flagsA the total runs, and pointCount counts the logs. Null input gives an all-zero
        // summary.
        TrackSummary stats = new TrackSummary();
        if (logs != null) {
            synchronized (lock) {
                ArrayList items = logs.items;
                int size = items.size();
                int i = 0;
                while (i < size) {
                    Object obj = items.get(i);
                    i++;
                    Dictionary log = (Dictionary) obj;
                    float drop = (float) ((CellSize) log.get("logDrop")).value;
                    if (drop > stats.maxAccuracy) {
                        stats.maxAccuracy = drop;
                        stats.firstTime = log.getDate("logDate");
                    }
                    stats.minAccuracy += drop;
                    float distance = (float) ((CellSize) log.get("logDistance")).value;
                    if (distance > stats.maxSpeed) {
                        stats.maxSpeed = distance;
                        stats.lastTime = log.getDate("logDate");
                    }
                    stats.minSpeed += distance;
                    int runCount = ((JsonArray) log.get("logRuns")).items.size();
                    if (runCount > stats.flagsB) {
                        stats.flagsB = runCount;
                        stats.endTime = log.getDate("logDate");
                    }
                    stats.flagsA += runCount;
                    stats.pointCount++;
                }
            }
            return stats;
        }
        return stats;
    }

    /**
     * Uses the same three cases as logDateLabel, with a "Tracks for" prefix on the dated forms.
     */
    public static String logTitle(Dictionary log) {
        Date logDate = log.getDate("logDate");
        if (DataUtils.isSameDay(null, logDate)) {
            return "Today's Tracks";
        }
        if (logDate.before((Date) ResortApplication.dataStore.currentSeason.primary)) {
            return "Tracks for " + longDateFormat.format(logDate);
        }
        return "Tracks for " + shortDateFormat.format(logDate);
    }

    public static Dictionary buildRun(ArrayList points, int start, int end, Dictionary lift) {
        // end is inclusive, and at least six points are needed (end > start + 4); any shorter span
        // returns null.
        if (end > start + 4) {
            PointBuffer first = new PointBuffer((ImageData) points.get(start));
            PointBuffer last = new PointBuffer((ImageData) points.get(end));
            double duration = last.time - first.time;
            CellSize topAlt;
            double topAltitude;
            // The drop is measured from the lift's topAlt when it is known and non-zero, otherwise
            // from the first point's altitude.
            if (lift != null && (topAlt = (CellSize) lift.get("topAlt")) != null) {
                topAltitude = topAlt.value;
            } else {
                topAltitude = 0.0;
            }
            if (topAltitude == 0.0) {
                topAltitude = first.altitude;
            }
            // Unless any track is accepted, the timed span is trimmed at both ends. Only
            // trackStartTime and trackDuration use the trimmed bounds, and the stored point
            // indexes stay as given.
            if (!ResortApplication.dataStore.acceptAnyTrack) {
                // skip the flat start until the altitude drops by 10 m
                PointBuffer probe = new PointBuffer();
                int index = start + 1;
                int runStart;
                while (true) {
                    if (index >= end) {
                        runStart = start;
                        break;
                    }
                    probe.load((ImageData) points.get(index));
                    // For example, if the first point is at 2000 m and point k is the first one
                    // below 1990 m, then point k - 1 becomes the start. If no point drops that
                    // far, the original start is kept.
                    if (probe.altitude < first.altitude - 10.0) {
                        runStart = index - 1;
                        first.load((ImageData) points.get(runStart));
                        break;
                    }
                    index++;
                }
                if (end <= runStart) {
                    return null;
                }
                // walk back over trailing pauses longer than 10 s
                PointBuffer tail = new PointBuffer();
                // Each pass compares a point with the one before it. The walk stops at the first
                // point, going back, that comes within 10 s of its predecessor, or when it reaches
                // the start, and that point's time ends the duration.
                int runEnd = end;
                double endTime;
                do {
                    tail.load((ImageData) points.get(runEnd));
                    runEnd--;
                    probe.load((ImageData) points.get(runEnd));
                    endTime = tail.time;
                } while (endTime > probe.time + 10.0 && runEnd > runStart);
                duration = endTime - first.time;
            }
            // The run is kept only when the last point lies more than 10 m below the top: a topAlt
            // of 2000 with a last point at 1985 passes and gives a trackDrop of 15.
            if (topAltitude > last.altitude + 10.0 || ResortApplication.dataStore.acceptAnyTrack) {
                Dictionary run = new Dictionary();
                // Ring of the last four kept speeds. trackMaxSpeed is the largest sum of four
                // consecutive kept speeds divided by 4, so 10, 12, 14 and 16 m/s give 13.
                double[] recentSpeeds = new double[4];
                PointBuffer point = new PointBuffer();
                JsonArray speeds = new JsonArray(end + 1 - start);
                ArrayList speedItems = speeds.items;
                int speedCount = 0;
                double maxSpeedSum = 0.0;
                double distance = 0.0;
                double lastTime = 0.0;
                double lastAltitude = 0.0;
                double smoothedSpeed = 0.0;
                double lastX = 0.0;
                double lastY = 0.0;
                double previousSpeed = 0.0;
                for (int i = start; i <= end; i++) {
                    point.load((ImageData) points.get(i));
                    // A point whose time is not after the last processed point adds no distance
                    // and repeats the previous speed value.
                    if (point.time > lastTime) {
                        // A lastAltitude of 0 means there is no previous point yet, so the first
                        // processed point only sets the starting position.
                        if (lastAltitude > 0.0) {
                            Coordinate coord = point.coordinate;
                            double dx = ResortApplication.dataStore.scale * (coord.x - lastX);
                            // about 111111 m per degree of latitude
                            double dy = (coord.y - lastY) * 111111.0;
                            double dz = point.altitude - lastAltitude;
                            double step = Math.sqrt(dz * dz + (dy * dy + dx * dx));
                            distance += step;
                            // Only points with both accuracies under 10 give a speed. Speeds of 30
                            // m/s or more stay out of the maximum but still feed the smoothed
                            // value.
                            if (point.horizontalAccuracy < 10.0 && point.verticalAccuracy < 10.0) {
                                double speed = step / (point.time - lastTime);
                                if (speed < 30.0) {
                                    recentSpeeds[speedCount % 4] = speed;
                                    speedCount++;
                                    if (speedCount >= 4) {
                                        double sum = recentSpeeds[0] + recentSpeeds[1] + recentSpeeds[2] + recentSpeeds[3];
                                        if (sum > maxSpeedSum) {
                                            maxSpeedSum = sum;
                                        }
                                    }
                                }
                                // The smoothed speed is the mean of this speed and the previous
                                // accurate one.
                                smoothedSpeed = (previousSpeed + speed) / 2.0;
                                previousSpeed = speed;
                            }
                        }
                        Coordinate coord = point.coordinate;
                        lastX = coord.x;
                        lastY = coord.y;
                        lastAltitude = point.altitude;
                        lastTime = point.time;
                    }
                    // Stored speeds are scaled to the range 0 to 1 over 20 m/s, so 15 m/s gives
                    // 0.75 and anything above 20 gives 1. There is one entry per point from start
                    // to end, which renderTrack reads at p - startPoint.
                    float speedValue = 1.0F;
                    if (!(smoothedSpeed > 20.0)) {
                        speedValue = (float) smoothedSpeed / 20.0F;
                    }
                    speedItems.add(Float.valueOf(speedValue));
                }
                run.put("trackSpeeds", speeds);
                run.putValue(maxSpeedSum / 4.0, "trackMaxSpeed");
                run.putValue(distance, "trackDistance");
                run.putValue(start, "trackStartPoint");
                run.putValue(end, "trackEndPoint");
                run.putValue(first.time, "trackStartTime");
                run.putValue(Boolean.TRUE, "trackEnabled");
                // The drop uses the untrimmed last point, while the duration uses the trimmed end
                // time.
                run.putValue(topAltitude - last.altitude, "trackDrop");
                run.putValue(duration, "trackDuration");
                if (lift != null) {
                    run.put("tracklift", lift);
                }
                return run;
            }
        }
        return null;
    }

    /**
     * Returns at once. On first use, loadSeasons installs an empty array and queues a task, so the
     * caller may receive the array before that task has run.
     */
    public final JsonArray getLogs() {
        if (logs == null) {
            this.loadSeasons();
        }
        return logs;
    }

    /**
     * Always replaces logs with a new empty array, even when there are no seasons. A seasonYear
     * preference of 0 covers the range from the year that elementFromEnd(1, seasonYears) returns
     * to the current year, while any other value n selects seasonYears[n - 1] alone. Both years'
     * ranges and a main-thread Handler go to a TaskRunnable on the executor.
     */
    public final void loadSeasons() {
        logs = new JsonArray(logFileNames.size());
        if (seasonYears.isEmpty()) {
            return;
        }
        int year = AppPrefs.getInt("seasonYear");
        int firstYear = 0;
        int lastYear = 0;
        if (year == 0) {
            firstYear = (Integer) CollectionUtils.elementFromEnd(1, seasonYears);
            lastYear = ResortApplication.dataStore.currentYear;
        } else {
            firstYear = (Integer) seasonYears.get(year - 1);
            lastYear = firstYear;
        }
        MultiTypeHolder start = ResortApplication.dataStore.seasonRange(firstYear);
        MultiTypeHolder end = ResortApplication.dataStore.seasonRange(lastYear);
        Handler h = new Handler(Looper.getMainLooper());
        Runnable task = new TaskRunnable(this, start, end, h, 8);
        this.executor.execute(task);
    }

    public final ArrayList detectRuns(JsonArray source) {
        // Returns run dictionaries from buildRun in track order. It overwrites the shared
        // speedSegments records, so calls must not overlap; createLog keeps its calls apart by
        // holding the instance monitor.
        ArrayList content = source.items;
        ArrayList dst = new ArrayList(30);
        int count = content.size();
        // There are two modes. By default, runs are found from altitude turning points and lifts;
        // with loggingDownhill set, the track is cut wherever the position jumps.
        if (!ResortApplication.dataStore.loggingDownhill) {
            // find turning points of the 8-point moving altitude sum
            double[] altitudes = new double[8];
            PointBuffer loader = new PointBuffer();
            PointBuffer loader2 = new PointBuffer();
            int segmentCount = 0;
            int i = 0;
            double value = 0.0;
            int direction = 0;
            double startAvg = 0.0;
            LiftDwell[] segments = this.speedSegments;
            while (i < count) {
                loader.load((ImageData) content.get(i));
                // Ring of the last eight altitudes. The sum is recomputed over all eight slots at
                // each step, so before the ring fills it still counts zeros.
                altitudes[i % 8] = loader.altitude;
                double sum = 0.0;
                for (int z = 0; z < 8; z++) {
                    sum += altitudes[z];
                }
                // From the ninth point onward, each window sum is compared with the previous one.
                // Before that, startAvg ends as the mean of the first eight altitudes.
                if (i >= 8) {
                    int trend;
                    if (sum > value) {
                        trend = 1;
                    } else if (sum < value) {
                        trend = -1;
                    } else {
                        trend = 0;
                    }
                    if (direction == 0) {
                        direction = trend;
                    }
                    // A change of trend marks the previous window, with mean value / 8, as a
                    // turning point centred near i - 4.
                    if (trend != 0 && direction != trend) {
                        double upperAvg = value / 8.0;
                        double reference;
                        if (segmentCount != 0) {
                            reference = segments[segmentCount - 1].altitude;
                        } else {
                            reference = startAvg;
                        }
                        // A turning point counts only if it lies more than 10 m beyond the last
                        // recorded one, or beyond startAvg if none is recorded yet. With the last
                        // peak at 1500, a valley averaging 1488 counts and one at 1495 does not.
                        boolean isTurn = trend > 0 && upperAvg < reference - 10.0 || trend < 0 && upperAvg > reference + 10.0;
                        if (isTurn && segmentCount > 0) {
                            int lastStart = segments[segmentCount - 1].startIndex;
                            // A turn within seven points of the previous recorded one also needs
                            // more than 10 s between the two points.
                            if (i <= lastStart + 7) {
                                loader2.load((ImageData) content.get(lastStart));
                                loader.load((ImageData) content.get(i - 4));
                                isTurn = loader.time - loader2.time > 10.0;
                            }
                        }
                        // Once 250 turning points are recorded, further ones are ignored.
                        if (isTurn && segmentCount < 250) {
                            // direction is the trend before the turn, 1 for a peak and -1 for a
                            // valley. A last record in the same direction is overwritten, so
                            // stored records alternate between peaks and valleys.
                            if (segmentCount != 0 && segments[segmentCount - 1].direction == direction) {
                                segmentCount--;
                            }
                            LiftDwell segment = segments[segmentCount];
                            segment.startIndex = i - 4;
                            segment.direction = direction;
                            segment.altitude = upperAvg;
                            segmentCount++;
                        }
                        direction = trend;
                    }
                } else {
                    startAvg = sum / 8.0;
                }
                i++;
                value = sum;
            }
            // The second pass gives each turning point a point index in peakIndex and a lift, if
            // one is found.
            for (int s = 0; s < segmentCount; s++) {
                LiftDwell segment = segments[s];
                if (segment.direction > 0) {
                    // lowest point: locate the lift that was taken up from here
                    int from = segment.startIndex - 20;
                    int floor;
                    if (s != 0) {
                        floor = segments[s - 1].startIndex;
                    } else {
                        floor = 0;
                    }
                    int to;
                    if (s < segmentCount - 1) {
                        to = segments[s + 1].startIndex;
                    } else {
                        to = count;
                    }
                    if (from < floor) {
                        from = floor;
                    }
                    int limit = from + 8;
                    if (limit < to) {
                        to = limit;
                    }
                    double ySum = 0.0;
                    double xSum = 0.0;
                    for (int p = from; p < to; p++) {
                        loader.load((ImageData) content.get(p));
                        Coordinate coord = loader.coordinate;
                        ySum += coord.y;
                        xSum += coord.x;
                    }
                    double n = to - from;
                    Dictionary lift = LiftStatus.getInstance().liftAt(ySum / n, xSum / n);
                    if (lift != null) {
                        CellSize topAlt = (CellSize) lift.get("topAlt");
                        if (topAlt != null) {
                            loader.load((ImageData) content.get(segments[s].startIndex));
                            if (topAlt.value - loader.altitude > 100.0) {
                                lift = null;
                            }
                        }
                    }
                    if (lift == null) {
                        loader.load((ImageData) content.get(segments[s].startIndex));
                        LiftStatus lookup = LiftStatus.getInstance();
                        Coordinate coord = loader.coordinate;
                        lift = lookup.nearestLift(coord.y, coord.x, true, 0.0011111);
                    }
                    LiftDwell current = segments[s];
                    current.lift = lift;
                    // With a lift, peakIndex is the point within 12 of the turn that lies nearest
                    // the lift's topPoint. Without one, it is the highest point there, and the
                    // previous record's lift is reused if its topAlt is within 100 m of that
                    // altitude.
                    if (lift != null) {
                        JsonNode topPoint = lift.get("topPoint");
                        int startIndex = segments[s].startIndex;
                        current.peakIndex = nearestPointIndex(content, topPoint, startIndex - 12, startIndex + 12);
                    } else {
                        int startIndex = current.startIndex;
                        current.peakIndex = altitudeExtremeIndex(content, true, startIndex - 12, startIndex + 12);
                        if (s != 0) {
                            int prev = s - 1;
                            if (segments[prev].lift != null) {
                                loader.load((ImageData) content.get(segments[s].peakIndex));
                                CellSize topAlt = (CellSize) segments[prev].lift.get("topAlt");
                                if (topAlt != null && Math.abs(topAlt.value - loader.altitude) < 100.0) {
                                    segments[s].lift = segments[prev].lift;
                                }
                            }
                        }
                    }
                } else {
                    // highest point: the run ends at the base of the next lift
                    loader.load((ImageData) content.get(segment.startIndex));
                    LiftDwell runSegment = segments[s];
                    LiftStatus lookup = LiftStatus.getInstance();
                    Coordinate coord = loader.coordinate;
                    // A valley uses nearestLift with the false flag and a smaller limit. peakIndex
                    // is the point nearest that lift's basePoint, or the lowest point, in [turn -
                    // 4, turn + 4).
                    runSegment.lift = lookup.nearestLift(coord.y, coord.x, false, 0.00055555);
                    LiftDwell run = segments[s];
                    int startIndex = run.startIndex;
                    int from = startIndex - 4;
                    Dictionary baseLift = run.lift;
                    if (baseLift != null) {
                        JsonNode basePoint = baseLift.get("basePoint");
                        startIndex += 4;
                        run.peakIndex = nearestPointIndex(content, basePoint, from, startIndex);
                    } else {
                        startIndex += 4;
                        run.peakIndex = altitudeExtremeIndex(content, false, from, startIndex);
                    }
                    Dictionary topLift;
                    int prevIndex;
                    // The descent starts at the previous peak's peakIndex with that peak's lift.
                    // For the first record, it starts at the point among the first eight that is
                    // nearest the top of a lift found near the track's first point, or at 0 if
                    // there is no such lift.
                    if (s == 0) {
                        loader.load((ImageData) content.get(0));
                        LiftStatus firstLookup = LiftStatus.getInstance();
                        Coordinate firstCoord = loader.coordinate;
                        topLift = firstLookup.nearestLift(firstCoord.y, firstCoord.x, true, 0.0011111);
                        prevIndex = topLift != null ? nearestPointIndex(content, topLift.get("topPoint"), 0, 8) : 0;
                    } else {
                        LiftDwell runSegment2 = segments[s - 1];
                        prevIndex = runSegment2.peakIndex;
                        topLift = runSegment2.lift;
                    }
                    // buildRun returns null for spans that are too short or drop too little, and
                    // no run is added for them.
                    Dictionary run2 = buildRun(content, prevIndex, segments[s].peakIndex, topLift);
                    if (run2 != null) {
                        dst.add(run2);
                    }
                }
            }
            // A track that ends after a peak gets one more run, from that peak to the last point.
            if (segmentCount != 0) {
                LiftDwell lastSegment = segments[segmentCount - 1];
                if (lastSegment.direction == 1) {
                    Dictionary run = buildRun(content, lastSegment.peakIndex, count - 1, lastSegment.lift);
                    if (run != null) {
                        dst.add(run);
                    }
                    return dst;
                }
            }
            return dst;
        }
        // split the track wherever consecutive points are more than 100 m apart
        PointBuffer cached = null;
        int index0 = 0;
        int i = 0;
        while (i < count) {
            PointBuffer current = new PointBuffer((ImageData) content.get(i));
            if (cached != null) {
                Coordinate coord = current.coordinate;
                Coordinate cachedCoord = cached.coordinate;
                // Uses the same metre conversion as buildRun: 111111 per degree of latitude, and
                // dataStore.scale for longitude.
                double vertical = (coord.y - cachedCoord.y) * 111111.0;
                double horizontal = (coord.x - cachedCoord.x) * ResortApplication.dataStore.scale;
                if (Math.sqrt(horizontal * horizontal + vertical * vertical) > 100.0) {
                    // Closes the current piece at the point before the jump. Each piece is built
                    // without a lift, so its drop is measured from its own first point.
                    Dictionary run = buildRun(content, index0, i - 1, null);
                    if (run != null) {
                        dst.add(run);
                    }
                    index0 = i;
                }
            }
            if (cached == null) {
                index0 = i;
            }
            i++;
            cached = current;
        }
        // Builds the last piece; index0 < i holds whenever the track has any points.
        if (index0 < i) {
            Dictionary run = buildRun(content, index0, i - 1, null);
            if (run != null) {
                dst.add(run);
                return dst;
            }
        }
        return dst;
    }

    /**
     * The cache is built with this manager; reads take lock, just as the writes in addLog and
     * deleteLog do.
     */
    public final Dictionary getCachedLog(String name) {
        synchronized (lock) {
            return (Dictionary) this.logCache.get(name);
        }
    }

    /**
     * Only the first entry of seasonLogs is checked, which is where addLog places a new log, and
     * it is returned only if dated today.
     */
    public final Dictionary getLatestLog() {
        if (this.getSeasonLogs().items.size() > 0) {
            Dictionary item = (Dictionary) this.getSeasonLogs().get(0);
            if (DataUtils.isSameDay(null, ((DateFormats) item.get("logDate")).value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Synchronised on the instance, so detectRuns' shared segment records serve one call at a
     * time. Returns null for a null track or one with no runs. logDate comes from the file name
     * through parseLogDate, so a name not in the TrackLog_yy_MM_dd.plist form leaves it null.
     */
    public final Dictionary createLog(JsonArray track, String fileName) {
        synchronized (this) {
            if (track != null) {
                ArrayList ret = this.detectRuns(track);
                if (ret.size() > 0) {
                    Dictionary answer = new Dictionary();
                    int size = ret.size();
                    float sum = 0.0F;
                    float i = 0.0F;
                    int index = 0;
                    float total = 0.0F;
                    while (index < size) {
                        Object obj = ret.get(index);
                        index++;
                        Dictionary run = (Dictionary) obj;
                        sum += (float) ((CellSize) run.get("trackDrop")).value;
                        total += (float) ((CellSize) run.get("trackDistance")).value;
                        i += (float) ((CellSize) run.get("trackDuration")).value;
                    }
                    answer.put("logPoints", track);
                    answer.put("logDrop", new CellSize(sum));
                    answer.put("logDistance", new CellSize(total));
                    answer.put("logDuration", new CellSize(i));
                    answer.putValue(fileName, "name");
                    // Totals above are summed as float; the runs go into their own JsonArray in
                    // detection order.
                    JsonArray runs = new JsonArray();
                    runs.items.addAll(ret);
                    answer.put("logRuns", runs);
                    answer.putValue(parseLogDate(fileName), "logDate");
                    return answer;
                }
            }
            return null;
        }
    }

    public final void deleteLog(Dictionary toDel, boolean updateStats) {
        // Removes the file locally and, when cloud sync is active, also remotely; deleting today's
        // log also clears the live trackPath. getLogs and getSeasonLogs may first queue loads if
        // those lists are unset. With updateStats false, the summaries and broadcasts are left to
        // the caller.
        String name = toDel.getString("name");
        new File(ResortApplication.cacheDir.getPath(), name).delete();
        CloudSync cloudSync = ResortApplication.cloudHandler;
        if (cloudSync != null && cloudSync.active) {
            cloudSync.deleteRemoteFile(name);
        }
        if (DataUtils.isSameDay(null, toDel.getDate("logDate"))) {
            LocationTracker.getInstance().trackPath.clear();
        }
        this.getLogs().remove(toDel);
        this.getSeasonLogs().remove(toDel);
        synchronized (lock) {
            this.logCache.remove(name);
        }
        if (updateStats) {
            this.logStats = computeStats(logs);
            ResortApplication.broadcastIntent(logsUpdatedAction);
            this.seasonLogStats = computeStats(seasonLogs);
            ResortApplication.broadcastIntent(seasonLogsUpdatedAction);
        }
    }

    /**
     * Offline, logs are kept on the device only: the pending upload of local logs is dropped.
     */
    public final void stopCloudSync() {
        ResortApplication.uploadLocalLogs = false;
    }

    public final void refreshSeasons() {
        // Clearing both lists makes the next getLogs or getSeasonLogs rebuild them from the new
        // file names.
        logs = null;
        seasonLogs = null;
        String[] names = ResortApplication.cacheDir.list();
        ArrayList matches = new ArrayList(30);
        ArrayList seasons = new ArrayList(15);
        // Keeps only TrackLog_ files whose date maps to a season year above 0, and lists each year
        // once.
        for (String name : names) {
            if (name.startsWith("TrackLog_")) {
                Date logDate = parseLogDate(name);
                int logYear = ResortApplication.dataStore.seasonYearOf(logDate);
                if (logYear > 0) {
                    if (!seasons.contains(logYear)) {
                        seasons.add(Integer.valueOf(logYear));
                    }
                    matches.add(name);
                }
            }
        }
        int currentYear;
        if (!seasons.isEmpty()) {
            Collections.sort(seasons, Collections.reverseOrder());
            currentYear = (Integer) seasons.get(0);
        } else {
            currentYear = 0;
        }
        // When the newest season with logs is older than today's season, or no logs exist,
        // dataStore.currentYear is put first so the current season can still be chosen.
        if (currentYear < ResortApplication.dataStore.seasonYearOf(new Date())) {
            seasons.add(0, Integer.valueOf(ResortApplication.dataStore.currentYear));
        }
        // Reverse string order puts the newest yy_MM_dd names first.
        Collections.sort(matches, Collections.reverseOrder());
        seasonYears = seasons;
        logFileNames = matches;
        // The season choices are rebuilt from the new years and the saved preference is restored
        // before listeners are notified.
        Dictionary myset = ResortApplication.dataStore.buildSeasonOptions(seasonYears, true);
        Dictionary params = seasonParams;
        params.put("values", myset);
        params.putValue(AppPrefs.getInt("seasonYear"), "state");
        ResortApplication.broadcastIntent(logsUpdatedAction);
    }

    /**
     * Works like getLogs: on first use it installs an empty array and queues a load task with a
     * main-thread Handler, and it returns the array at once.
     */
    public final JsonArray getSeasonLogs() {
        if (seasonLogs == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            seasonLogs = new JsonArray(logFileNames.size());
            Runnable task = new com.pushwoosh.internal.event.b_2(this, handler, 15);
            executor.execute(task);
        }
        return seasonLogs;
    }

    /**
     * Returns null when path is null. The bitmap covers the origin to the path's bounds grown by
     * 10 px, so the path is drawn at its own coordinates.
     */
    public final Bitmap renderTrack(Dictionary log, int mapIndex, Path path) {
        GridTransform model = null;
        if (path != null) {
            JsonArray runs = (JsonArray) log.get("logRuns");
            ArrayList points = ((JsonArray) log.get("logPoints")).items;
            PointBuffer point = new PointBuffer();
            float[] hsv = {0.0F, 1.0F, 1.0F};
            Path segmentPath = new Path();
            RectF bounds = new RectF();
            path.computeBounds(bounds, false);
            bounds.inset(-10.0F, -10.0F);
            Bitmap bitmap = Bitmap.createBitmap((int) bounds.right, (int) bounds.bottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint.Cap cap = Paint.Cap.ROUND;
            Paint paint = this.paint;
            paint.setStrokeCap(cap);
            // The whole path is first stroked at 3 × density as an outline, and the narrower 2 ×
            // density strokes are then drawn on top of it.
            paint.setColor(-16777216);
            paint.setStrokeWidth(3.0F * ResortApplication.density);
            canvas.drawPath(path, paint);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(2.0F * ResortApplication.density);
            // A negative mapIndex projects points through a transform built from the first glTF
            // map; otherwise sampleGrid places them for that map index.
            if (mapIndex < 0) {
                model = ResortMap.buildGridTransform((Dictionary) ((JsonArray) ResortApplication.dataStore.resortData.get("glTFMaps")).get(0));
            }
            if (AppPrefs.getBool("showTrackSpeed")) {
                // colour each segment by speed, from blue (slow) to red (fast)
                ArrayList runList = runs.items;
                int size = runList.size();
                int i = 0;
                while (i < size) {
                    Object obj = runList.get(i);
                    i++;
                    Dictionary run = (Dictionary) obj;
                    int startPoint = run.getInt("trackStartPoint");
                    int endPoint = run.getInt("trackEndPoint");
                    PointF previous = new PointF();
                    ArrayList speeds = ((JsonArray) run.get("trackSpeeds")).items;
                    int drawn = 0;
                    // Points that project to x or y at or below 0 are skipped without breaking the
                    // line, so the next drawn segment joins the last drawn point.
                    for (int p = startPoint; p <= endPoint; p++) {
                        point.load((ImageData) points.get(p));
                        PointF screen;
                        if (mapIndex >= 0) {
                            screen = ResortApplication.dataStore.sampleGrid(point.coordinate, mapIndex);
                        } else {
                            screen = ResortMap.projectPoint(point.coordinate, model);
                        }
                        float x = screen.x;
                        if (x > 0.0F) {
                            float y = screen.y;
                            if (y > 0.0F) {
                                int next = drawn + 1;
                                // The first drawn point of each run gets a marker circle, and the
                                // colour set just after addCircle applies to it because drawPath
                                // follows.
                                if (drawn == 0) {
                                    segmentPath.addCircle(x, y, 6.6666665F, Path.Direction.CW);
                                    paint.setColor(-1);
                                } else {
                                    // Hue runs from 270 for speed 0 down to 0 for speed 1, so 0.5
                                    // gives 135. Each segment is stroked on its own because each
                                    // has its own colour.
                                    hsv[0] = (1.0F - (Float) speeds.get(p - startPoint)) * 270.0F;
                                    paint.setColor(Color.HSVToColor(hsv));
                                    segmentPath.moveTo(previous.x, previous.y);
                                    segmentPath.lineTo(screen.x, screen.y);
                                }
                                canvas.drawPath(segmentPath, paint);
                                // rewind empties the path but keeps its storage for the next
                                // segment.
                                segmentPath.rewind();
                                previous = screen;
                                drawn = next;
                            }
                        }
                    }
                }
                return bitmap;
            }
            // Without speed colouring, the path is stroked again in a single colour over the
            // outline.
            paint.setColor(-65357);
            canvas.drawPath(path, paint);
            return bitmap;
        }
        return null;
    }

    public final void addLog(JsonArray track, Date date) {
        // Only dates within the current season, both ends included, are stored, and others are
        // ignored. The new log goes into the cache and to the front of seasonLogs, replacing a
        // front entry from the same day, and both summaries are recomputed and broadcast.
        if (!date.before((Date) ResortApplication.dataStore.currentSeason.primary) && !date.after((Date) ResortApplication.dataStore.currentSeason.secondary)) {
            String fileName = logFileName(date);
            Dictionary log = createLog(track, fileName);
            if (log != null) {
                Calendar now = Calendar.getInstance();
                synchronized (lock) {
                    logCache.put(fileName, log);
                }
                // logs receives the log only when the calendar year equals dataStore.currentYear;
                // Calendar field 1 is Calendar.YEAR.
                if (now.get(1) == ResortApplication.dataStore.currentYear) {
                    // getLogs may queue a load first. If the list is non-empty and its first log
                    // is from the same day, that entry is replaced.
                    if (getLogs().items.size() > 0 && DataUtils.isSameDay(date, ((DateFormats) ((Dictionary) logs.get(0)).get("logDate")).value)) {
                        logs.removeAt(0);
                    }
                    logs.items.add(0, log);
                    logStats = computeStats(logs);
                    ResortApplication.broadcastIntent(logsUpdatedAction);
                }
                if (getSeasonLogs().items.size() > 0 && DataUtils.isSameDay(date, ((DateFormats) ((Dictionary) seasonLogs.get(0)).get("logDate")).value)) {
                    seasonLogs.removeAt(0);
                }
                seasonLogs.items.add(0, log);
                seasonLogStats = computeStats(seasonLogs);
                ResortApplication.broadcastIntent(seasonLogsUpdatedAction);
            }
        }
    }
}
