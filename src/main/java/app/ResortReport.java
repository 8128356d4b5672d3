/*
 * Loads a trail configuration for the current season, fetches each configured status feed in turn,
 * and merges the live status into the configured trails for display. loadTrails reads the plist
 * into response, builds map paths and paints, then calls refreshIfStale, which resets the
 * per-fetch state and starts fetchUrlAt at index 0. Each feed answers through onData or onFailure.
 * Both of these parse the answer or record the error, then advance urlIndex, so the urls are
 * fetched one after another. Once the index passes the last url, fetchUrlAt matches feed trails to
 * configured ones, counts them, fills and sorts the groups, and broadcasts trailsUpdatedAction.
 * State is shared across these calls through public fields.
 */
package app;

import android.content.IntentFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Toast;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.callbacks.FeedListener;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.Refresher;
import app.lifts.ResortApplication;
import app.receivers.MultiActionReceiver;
import model.CellSize;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;
import model.MapPath;

/**
 * Implements FeedListener so the http cache can hand each feed back through onData or onFailure.
 */
public final class ResortReport implements FeedListener
{
    /**
     * Trail endpoint built in loadTrails from the api base url, the contacts id and the season.
     * fetchUrlAt swaps it in for a configured url that contains the leaderboards marker, and
     * onData checks a url for equality with it to choose the area-based parser.
     */
    public String baseUrl;

    /**
     * Built from the plist's dateFormat key and stays null when that key is missing.
     */
    public java.text.SimpleDateFormat dateFormat;
    /**
     * The parsed season plist, holding trails, trailGroups, urls, colors and refresh settings.
     * When it is null, refreshIfStale does nothing and returns true.
     */
    public Dictionary response;
    /**
     * Trails built from the feeds during one fetch chain. refreshIfStale sets it to null at each
     * refresh and creates it again only when the network is available.
     */
    public JsonArray trailList;
    /**
     * Groups that trails are placed into. It starts as the plist's trailGroups and is replaced by
     * area groups when the base url feed answers.
     */
    public JsonArray groupList;
    /**
     * Reset to null at each refresh and set only when the finished chain saw matching status data.
     */
    public CellSize openCount;
    public CellSize groomedCount;

    public String extraNote;
    /**
     * Number of feed trails not flagged excludeFromCount, whether matched or not. Only
     * refreshIfStale resets it to zero.
     */
    public int trailCount;
    /**
     * Position in the plist urls array of the feed being fetched. onData's XML branch reads that
     * request's settings at this index.
     */
    public int urlIndex;
    /**
     * Greatest updated string seen across the feed trails, compared as plain strings.
     */
    public String latestUpdated;
    /**
     * Time of the last chain that finished without error. loadTrails sets it to Date(0), so the
     * next check always counts as stale.
     */
    public Date fetchedAt;
    public Date updatedDate;

    /**
     * Maximum age in ms before data counts as stale, or 0 when forced. It is also passed to the
     * http cache on each load.
     */
    public long refreshMillis;
    /**
     * True from the start of a fetch chain until fetchUrlAt runs past the last url, which keeps a
     * second chain from starting on top of a running one.
     */
    public boolean loading;
    /**
     * Set by any failed, null, unknown-theme or unparsable feed, and cleared only when a new chain
     * starts.
     */
    public boolean hasError;
    /**
     * Comes from the plist's hideClosedTrails and decides whether groomedCount is published when
     * there is no run status data.
     */
    public boolean hideClosed;
    public long cacheStamp;
    /** When the trail map last showed its "last updated" toast (ms). */
    public long lastToastTime;
    /**
     * Default refresh in ms, taken from the plist's defaultRefresh in seconds, or 1800000 (30
     * minutes) when absent. It is static, so the season loaded last applies everywhere.
     */
    public static long refreshInterval;

    /**
     * Broadcast at the end of every fetch chain, including chains with errors or with no trails.
     */
    public static final String trailsUpdatedAction = ResortApplication.resourcePackage + ".trailsUpdated";
    /**
     * Stroke width scaled by screen density: at density 1.5 it is 10 * 1.5 / 1.5 = 10 px, and at
     * density 3 it is 20 px.
     */
    public final float strokeWidth = 10 * ResortApplication.density / 1.5f;
    /**
     * The three paints are static and are reconfigured by every loadTrails, so all instances draw
     * with the colors loaded last.
     */
    public final static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final static Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static ResortReport instance = null;

    /**
     * Creates the shared report on first use. Construction itself registers for events and starts
     * loading.
     */
    public static ResortReport getInstance()
    {
        if(instance == null)
        {
            instance = new ResortReport();
        }
        return instance;
    }

    public ResortReport()
    {
        // Listens on the app event bus for the foreground, season switch and network-on actions,
        // then loads the current season right away.
        MultiActionReceiver receiver = new MultiActionReceiver(this, 19);
        IntentFilter actions = new IntentFilter(".appToForeground");
        actions.addAction(".switchSeason");
        actions.addAction(".networkOn");
        ResortApplication.eventBus.registerReceiver(receiver, actions);
        loadTrails();
    }

    /**
     * Reads the plist for the current season, turns each trail's path strings into MapPath
     * objects, configures the paints and refresh settings, and forces a fetch. If the plist can't
     * be loaded, response is null and none of this runs, which leaves trailList null.
     */
    public final void loadTrails()
    {
        // Epoch start makes any later staleness check true.
        fetchedAt = new Date(0);
        response = (Dictionary) DataUtils.loadPlist(null, ResortApplication.dataStore.summerSeason ? "Trails_summer" : "Trails");
        trailList = null;

        if(response != null)
        {
            // The season query matches the plist chosen above: winter unless summerSeason is set.
            String baseTrailPath = "resorts/" + ResortApplication.dataStore.getContactsId() + "/trails" + "?season=" + (ResortApplication.dataStore.summerSeason ? "summer" : "winter");
            baseUrl = ResortApplication.apiBaseUrl + baseTrailPath;
            groupList = (JsonArray) response.get("trailGroups");
            String dateFormatValue = response.getString("dateFormat");
            if(dateFormatValue != null)
            {
                dateFormat = new java.text.SimpleDateFormat(dateFormatValue);
            }
            // Each configured trail may carry one path string per map, keyed "0" to "5". mapCount
            // must not exceed the six entries of pathKeys.
            for(Object item : ((JsonArray) response.get("trails")).items)
            {
                Dictionary trail = (Dictionary) item;
                for(int index = 0, keyCount = ResortApplication.dataStore.mapCount; index < keyCount; index++)
                {
                    String pathString = trail.getString(pathKeys[index]);
                    if(pathString != null)
                    {
                        MapPath path = null;
                        // Points are separated by colons. "{10,20}:{30,40}" splits into two pairs
                        // and becomes a multi-point path, while a single pair becomes a point
                        // path.
                        String[] pairs = pathString.split(":");
                        if(pairs.length > 1)
                        {
                            path = new MapPath(pairs);
                        }
                        else
                        {
                            // The literal "{0,0}" marks a trail with no point position, so its
                            // rect is used instead if it has one.
                            if(!"{0,0}".equals(pathString))
                            {
                                PointF point = DataUtils.parsePoint(pairs[0]);
                                // A point whose x is 0 yields no path, so the trail gets no
                                // hasPath flag from this map.
                                if(point.x != 0)
                                {
                                    path = new MapPath(point);
                                }
                            }
                            else
                            {
                                if(trail.get("rect") != null)
                                {
                                    RectF rect = DataUtils.parseRect(trail.getString("rect"));
                                    if(rect != null)
                                    {
                                        path = new MapPath(rect);
                                    }
                                }
                            }
                        }
                        if(path != null)
                        {
                            // The parsed path is stored under the matching "N+" key beside the
                            // source string; for example, the path parsed from "2" lands at "2+".
                            trail.set(pathKeysPlus[index], path);
                            trail.set("hasPath", new CellSize(true));
                        }
                    }
                }
            }
            // color drives both the solid stroke and the fill, while patternColor drives the
            // dashed pattern stroke.
            int color = DataUtils.parseColor(response.getString("color"));
            Paint.Style stroke = Paint.Style.STROKE;
            strokePaint.setStyle(stroke);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(strokeWidth);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            color = DataUtils.parseColor(response.getString("patternColor"));
            patternPaint.setStyle(stroke);
            patternPaint.setColor(color);
            patternPaint.setStrokeWidth(strokeWidth);
            // Dash lengths scale with strokeWidth: at 10 px that is 1.25 px on and about 3.33 px
            // off, with a phase of 1.
            patternPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth / 8, strokeWidth / 3}, 1));
            hideClosed = response.getBoolean("hideClosedTrails");
            CellSize defaultRefresh = (CellSize) response.get("defaultRefresh");
            // defaultRefresh is in seconds, so 600 becomes 600000 ms.
            refreshInterval = defaultRefresh != null ? (long) defaultRefresh.value * 1000L : 1800000L;
            // Forced, so the fetch starts even though fetchedAt was just reset.
            refreshIfStale(true);
        }
    }

    @Override
    public final void onFailure()
    {
        // A failed feed marks the chain as incomplete but still moves on to the next url, so one
        // bad source doesn't stop the others.
        hasError = true;
        fetchUrlAt(++urlIndex);
    }

    /**
     * Parses one feed answer into trailList, then always advances to the next url. JSON from
     * baseUrl also rebuilds the groups, other JSON feeds are told apart by
     * ResortApplication.themeId, and non-JSON text is parsed as XML. The parameter response is the
     * feed text; the configuration is reached as this.response.
     */
    @Override
    public final void onData(String response, String url)
    {
        if(response != null)
        {
            if(DataUtils.isJson(response))
            {
                JsonNode data = DataUtils.parseJson(response);
                if(url.equals(baseUrl))
                { // response for the rt-leaderboards url
                    // Each feed trail becomes a new dictionary, and each distinct resort_area_id
                    // becomes a group.
                    JsonArray statusTrails = (JsonArray) ((Dictionary) data).get("trails");
                    ArrayList<String> areaIds = new ArrayList<String>(10);
                    JsonArray openAreas = new JsonArray(10);
                    JsonArray allAreas = (JsonArray) ((Dictionary) data).get("resort_areas");
                    String latest = "";

                    for(Object item : statusTrails.items)
                    {
                        Dictionary statusTrail = (Dictionary) item;
                        Dictionary trail = new Dictionary();
                        String conditions = statusTrail.getString("conditions");
                        trail.set("name", statusTrail.get("name"));
                        // runStatus is true only for status "open", and groomed only for
                        // conditions "groomed".
                        trail.setValue(statusTrail.getString("status").equals("open"), "runStatus");
                        trail.setValue(conditions.equals("groomed"), "groomed");
                        // Open trails with any other conditions get those conditions as a
                        // capitalised comment, so "packed powder" becomes "Packed powder".
                        if(trail.getBoolean("runStatus") && !conditions.equals("groomed") && !conditions.equals("natural"))
                        {
                            trail.setValue(conditions.substring(0, 1).toUpperCase() + conditions.substring(1), "comment");
                        }
                        String updated = statusTrail.getString("updated_at");
                        // latest starts empty, so the first non-null updated_at always wins, and
                        // each later one replaces it only if it sorts higher as a string.
                        if(updated != null && updated.compareTo(latest) > 0)
                        {
                            latest = updated;
                            latestUpdated = latest;
                        }
                        JsonNumber difficulty = (JsonNumber) statusTrail.getDictionary("trail_difficulty").get("id");
                        JsonNumber trailClass = null;
                        JsonNode trailClassWrapper = statusTrail.get("trail_class");
                        if(trailClassWrapper instanceof Dictionary)
                        {
                            trailClass = (JsonNumber) ((Dictionary) trailClassWrapper).get("id");
                        }
                        int levelValue = 0;
                        if(difficulty != null)
                        {
                            levelValue = difficulty.intValue();
                        }
                        // Summer difficulty ids 11 to 15 map to levels 1, 2, 4, 6 and 7. Any other
                        // id keeps its raw value, and a missing id stays 0.
                        if(ResortApplication.dataStore.summerSeason)
                        {
                            if(levelValue == 11)
                            {
                                levelValue = 1;
                            }
                            else if(levelValue == 12)
                            {
                                levelValue = 2;
                            }
                            else if(levelValue == 13)
                            {
                                levelValue = 4;
                            }
                            else if(levelValue == 14)
                            {
                                levelValue = 6;
                            }
                            else if(levelValue == 15)
                            {
                                levelValue = 7;
                            }
                        }
                        else
                        {
                            trail.setValue(statusTrail.getBoolean("has_snowmaking"), "snowmaking");
                            trail.setValue(statusTrail.getBoolean("is_night_skiing_active"), "nightSkiing");
                            // In winter, a trail class named "park" overrides the difficulty level
                            // with 9.
                            if(statusTrail.get("trail_class") instanceof Dictionary)
                            {
                                if(statusTrail.getDictionary("trail_class").getString("name").equals("park"))
                                {
                                    levelValue = 9;
                                }
                            }
                        }
                        // class is null unless trail_class is a dictionary. Together with level
                        // and name, it orders trails inside each group.
                        trail.set("class", trailClass);
                        trail.set("level", new CellSize(levelValue));
                        trail.set("excludeFromCount", statusTrail.get("exclude_from_count"));
                        String description = statusTrail.getString("description");
                        if((description != null) && !description.isEmpty())
                        {
                            trail.setValue(description, "hz_description");
                        }
                        String areaId = statusTrail.getString("resort_area_id");
                        if(areaId != null)
                        {
                            // A group is created only for the first trail of each area; later
                            // trails of that area just take its groupKey.
                            if(!areaIds.contains(areaId))
                            {
                                int sortOrder = 0;
                                if(allAreas != null)
                                {
                                    // If several areas share the id, the last one's sort_order
                                    // wins. With no match the order is 0.
                                    for(Object areaItem : allAreas.items)
                                    {
                                        Dictionary area = (Dictionary) areaItem;
                                        if(areaId.equals(area.getString("id")))
                                        {
                                            sortOrder = area.getInt("sort_order");
                                        }
                                    }
                                }
                                // Area id "-1" gets an empty group name. That is still not null,
                                // so the group matches by groupKey rather than acting as the
                                // catch-all.
                                String name = areaId.equals("-1") ? "" : statusTrail.getString("resort_area_name");
                                Dictionary area = new Dictionary();
                                area.setValue(areaId, "groupKey");
                                area.setValue(sortOrder, "sort_order");
                                area.setValue(name, "groupName");
                                area.set("groupTrails", new JsonArray(new JsonNode[0]));
                                openAreas.add(area);
                                areaIds.add(areaId);
                            }
                            trail.setValue(areaId, "groupKey");
                        }
                        trailList.add(trail);
                    }
                    // Area groups are sorted by their sort_order.
                    if(openAreas.items.size() > 0)
                    {
                        openAreas.sort(true, "sort_order");
                    }
                    else
                    { // no areas, use a single group for all trails
                        // This group has no groupName, so fetchUrlAt puts every matched trail into
                        // it.
                        Dictionary openArea = new Dictionary();
                        openArea.set("groupTrails", new JsonArray(new JsonNode[0]));
                        openAreas.add(openArea);
                    }
                    // Replaces the plist groups, so trails from all feeds in this chain are
                    // grouped against these areas.
                    groupList = openAreas;
                }
                else
                {
                    // Other JSON feeds are told apart by the app theme. An unknown theme only
                    // marks an error.
                    int theme = ResortApplication.themeId;

                    if(theme == 5 || theme == 13 || theme == 6)
                    {
                        for(Object item : ((JsonArray) data).items)
                        {
                            Dictionary statusTrail = (Dictionary) item;
                            Dictionary trail = new Dictionary();
                            trail.set("groupKey", statusTrail.get("LocationID"));
                            trail.set("name", statusTrail.get("Name"));
                            trail.setValue(statusTrail.getString("RunStatus").equals("Open"), "runStatus");
                            trail.setValue(statusTrail.getString("Groomed").equals("YES"), "groomed");
                            trail.setValue(statusTrail.getString("Snowmaking").equals("YES"), "snowmaking");

                            // LevelID 3 becomes level 2, 2 becomes 4, 4 becomes 5, 1 becomes 6, 6
                            // becomes 7 and 5 becomes 9. Any other id becomes 0.
                            int level = ((JsonNumber) statusTrail.get("LevelID")).intValue();
                            if(level == 3)
                            {
                                level = 2;
                            }
                            else if(level == 2)
                            {
                                level = 4;
                            }
                            else if(level == 4)
                            {
                                level = 5;
                            }
                            else if(level == 1)
                            {
                                level = 6;
                            }
                            else if(level == 6)
                            {
                                level = 7;
                            }
                            else if(level == 5)
                            {
                                level = 9;
                            }
                            else
                            {
                                level = 0;
                            }

                            trail.set("level", new CellSize(level));
                            trailList.add(trail);
                        }
                    }
                    else if(theme == 27)
                    {
                        Dictionary report = (Dictionary) ((Dictionary) data).get("report");
                        latestUpdated = report.getString("updated");
                        JsonArray reportTrails = (JsonArray) ((Dictionary) report.get("facilities")).get("trails");
                        String type = "name";
                        // Status labels are wrapped so they can be found with contains among the
                        // items of the statuses array.
                        JsonNumber snowmaking = new JsonNumber("Snowmaking");
                        JsonNumber groomed = new JsonNumber("Groomed");
                        JsonNumber open = new JsonNumber("Open");
                        JsonNumber partlyOpen = new JsonNumber("Partially Open");
                        for(Object item : reportTrails.items)
                        {
                            Dictionary statusTrail = (Dictionary) item;
                            Dictionary trail = new Dictionary();
                            trail.setValue(statusTrail.getString(type), "name");
                            JsonArray statuses = (JsonArray) statusTrail.get("statuses");
                            trail.setValue(statuses.items.contains(snowmaking), "snowmaking");
                            trail.setValue(statuses.items.contains(groomed), "groomed");
                            // Here runStatus is numeric rather than boolean: 1 when open, 2 when
                            // partially open, 0 otherwise.
                            trail.setValue((statuses.items.contains(open) ? 1 : (statuses.items.contains(partlyOpen) ? 2 : 0)), "runStatus");

                            String difficulty = statusTrail.getString("difficulty");
                            int level = 0;
                            if("easiest".equals(difficulty))
                            {
                                level = 2;
                                // One easiest trail gets a trailing space added to its name. That
                                // changes which configured name it must equal in fetchUrlAt.
                                if("Ullr's Dream".equals(statusTrail.getString(type)))
                                {
                                    trail.setValue("Ullr's Dream ", "name");
                                }
                            }
                            else if(difficulty.contains("more-difficult"))
                            {
                                level = 4;
                            }
                            else if(difficulty.contains("most-difficult"))
                            {
                                level = 6;
                            }
                            else if("terrain".equals(difficulty))
                            {
                                level = 9;
                            }
                            trail.setValue(level, "level");
                            // Trails whose difficulty mentions glades go to the glades group; all
                            // others share a second fixed group key.
                            trail.setValue(difficulty.contains("glades") ? "glades" : "jayPeak", "groupKey");
                            // A positive excluded value keeps the trail out of trailCount and out
                            // of the open and groomed totals.
                            if(statusTrail.getInt("excluded") > 0)
                            {
                                trail.setValue(Boolean.TRUE, "excludeFromCount");
                            }
                            trailList.add(trail);
                        }
                    }
                    else if(theme == 7)
                    {
                        String latest = "";
                        for(Object item : ((JsonArray) data).items)
                        {
                            Dictionary statusTrail = (Dictionary) item;
                            Dictionary trail = new Dictionary();
                            HashMap map = statusTrail.map;
                            trail.set("name", statusTrail.get("name"));
                            trail.set("trailID", statusTrail.get("id"));
                            trail.set("comment", statusTrail.get("description"));
                            trail.setValue(statusTrail.getString("status").equals("Open"), "runStatus");
                            // A missing snowmaking or grooming key reads as false.
                            trail.setValue((map.containsKey("snowmaking") && statusTrail.getString("snowmaking").equals("Yes")), "snowmaking");
                            trail.setValue((map.containsKey("grooming") && statusTrail.getString("grooming").equals("Yes")), "groomed");
                            String updated = statusTrail.getString("updated_at");
                            if(updated != null && updated.compareTo(latest) > 0)
                            {
                                latest = updated;
                                latestUpdated = latest;
                            }
                            int levelValue = 0;
                            // The answering url decides the group. The terrain parks feed puts
                            // every trail in the terrain group at level 9, and any other url maps
                            // skill_level.
                            if(url.contains("terrain-parks"))
                            {
                                trail.setValue("terrain", "groupKey");
                                levelValue = 9;
                            }
                            else
                            {
                                String skillLevel = statusTrail.getString("skill_level");
                                if("Beginner".equals(skillLevel))
                                {
                                    levelValue = 2;
                                }
                                else if("Intermediate".equals(skillLevel))
                                {
                                    levelValue = 4;
                                }
                                else if("Advanced".equals(skillLevel))
                                {
                                    levelValue = 6;
                                }
                                else if("Expert".equals(skillLevel))
                                {
                                    levelValue = 7;
                                }
                                trail.setValue("trail", "groupKey");

                            }

                            trail.set("level", new CellSize(levelValue));
                            trailList.add(trail);
                        }
                    }
                    else if(theme == 3)
                    {
                        String latest = "";
                        for(Object item : ((JsonArray) data).items)
                        {
                            Dictionary statusTrail = (Dictionary) item;
                            Dictionary trail = new Dictionary();
                            trail.set("groupKey", statusTrail.get("facility_location"));
                            // Trails at this one location are kept out of the counts.
                            if(trail.map.containsKey("groupKey") && trail.getString("groupKey").equals("Nordic Adventure Center"))
                            {
                                trail.setValue(Boolean.TRUE, "excludeFromCount");
                            }
                            trail.setValue(statusTrail.getDictionary("title").getString("rendered"), "name");
                            Dictionary statusTrailData = (Dictionary) statusTrail.get("acf");
                            // Status values are copied exactly as the feed gives them, not
                            // converted to booleans.
                            trail.set("runStatus", statusTrailData.get("open_status"));
                            trail.set("snowmaking", statusTrailData.get("snowmaking_status"));
                            trail.set("groomed", statusTrailData.get("groomed_status"));
                            trail.set("comment", statusTrail.get("notes"));
                            String updated = statusTrail.getString("modified");
                            if(updated != null && updated.compareTo(latest) > 0)
                            {
                                latest = updated;
                                latestUpdated = latest;
                            }
                            String difficulty = statusTrailData.getString("difficulty");
                            int levelValue = 0;
                            if("Easy".equals(difficulty))
                            {
                                levelValue = 2;
                            }
                            else if("Intermediate".equals(difficulty))
                            {
                                levelValue = 4;
                            }
                            else if("Advanced".equals(difficulty))
                            {
                                levelValue = 6;
                            }
                            else if("Expert".equals(difficulty))
                            {
                                levelValue = 7;
                            }
                            else if("Extreme Expert".equals(difficulty))
                            {
                                levelValue = 8;
                            }
                            else if("Terrain Park".equals(difficulty))
                            {
                                // Terrain parks get level 9 and are kept out of the counts.
                                trail.setValue(Boolean.TRUE, "excludeFromCount");
                                levelValue = 9;
                            }

                            trail.set("level", new CellSize(levelValue));
                            trailList.add(trail);
                        }
                    }
                    else
                    {
                        hasError = true;
                    }
                }
            }
            else
            { // we have an XML feed, process it synchronously so we can move onto the next url
                int startIndex;
                Dictionary request;

                // The request settings at urlIndex may name start and end markers that cut the
                // feed down before parsing.
                request = (Dictionary) ((JsonArray) this.response.get("urls")).get(urlIndex);

                String blockStart = request.getString("blockStart");
                if((blockStart != null) && !blockStart.isEmpty())
                {
                    startIndex = DataUtils.indexOfStart(blockStart, response);
                    if(startIndex >= 0)
                    {
                        String blockEnd = request.getString("blockEnd");
                        int endIndex = response.indexOf(blockEnd, startIndex);
                        if(endIndex >= 0)
                        {
                            // Keeps the text from the start marker through the end of the end
                            // marker. If the start is found at 100 and a 4-character end marker at
                            // 500, this gives substring(100, 504). If either marker is missing,
                            // the whole feed is parsed.
                            response = response.substring(startIndex, endIndex + blockEnd.length());
                        }
                    }
                }
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                try
                {
                    SAXParser saxParser = parserFactory.newSAXParser();
                    XMLReader xmlReader = saxParser.getXMLReader();
                    // If the reader doesn't support these features, the SAXException is ignored
                    // and parsing goes ahead.
                    try
                    { // never resolve external entities from a remote feed
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch(SAXException ignored)
                    {
                    }
                    // Parsing runs synchronously, so the handler is done with this report before
                    // the next url is fetched.
                    xmlReader.setContentHandler(new Refresher(this));
                    xmlReader.parse(new InputSource(new StringReader(response)));
                }
                catch(SAXException e)
                {
                    // A SAXException whose message is "__DataDone" ends parsing without counting
                    // as an error. Any other one marks the chain incomplete.
                    if(!e.getMessage().equals("__DataDone"))
                    {
                        hasError = true;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    hasError = true;
                }
            }
        }
        else
        { // null response - continue to next url
            hasError = true;
        }
        // Runs on every path, including errors, so the chain always reaches its end.
        fetchUrlAt(++urlIndex);
    }

    /**
     * Starts the load of the url at index. Once index passes the last configured url, it finishes
     * the chain instead: it merges, counts, groups and sorts the trails and broadcasts
     * trailsUpdatedAction. Each load answers through onData or onFailure, which call back here
     * with the next index.
     */
    public final void fetchUrlAt(int index)
    {
        Dictionary mapping = null;
        String url;
        Dictionary headers;
        boolean done = false;

        JsonArray urls = (JsonArray) response.get("urls");
        if(index < urls.items.size())
        {
            mapping = (Dictionary) urls.get(index);
            url = mapping.getString("url");
            headers = (Dictionary) mapping.get("headers");
            // A configured url containing this marker is replaced by baseUrl, so onData recognises
            // the answer by its equality with baseUrl.
            if(url.contains("rt-leaderboards"))
            {
                url = baseUrl;
            }
            ResortApplication.httpCache.load(this, url, headers, refreshMillis);
        }
        else
        {
            done = true;
            loading = false;
        }

        if(done)
        {
            // After an error, fetchedAt keeps its old value, so the next refreshIfStale sees the
            // data as stale and fetches again.
            if(hasError)
            {
                ResortApplication.showToast(Toast.LENGTH_SHORT, "Trail status information may be incomplete");
            }
            else
            {
                fetchedAt = new Date();
            }
            // An empty trail list skips all merging and counting, but the broadcast still goes
            // out.
            if(trailList.items.size() > 0)
            {
                // Groups are emptied first because the same group dictionaries may already hold
                // trails from an earlier chain.
                for(Object group : groupList.items)
                {
                    ((JsonArray) ((Dictionary) group).get("groupTrails")).clear();
                }

                boolean hasStatusData = false;
                boolean hasGroomedData = false;
                int total_openCount = 0;
                int total_groomedCount = 0;
                for(Object item : trailList.items)
                {
                    Dictionary statusTrail = (Dictionary) item;
                    // runStatus and groomed are read before the merge, so the counts use the
                    // feed's values even if the configured trail has the same keys.
                    CellSize runStatus = (CellSize) statusTrail.get("runStatus");
                    CellSize groomed = (CellSize) statusTrail.get("groomed");
                    String name = statusTrail.getString("name");

                    // Feed trails with neither value are never matched or grouped, but they still
                    // count toward trailCount.
                    if(runStatus != null || groomed != null)
                    {
                        boolean matched = false;
                        for(Object trailItem : ((JsonArray) response.get("trails")).items)
                        {
                            Dictionary wordpressTrail = (Dictionary) trailItem;
                            String trailID = wordpressTrail.getString("trailID");

                            // A match needs the same name ignoring case, plus the same trailID
                            // when the configured trail has one.
                            if(name.compareToIgnoreCase(wordpressTrail.getString("name")) == 0 && (trailID == null || trailID.equals(statusTrail.getString("trailID"))))
                            {
                                // Every configured key is copied over the feed trail, overwriting
                                // feed values. level is stored as a CellSize built from its
                                // string.
                                for(String key : wordpressTrail.keys())
                                {
                                    if(key.equals("level"))
                                    {
                                        statusTrail.set("level", new CellSize(wordpressTrail.getString(key)));
                                    }
                                    else
                                    {
                                        statusTrail.set(key, wordpressTrail.get(key));
                                    }
                                }
                                // When trailName is set, it replaces the display name after the
                                // copy.
                                if(wordpressTrail.get("trailName") != null)
                                {
                                    statusTrail.set("name", wordpressTrail.get("trailName"));
                                }
                                matched = true;
                                break;
                            }
                        }
                        // trails missing from the configured list are neither counted nor grouped
                        if(matched)
                        {
                            // excludeFromCount is checked after the merge, so the configuration
                            // can exclude a trail.
                            if(!statusTrail.getBoolean("excludeFromCount"))
                            {
                                // When a run status exists, groomed trails are counted only among
                                // open ones. Three open trails with two groomed, plus a closed
                                // groomed trail, give open 3 and groomed 2.
                                if(runStatus != null)
                                {
                                    hasStatusData = true;
                                    if(runStatus.isPositive())
                                    {
                                        total_openCount++;
                                        if(groomed != null)
                                        {
                                            hasGroomedData = true;
                                            if(groomed.isPositive())
                                            {
                                                total_groomedCount++;
                                            }
                                        }
                                    }
                                }
                                else if(groomed != null)
                                {
                                    // Without a run status, a groomed value counts on its own.
                                    hasGroomedData = true;
                                    if(groomed.isPositive())
                                    {
                                        total_groomedCount++;
                                    }
                                }
                            }

                            // A trail goes into the first group that either has no groupName, has
                            // a groupKey equal to the trail's ignoring case, or whose groupMap
                            // names a key the trail holds. So the order of groupList decides ties,
                            // and a trail matching none is left out of every group.
                            for(Object group : groupList.items)
                            {
                                Dictionary groupDictionary = (Dictionary) group;
                                String groupKey = groupDictionary.getString("groupKey");
                                if(groupDictionary.get("groupName") == null || (groupKey != null && groupKey.equalsIgnoreCase(statusTrail.getString("groupKey"))) || statusTrail.getString(groupDictionary.getString("groupMap")) != null)
                                {
                                    ((JsonArray) groupDictionary.get("groupTrails")).add(statusTrail);
                                    break;
                                }
                            }
                        }
                    }
                    if(!statusTrail.getBoolean("excludeFromCount"))
                    {
                        trailCount++;
                    }
                }
                // Each group is sorted by level, then class, then name.
                for(Object group : groupList.items)
                {
                    ((Dictionary) group).getArray("groupTrails").sort(true, "level", "class", "name");
                }

                // With status data, both counts are published, with groomed as 0 if none was seen.
                // Without status data, groomedCount is set only when hideClosed is on and groomed
                // data exists. Otherwise both counts stay null.
                if(hasStatusData)
                {
                    openCount = new CellSize(total_openCount);
                    if(hasGroomedData)
                    {
                        groomedCount = new CellSize(total_groomedCount);
                    }
                    else
                    {
                        groomedCount = new CellSize(0);
                    }
                }
                else if(hideClosed && hasGroomedData)
                {
                    groomedCount = new CellSize(total_groomedCount);
                }

                try
                {
                    // Falls into the catch when dateFormat or latestUpdated is missing or the text
                    // doesn't match the pattern, which leaves updatedDate null.
                    updatedDate = dateFormat.parse(latestUpdated);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            ResortApplication.broadcastIntent(trailsUpdatedAction);
        }
    }

    /**
     * Starts a new fetch chain when the last successful one is older than the refresh interval, or
     * at once when forced. Returns whether a chain is running, and returns true when there is no
     * configuration.
     */
    public final boolean refreshIfStale(boolean force)
    {
        if(response != null)
        {
            // Forcing sets the limit to 0 ms, so any elapsed time counts as stale. With a 900000
            // ms preference and a fetch 600000 ms ago, 600000 > 900000 is false and nothing
            // happens.
            refreshMillis = force ? 0 : AppPrefs.getRefreshInterval("pref_refreshTrails");
            if(!loading && (System.currentTimeMillis() - fetchedAt.getTime() > refreshMillis))
            {
                // State is cleared before the network check, so without network the report shows
                // no data rather than old data.
                openCount = null;
                groomedCount = null;
                trailList = null;
                latestUpdated = null;
                updatedDate = null;
                trailCount = 0;
                if(ResortApplication.isNetworkAvailable())
                {
                    trailList = new JsonArray(150);
                    hasError = false;
                    // urlIndex is set to 0 and loading is set before the first fetch, because the
                    // callbacks advance urlIndex and fetchUrlAt clears loading at the end.
                    urlIndex = 0;
                    loading = true;
                    fetchUrlAt(urlIndex);
                }
                else
                {
                    ResortApplication.showNoInternetAlert("Trail status information is not available");
                }
            }
            return loading;
        }
        return true;
    }

    /**
     * Index i of pathKeys names a trail's path string for map i, and the same index of
     * pathKeysPlus names where its parsed MapPath is stored. Each array holds six entries, which
     * bounds mapCount.
     */
    public static final String[] pathKeys = {"0", "1", "2", "3", "4", "5"};
    public static final String[] pathKeysPlus = {"0+", "1+", "2+", "3+", "4+", "5+"};
}
