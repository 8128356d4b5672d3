/*
 * Loads a resort's conditions configuration, fetches the forecast URL and each configured
 * conditions URL, and merges every response into one list of field dictionaries that the format
 * methods turn into display strings. loadConditions builds that list and its displayKey index from
 * the configuration, then calls refresh, which clears old values, sets pendingRequests and starts
 * one cache load per URL with this object as the listener. Each response arrives in onData or
 * onFailure; onData parses JSON by theme and URL or hands XML to ForecastXmlHandler, and both then
 * call onRequestFinished. When the counter reaches zero, onRequestFinished derives dates, the snow
 * alert and lift and trail counts, and clears loading. A single shared instance comes from
 * getInstance, and its one SimpleDateFormat is re-patterned by each user before use.
 */
package app.lifts;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.callbacks.FeedListener;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.ResortReport;
import app.receivers.MultiActionReceiver;

/**
 * Implements FeedListener so the HTTP cache can deliver each loaded body to onData and each failed
 * load to onFailure.
 */
@SuppressWarnings("WeakerAccess")
public final class ConditionsData implements FeedListener
{
    /**
     * Whether the configured source data is in SI units; read from the "SIUnits" entry, compared
     * with DataUtils.metric by formatTemp and passed to the snow and wind formatters.
     */
    public static boolean useSiUnits;
    /**
     * Refresh period in milliseconds, set by loadConditions from the configured defaultRefresh
     * seconds, or 1,800,000 (thirty minutes) when that entry is absent.
     */
    public static long refreshInterval;
    public static final String conditionsUpdatedAction = ResortApplication.resourcePackage + ".conditionsUpdated";
    public static final String forecastUpdatedAction = ResortApplication.resourcePackage + ".forecastUpdated";

    /**
     * Created on the first getInstance call.
     */
    public static ConditionsData instance = null;
    public static final String[] iconSuffixes = {"_sunny", "_clear", "_partly_cloudy", "_cloudy", "", "_haze", "", "_light_rain",
            "_wind", "_fog", "_showers", "_rain", "_dust", "_frost", "_snow", "_storm", "_light_showers",
            "_heavy_showers", "_tropicalcyclone"};
    /**
     * A single formatter shared by onData, parseDate and the weekday loop; applyPattern changes it
     * in place, so each user sets its own pattern right before parsing or formatting.
     */
    public final SimpleDateFormat dateFormat;
    /**
     * Takes two %s arguments: the resort contacts id, then "metric" or "imperial".
     */
    public final String mountainReportUrlFormat;
    public String leaderboardUrl;
    /**
     * The parsed Conditions or Conditions_summer resource, holding the urls list, the data layout,
     * the optional triggerDictionary and display flags such as hidetrailstotal and showTempUnit.
     */
    public Dictionary conditions;
    public Dictionary data;
    public Dictionary forecastDate;
    public Dictionary conditionsDate;
    public Dictionary snowDate;
    public Dictionary liftsAndTrails;
    public String forecastUrl;
    /**
     * Maps each displayKey to the same dictionary held in fields, so a value written through
     * fields is also visible here by display key.
     */
    public Dictionary values;
    public Date lastUpdated;
    /**
     * Loads still outstanding in the current refresh; set to the url count plus one and
     * decremented once per onData or onFailure.
     */
    public int pendingRequests;
    public boolean hasErrors;
    /**
     * True from the start of a refresh until pendingRequests reaches zero; while set, refresh
     * starts no new requests.
     */
    public boolean loading;
    /**
     * Every configured item that has a sourceKey; responses write their "value" into entries whose
     * sourceKey matches a response key.
     */
    public JsonArray fields;
    public JsonArray forecasts;
    public Dictionary currentForecast;
    /**
     * URL of the response being handled, compared with forecastUrl and leaderboardUrl to pick how
     * the body is parsed.
     */
    public String currentUrl;
    public int numberOfDays;
    /**
     * One icon per forecast day by index; refresh reallocates it with ten slots, which also caps
     * the days theme 27 reads.
     */
    public Drawable[] dayIcons = null;
    public String statusText;
    /**
     * Non-null only while the snow trigger checked in onRequestFinished holds.
     */
    public String alertMessage;

    /**
     * Subscribes to foreground, season-switch, trail-update and lift-update events on the app
     * event bus, then loads the configuration, which runs a forced refresh, so constructing the
     * object already starts network loads when a network is available.
     */
    public ConditionsData()
    {
        super();

        mountainReportUrlFormat = ResortApplication.apiBaseUrl + "resorts/%s/mountain_reports?units=%s";
        dateFormat = new SimpleDateFormat();
        MultiActionReceiver receiver = new MultiActionReceiver(this, 9);
        IntentFilter filter = new IntentFilter(".appToForeground");
        filter.addAction(".switchSeason");
        filter.addAction(ResortReport.trailsUpdatedAction);
        filter.addAction(LiftStatus.liftsUpdatedAction);
        ResortApplication.eventBus.registerReceiver(receiver, filter);
        loadConditions();
    }

    /**
     * Clears statusText when any field's sourceKey equals key; addField admits only fields with a
     * non-null sourceKey, so the equals call never receives null.
     */
    public static void clearStatus(ConditionsData conditionsData, String key)
    {
        for (Object o : conditionsData.fields.items)
        {
            Dictionary field = (Dictionary) o;
            if (field.getString("sourceKey").equals(key))
            {
                conditionsData.statusText = "";
                break;
            }
        }
    }

    /**
     * Copies SAX attribute values into every field whose attribute is present. With a keySuffix,
     * the sourceKey loses as many trailing characters as the suffix has, without comparing them:
     * sourceKey "depthAM" with suffix "AM" looks up attribute "depth". A sourceKey no longer than
     * the suffix is used whole.
     */
    public static void applyAttributes(ConditionsData conditionsData, Attributes attributes, String keySuffix)
    {
        for (Object o : conditionsData.fields.items)
        {
            Dictionary dictionary = (Dictionary) o;
            String key = dictionary.getString("sourceKey");
            if (keySuffix != null && key.length() - keySuffix.length() > 0)
                key = key.substring(0, key.length() - keySuffix.length());
            String attr = attributes.getValue(key);
            if (attr != null)
                dictionary.set(attr, "value");
        }
    }

    /**
     * Only dictionaries with a sourceKey join the list; those with a displayKey are also indexed
     * in values, and a later field with the same displayKey replaces the earlier index entry while
     * both stay in the list.
     */
    public static void addField(Dictionary field, JsonArray list, Dictionary values)
    {
        if (field != null && field.getString("sourceKey") != null)
        {
            list.add(field);
            if (field.entries.containsKey("displayKey"))
                values.put(field.getString("displayKey"), field);
        }
    }

    /**
     * Formats one number or a two-number range from free text; returns null when no number is
     * found or parsing throws.
     */
    public static String formatSnowRange(String snowString)
    {
        try
        {
            float[] snowVals = DataUtils.parseNumbers(snowString);

            if (snowVals.length > 0)
            {
                String minAsString = DataUtils.formatSnow(snowVals[0] * 1, useSiUnits);
                // For two or more numbers, keeps only the text before the first space of the
                // formatted minimum, then a dash and the fully formatted second number; any
                // further numbers are ignored.
                if (snowVals.length > 1)
                    return minAsString.split(" ")[0] + "-" + DataUtils.formatSnow(snowVals[1] * 1, useSiUnits);
                else
                    return minAsString;
            }
        }
        catch (Exception ignored)
        {
        }

        return null;
    }

    /**
     * The first call constructs the instance, so it also registers the event receiver and starts
     * loading.
     */
    public static ConditionsData getInstance()
    {
        if (instance == null)
            instance = new ConditionsData();
        return instance;
    }

    @Override
    public final void onFailure()
    {
        hasErrors = true;
        onRequestFinished();
    }

    /**
     * Unlike setValue, updates every field whose sourceKey appears in forecast, so two fields
     * sharing a sourceKey both receive the value. A null forecast throws here, which onData's
     * catch turns into hasErrors.
     */
    public final void applyValues(Dictionary forecast)
    {
        for (Object o : this.fields.items)
        {
            Dictionary dictionary = (Dictionary) o;
            String key = dictionary.getString("sourceKey");
            if (forecast.entries.containsKey(key))
                dictionary.set(forecast.getString(key), "value");
        }
    }

    @Override
    public final void onData(final String data, final String requestUrl)
    {
        SimpleDateFormat sdf = dateFormat;
        String forecastBody = data;
        if (forecastBody != null)
        {
            this.currentUrl = requestUrl;
            // A body counts as JSON when DataUtils.isJson says so or it parses; it is parsed again
            // inside the try.
            if (DataUtils.isJson(forecastBody) ||
                DataUtils.parseJson(forecastBody) != null)
            {
                try
                {
                    JsonNode node = DataUtils.parseJson(forecastBody);
                    final Dictionary o;
                    // A top-level array leaves o null; only theme 3's conditions branch reads such
                    // a response, through node.
                    if (node instanceof Dictionary)
                        o = (Dictionary) node;
                    else
                        o = null;

                    Dictionary upd, report;
                    JsonArray items, reports;
                    int size, i;
                    if (this.currentUrl.equals(this.forecastUrl))
                    {
                        switch (ResortApplication.themeId)
                        {
                            case 27:
                                JsonArray days = o.getDictionary("report").getDictionary("forecast").getArray("days");
                                // Reads no more days than the response has or dayIcons can hold
                                // (ten after refresh), so dayIcons[i] stays in bounds.
                                for (i = 0, size = Math.min(days.items.size(), this.dayIcons.length); i < size; i++)
                                {
                                    upd = (Dictionary) days.get(i);
                                    this.currentForecast = new Dictionary();
                                    this.currentForecast.set(IsoDates.parseIsoDate(upd.getString("date")), "time");
                                    this.currentForecast.set(upd.getString("minTemperature"), "min");
                                    this.currentForecast.set(upd.getString("maxTemperature"), "max");
                                    this.currentForecast.set(upd.getString("summary"), "summary");

                                    report = upd.getDictionary("icon");
                                    String className = report.getString("class");
                                    // Hyphens in the icon class become underscores to form a
                                    // drawable name, so "a-b" looks up "a_b".
                                    this.dayIcons[i] = ResortApplication.drawableByName(className.replace("-", "_"));

                                    this.forecasts.add(this.currentForecast);
                                }

                                // The same response also carries current conditions: its weather
                                // and location dictionaries fill fields, and the comment text goes
                                // to the "info" field.
                                upd = o.getDictionary("report").getDictionary("currentConditions");
                                this.applyValues(upd.getDictionary("weather"));
                                this.applyValues(upd.getDictionary("resortLocations").getDictionary("location"));
                                this.setValue(upd.getDictionary("report").getDictionary("comment").getString("comments"), "info");
                                break;
                            case 7:
                                // Stored raw; parseDate converts it after the switch using
                                // forecastDate's configured format.
                                this.forecastDate.put("value", o.get("updatedAt"));
                                // Each summary's "valid" string is parsed year-month-day; the
                                // pattern stays on the shared formatter until the next
                                // applyPattern.
                                sdf.applyPattern("y-M-d");
                                items = o.getArray("summary");
                                for (i = 0, size = items.items.size(); i < size; i++)
                                {
                                    upd = (Dictionary) items.get(i);
                                    this.currentForecast = new Dictionary();
                                    this.currentForecast.set(sdf.parse(upd.getString("valid")), "time");

                                    this.currentForecast.set(upd.getString("dailyHighTemp"), "max");
                                    this.currentForecast.set(upd.getString("overnightLowTemp"), "min");
                                    // The summary text is "Snow: " followed by the formatted daily
                                    // snow total.
                                    this.currentForecast.set("Snow: " + DataUtils.formatSnow(upd.getFloat("dailySnowTotal"), useSiUnits), "summary");
                                    this.dayIcons[i] = ResortApplication.drawableByName(upd.getString("dailyIcon").toLowerCase(Locale.ROOT));
                                    this.forecasts.add(this.currentForecast);

                                    // Stops once numberOfDays forecasts are collected, so
                                    // numberOfDays 5 with seven summary entries keeps the first
                                    // five.
                                    if (this.forecasts.items.size() == this.numberOfDays)
                                        break;
                                }
                                break;
                            case 17:
                                Dictionary forecastsDict = (Dictionary) o.get("forecasts");
                                this.forecastDate.put("value", forecastsDict.get("timestamp"));

                                // Reads entries keyed "0", "1", "2" and so on until three
                                // forecasts are collected or a key is missing; with index 1
                                // skipped, a full response uses keys 0, 2 and 3.
                                for (i = 0; this.forecasts.items.size() < 3; ++i)
                                {
                                    upd = (Dictionary) forecastsDict.get(String.format("%d", i));
                                    if (upd == null)
                                        break;

                                    // The entry at index 1 is skipped
                                    if (i != 1)
                                    {
                                        this.currentForecast = new Dictionary();
                                        // Times do not come from the response: the nth collected
                                        // forecast, counting from 0, is stamped now plus n times
                                        // sessionTimeout, so the third gets now + 2 ×
                                        // sessionTimeout. The loop after the switch turns this
                                        // into a weekday name.
                                        long onePm = System.currentTimeMillis() +
                                            this.forecasts.items.size() * ResortApplication.sessionTimeout;
                                        Date dt = new Date(onePm);
                                        this.currentForecast.put("time", new DateFormats(dt));

                                        Dictionary temp = upd.getDictionary("conditions").getDictionary("temperature");
                                        // low and high are each optional; a missing one leaves min
                                        // or max unset for that day.
                                        if (temp.entries.containsKey("low"))
                                            this.currentForecast.set(temp.getDictionary("low").getString("metric"), "min");
                                        if (temp.entries.containsKey("high"))
                                            this.currentForecast.set(temp.getDictionary("high").getString("metric"), "max");

                                        this.currentForecast.put("summary", upd.get("summary"));

                                        // The icon is fetched after the switch through
                                        // ConditionIconCallback, keyed by the forecast's position.
                                        String url = String.format("https://alpinefx.rwdi.com/images/wx_icons/%s.gif", upd.get("iconcode"));
                                        this.currentForecast.set(url, "iconURL");

                                        this.forecasts.add(this.currentForecast);
                                    }
                                }

                                // Each snow report reading goes into the field whose sourceKey
                                // matches via setValue; an exception anywhere in this chain
                                // reaches the catch below, which sets hasErrors and keeps the
                                // values already written.
                                Dictionary snowReport = (Dictionary) o.get("snowreport");
                                this.setValue(snowReport.get("timestamp"), "last_updated");
                                this.setValue(snowReport.get("summary"), "notes");
                                this.setValue(snowReport.getDictionary("overnight").get("metric"), "overnight");
                                this.setValue(snowReport.getDictionary("past24Hours").get("metric"), "past24Hours");
                                this.setValue(snowReport.getDictionary("historical").get("metric"), "historical");
                                this.setValue(snowReport.getDictionary("settledBase").get("metric"), "settledBase");
                                this.setValue(snowReport.getDictionary("seasonTotal").get("metric"), "seasonTotal");
                                this.setValue(snowReport.getDictionary("paris_overnight").get("metric"), "paris_overnight");
                                this.setValue(snowReport.getDictionary("paris_24hr").get("metric"), "paris_24hr");
                                this.setValue(snowReport.getDictionary("paris_xdays").get("metric"), "paris_xdays");
                                this.setValue(snowReport.getDictionary("paris_base").get("metric"), "paris_base");
                                this.setValue(snowReport.getDictionary("paris_snowfall").get("metric"), "paris_snowfall");
                                this.setValue(snowReport.getDictionary("village_temp").get("metric"), "village_temp");
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        switch (ResortApplication.themeId)
                        {
                            case 15:
                                // Only the first element of the items array is applied.
                                items = o.getArray("items");
                                this.applyValues((Dictionary) items.get(0));
                                break;
                            case 13:
                                // Theme 13 tells its sources apart by a file name in the URL; a
                                // URL matching none of them is ignored.
                                if (this.currentUrl.contains("snow-override.json"))
                                {
                                    this.applyValues(o);
                                }
                                else if (this.currentUrl.contains("FCSnowReport.json"))
                                {
                                    upd = (Dictionary) o.get("Patrol");
                                    this.applyValues(upd);
                                }
                                else if (this.currentUrl.contains("EDM-FallsCreek.json"))
                                {
                                    this.applyValues(o);
                                }
                                break;
                            case 7:
                                // Top-level values are applied first, so snow_report values
                                // overwrite any with the same keys.
                                this.applyValues(o);
                                Dictionary report1 = o.getDictionary("snow_report");
                                this.applyValues(report1);
                                break;
                            case 3:
                                // Theme 3 responses are arrays, so the first element is taken from
                                // node, since o is null for them.
                                Dictionary indexer = (Dictionary) ((JsonArray) node).get(0);
                                this.setValue(indexer.getString("modified"), "modified");
                                this.setValue(indexer.getString("message_of_the_day"), "message_of_the_day");
                                Dictionary snowConditions = indexer.getDictionary("snow_conditions");
                                this.applyValues(snowConditions);
                                Dictionary currentWeather = indexer.getDictionary("current_weather");
                                Dictionary daily = currentWeather.getDictionary("daily");
                                this.applyValues(daily);
                                reports = daily.getArray("weather");
                                // The conditions text is the "main" entry of the first daily
                                // weather element.
                                String condition = reports.getDictionary(0).getString("main");
                                this.setValue(condition, "conditions");
                                break;
                            default:
                                if (this.currentUrl.equals(this.leaderboardUrl))
                                {
                                    // The mountain report is applied first and the first snow
                                    // report afterwards, so snow report values win on shared keys;
                                    // an empty snow_reports list leaves only the mountain report
                                    // values.
                                    report = o.getDictionary("mountain_report");
                                    this.applyValues(report);
                                    reports = report.getArray("snow_reports");
                                    if (reports.items.size() > 0)
                                    {
                                        report = (Dictionary) reports.get(0);
                                        this.applyValues(report);
                                    }
                                }
                                else if (this.currentUrl.contains("openweathermap.org"))
                                {
                                    // Applies the first weather entry, then main and wind; the dt
                                    // timestamp is stored under the unixDateKey field.
                                    items = o.getArray("weather");
                                    this.applyValues((Dictionary) items.get(0));
                                    this.applyValues((Dictionary) o.get("main"));
                                    this.applyValues((Dictionary) o.get("wind"));
                                    Object unixDateObj = o.getString("dt");
                                    this.setValue(unixDateObj, "unixDateKey");

                                    // Prefixes "ow" to the weatherIcon value after it has been
                                    // applied, so "abc" becomes "owabc".
                                    report = this.values.getDictionary("weatherIcon");
                                    if (report != null)
                                        report.set("ow" + report.getString("value"), "value");
                                }
                                else if (this.currentUrl.contains("earthnetworks.azure"))
                                {
                                    Dictionary obs = o.getDictionary("observation");
                                    this.applyValues(obs);
                                }
                                else if (this.currentUrl.contains("water.noaa"))
                                {
                                    Dictionary status = o.getDictionary("status");
                                    Dictionary stage = status.getDictionary("observed");
                                    // The observed primary reading gets a feet suffix, so primary
                                    // 4.2 becomes "4.2 Ft".
                                    this.setValue(String.format("%s Ft", stage.get("primary")), "waterLevel");
                                }
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading JSON sets hasErrors; values applied before it stay
                    // in place.
                    e.printStackTrace();
                    this.hasErrors = true;
                }
            }
            else
            {
                // A non-JSON conditions response can be cut down to one block described by its
                // urls entry.
                if (this.currentUrl.equals(this.forecastUrl) == false)
                {
                    JsonArray urls = (JsonArray) this.conditions.get("urls");
                    Dictionary dict = null;
                    for (int i = 0, size = urls.items.size(); i < size; i++)
                    {
                        Dictionary candidate = (Dictionary) urls.get(i);
                        if (this.currentUrl.equals(candidate.getString("url")))
                        {
                            dict = candidate;
                            break;
                        }
                    }

                    String blockStart = dict.getString("blockStart");
                    if (blockStart != null && blockStart.isEmpty() == false)
                    {
                        // Example: a block starting at 100 whose blockEnd "</div>" is found at 300
                        // gives end 306 and keeps characters 100 to 305.
                        int start = DataUtils.indexOfBlock(blockStart, forecastBody);
                        if (start >= 0)
                        {
                            String blockEnd = dict.getString("blockEnd");
                            int end = forecastBody.indexOf(blockEnd, start);
                            if (end >= 0)
                            {
                                end += blockEnd.length();
                                forecastBody = forecastBody.substring(start, end);
                                // Wrapping the cut block in one element gives it a single root,
                                // which XML parsing needs when the block holds sibling elements.
                                forecastBody = "<exx>" + forecastBody + "</exx>";
                            }
                        }
                    }
                }
                else if (ResortApplication.themeId == 7)
                {
                    // Theme 7 forecast XML: takes the issue time and, when present, cuts the body
                    // to the area element whose aac attribute equals forecastArea.
                    String gp = conditions.getString("forecastArea");
                    if (gp != null)
                    {
                        final String issuedPrologue = "<issue-time-utc>";
                        int start = forecastBody.indexOf(issuedPrologue);
                        if (start >= 0)
                        {
                            // Takes exactly the 20 characters after the tag without looking for
                            // its closing tag; a tag at index 50 gives characters 66 to 85.
                            int end = start + issuedPrologue.length() + 20;
                            forecastDate.set(forecastBody.substring(start + issuedPrologue.length(), end), "value");
                        }

                        final String areaPrologue = "<area aac=\"" + gp + "\"";
                        start = forecastBody.indexOf(areaPrologue);
                        if (start >= 0)
                        {
                            String epilogue = "</area>";
                            int end = forecastBody.indexOf(epilogue, start);
                            if (end >= 0)
                            {
                                // Cuts through the closing tag, so the kept area element is the
                                // document's single root.
                                forecastBody = forecastBody.substring(start, end + epilogue.length());
                            }
                        }
                    }
                }
                try
                {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // The handler matches on localName, which a parser fills only when namespace-aware.
                    spf.setNamespaceAware(true);
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // External entities are never resolved
                    xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    // The handler receives this object and writes parsed values into its fields
                    // and forecasts.
                    ForecastXmlHandler fxh = new ForecastXmlHandler(this);
                    xr.setContentHandler(fxh);
                    StringReader sr = new StringReader(forecastBody);
                    xr.parse(new InputSource(sr));
                }
                catch (SAXException sex)
                {
                    String message = sex.getMessage();
                    // A "__DataDone" message counts as normal completion and leaves hasErrors
                    // alone; any other SAX failure sets it.
                    if (message.equals("__DataDone") == false)
                    {
                        if (message.equals("__InvalidData"))
                        {
                            // For "__InvalidData", the cached entry for forecastUrl loses its data
                            // and has its lastUpdate set to the epoch.
                            HashMap<String, Object> request = ResortApplication.httpCache.entryFor(forecastUrl);
                            request.remove("data");
                            request.put("lastUpdate", new Date(0));
                        }
                        this.hasErrors = true;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    this.hasErrors = true;
                }
            }
        }
        else
        {
            this.hasErrors = true;
        }

        // After any forecast response, JSON or XML, the forecast date is parsed and each collected
        // forecast gets a weekday name and, where it has one, an icon fetch.
        if (this.currentUrl != null && this.currentUrl.equals(this.forecastUrl))
        {
            this.parseDate(this.forecastDate);
            // "EEEE" yields the full weekday name in the default locale.
            sdf.applyPattern("EEEE");
            int dayIndex = 0;
            for (Object o : this.forecasts.items)
            {
                Dictionary dictionary = (Dictionary) o;
                DateFormats time = (DateFormats) dictionary.get("time");
                String url = dictionary.getString("iconURL");
                if (time != null)
                    dictionary.set(sdf.format(time.date), "dayName");
                if (url != null)
                {
                    // dayIndex counts every forecast, with or without an icon URL, so the
                    // callback's index matches the forecast's position.
                    ConditionIconCallback callback = new ConditionIconCallback(this, dayIndex);
                    ResponseCache.fetchUrl(url, callback);
                }
                ++dayIndex;
            }
        }
        // Runs even for a null body, so every load counts down exactly once.
        this.onRequestFinished();
    }

    /**
     * Returns the bulletin wrapped in a paragraph with class "bulletin", or null when it has no
     * value; expects values to hold a "bulletin" entry.
     */
    public final String getBulletinHtml()
    {
        String retval = null;
        Dictionary data = (Dictionary) this.values.get("bulletin");
        String bulletin = data.getString("value");
        if (bulletin != null)
            retval = "<p class=\"bulletin\">" + bulletin + "</p>";

        return retval;
    }

    /**
     * Maps "forecastTime", "conditionsTime" or "snowTime" to its date dictionary and returns the
     * Date parseDate stored there; an unknown name or an unparsed date gives null.
     */
    public final Date getTime(String which)
    {
        DateFormats time = null;
        Dictionary date = null;
        if ("forecastTime".equals(which))
            date = this.forecastDate;
        else if ("conditionsTime".equals(which))
            date = this.conditionsDate;
        else if ("snowTime".equals(which))
            date = this.snowDate;

        if (date != null)
            time = (DateFormats) date.get("valueAsDate");

        return time != null ? time.date : null;
    }

    /**
     * Returns the display string for a layout item. Its "key" or else "displayKey" selects lift,
     * trail or value formatting; with no usable key, the item's own "value" is returned
     * unformatted.
     */
    public final String formatValue(Dictionary item)
    {
        String key = item.getString("key");
        if (key == null)
            key = item.getString("displayKey");

        if (key != null && key.isEmpty() == false)
        {
            String value;
            if (key.startsWith("liftsOpen"))
            {
                value = item.getString("liftName");
                if (value != null)
                {
                    Dictionary liftItem = null;
                    // A named lift is found by matching liftName against each liftID in
                    // LiftStatus's data.
                    for (Object selectedItem : LiftStatus.getInstance().liftsData.items)
                    {
                        Dictionary lift = (Dictionary) selectedItem;
                        if (value.equals((lift.getString("liftID"))))
                        {
                            liftItem = lift;
                            break;
                        }
                    }
                    if (liftItem != null)
                    {
                        // The status indexes liftStatusNames; the hours come from liftHours, or
                        // times when that is absent.
                        int status = liftItem.getInt("status");
                        String statusString = LiftStatus.liftStatusNames[status];
                        value = liftItem.getString("liftHours");
                        if (value == null)
                            value = liftItem.getString("times");

                        // Status 1 gives "Name (hours)", status 0 gives "Name (Hours hours)", and
                        // any other status gives only the name.
                        if (status == 1)
                            value = statusString + " (" + value + ")";
                        else if (status == 0)
                            value = statusString + " (Hours " + value + ")";
                        else
                            value = statusString;
                    }
                    else
                    {
                        // A liftName matching no liftID shows "??".
                        value = "??";
                    }
                }
                else
                {
                    // Without a liftName, the overall open-lift summary is shown.
                    value = this.formatLiftsOpen("");
                }
            }
            else if (key.startsWith("trailsOpen"))
            {
                value = this.formatTrails(this.liftsAndTrails.getDictionary("trailsOpen").getString("value"), "");
            }
            else if (key.startsWith("trailsGroomed"))
            {
                value = this.formatTrails(this.liftsAndTrails.getDictionary("trailsGroomed").getString("value"), "");
            }
            else
            {
                value = null;
                Dictionary valueItem = this.values.getDictionary(key);
                if (valueItem != null)
                {
                    String itemValue = valueItem.getString("value");
                    if (itemValue != null)
                    {
                        if (key.startsWith("temp"))
                        {
                            // isCurrent true shows one decimal when metric.
                            value = this.formatTemp(itemValue, true);
                        }
                        else if (key.startsWith("snow"))
                        {
                            value = formatSnowRange(itemValue);
                        }
                        else if (key.startsWith("wind"))
                        {
                            try
                            {
                                float[] windVals = DataUtils.parseNumbers(itemValue);

                                if (windVals.length > 0)
                                {
                                    // Same range handling as formatSnowRange, using the wind
                                    // formatter; a parse failure leaves value null.
                                    String minAsString = DataUtils.formatWind(windVals[0], useSiUnits);
                                    if (windVals.length > 1)
                                        value = minAsString.split(" ")[0] + "-" + DataUtils.formatWind(windVals[1], useSiUnits);
                                    else
                                        value = minAsString;
                                }
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                        else
                        {
                            if (itemValue.length() > 1)
                                value = itemValue.substring(0, 1).toUpperCase() + itemValue.substring(1);
                        }
                    }
                }
            }

            key = value;
        }
        else
        {
            key = item.getString("value");
        }
        return key;
    }

    public final void onRequestFinished()
    {
        // Only the call that brings the count to zero runs the finishing steps; earlier calls only
        // broadcast.
        if (--this.pendingRequests == 0)
        {
            if (this.hasErrors)
                ResortApplication.showToast(0, "Conditions information may be incomplete");
            else
                this.lastUpdated = new Date();

            // Theme 7 in winter builds a "snow3" value from snow1 and snow2, low first: 30 and 10
            // give "10-30", while equal values 15 give "15".
            if (ResortApplication.themeId == 7 && !ResortApplication.dataStore.summerSeason)
            {
                int snow1 = this.values.getDictionary("snow1").getInt("value");
                int snow2 = this.values.getDictionary("snow2").getInt("value");
                String str;
                if (snow1 != snow2)
                {
                    if (snow1 > snow2)
                        str = String.format("%d-%d", snow2, snow1);
                    else
                        str = String.format("%d-%d", snow1, snow2);
                }
                else
                {
                    str = String.format("%d", snow1);
                }

                Dictionary snowDict = new Dictionary();
                snowDict.set("snow3", "displayKey");
                snowDict.set(str, "value");
                this.values.put("snow3", snowDict);
            }

            this.parseDate(this.conditionsDate);
            // Without its own snow date, the snow time falls back to the parsed conditions date.
            if (this.snowDate.getString("value") != null)
                this.parseDate(this.snowDate);
            else
                this.snowDate.put("valueAsDate", this.conditionsDate.get("valueAsDate"));

            // Check the trigger conditions and update the alert message
            Dictionary trigger = (Dictionary) conditions.get("triggerDictionary");
            if (trigger != null)
            {
                String previousAlertMessage = alertMessage;
                Dictionary triggerItem = values.getDictionary(trigger.getString("key"));
                float triggerVal = triggerItem.getFloat("value");
                // The alert shows only when the snow date is recent and the trigger field's value
                // exceeds the threshold; threshold 10 and value 12 give the formatted value plus
                // the prompt.
                if (DataUtils.isRecent(null, getTime("snowTime")) && triggerVal > trigger.getFloat("triggerThreshold"))
                {
                    alertMessage = formatValue(trigger) + " " + trigger.getString("prompt");

                    ResortApplication.drawableByName(trigger.getString("alertImage"));
                }
                else
                {
                    alertMessage = null;
                }
                // The tile broadcast fires only when the alert appears or disappears, not when its
                // text changes while active.
                if ((previousAlertMessage == null && alertMessage != null) || (previousAlertMessage != null && alertMessage == null))
                {
                    ResortApplication.broadcastIntent(".tileMessageUpdated");
                }
            }

            // A configured lifts field that no response filled takes LiftStatus's summary.
            Dictionary liftsOpenItem = (Dictionary) this.liftsAndTrails.get("liftsOpen");
            if (liftsOpenItem.entries.containsKey("sourceKey") && liftsOpenItem.getString("value") == null)
                liftsOpenItem.put("value", LiftStatus.statusSummary);

            // Fill in missing lift and trail counts from the status caches
            Dictionary trailsOpenItem = (Dictionary) this.liftsAndTrails.get("trailsOpen");
            if (trailsOpenItem.entries.containsKey("sourceKey") && trailsOpenItem.getString("value") == null)
                trailsOpenItem.put("value", ResortReport.getInstance().openCount);

            Dictionary trailsGroomedItem = (Dictionary) this.liftsAndTrails.get("trailsGroomed");
            // The else branch also runs for a groomed item without a sourceKey.
            if (trailsGroomedItem.entries.containsKey("sourceKey") && trailsGroomedItem.getString("value") == null)
                trailsGroomedItem.put("value", ResortReport.getInstance().groomedCount);
            else
            {
                // Keep only the first number of the groomed value
                String value = trailsGroomedItem.getString("value");
                ArrayList<String> numbers = new ArrayList<>(2);
                // Only the first DataUtils.numberPattern match is kept; a value with no match is
                // left as it was.
                if (value != null)
                {
                    Matcher matcher = DataUtils.numberPattern.matcher(value);
                    while (matcher.find())
                        numbers.add(matcher.group());
                }
                String[] items = numbers.toArray(new String[numbers.size()]);
                if (items.length > 0)
                    trailsGroomedItem.set(items[0], "value");
            }
            // Cleared only when all loads of this refresh have reported, which lets refresh start
            // again.
            this.loading = false;
        }
        // Sent on every call, so listeners are told after each response, not only at the end.
        ResortApplication.broadcastIntent(conditionsUpdatedAction);
    }

    /**
     * Converts a date dictionary's string "value" into "valueAsDate" using its "format" entry;
     * expects a format whenever a value is present.
     */
    public final void parseDate(Dictionary date)
    {
        String dateString = date.getString("value");
        if (dateString != null)
        {
            String format = date.getString("format");
            if (format.equals("unixTime"))
            {
                // unixTime values are seconds, so 86400 becomes 86,400,000 ms, one day after the
                // epoch.
                date.set(new Date(date.getLong("value") * 1000L), "valueAsDate");
            }
            else if (dateString.endsWith("Z"))
            {
                // A trailing Z selects the ISO parser and the format entry is ignored.
                date.set(IsoDates.parseIsoDate(dateString), "valueAsDate");
            }
            else
            {
                String dateFormat = date.getString("format");
                SimpleDateFormat sdf = this.dateFormat;
                sdf.applyPattern(dateFormat);
                try
                {
                    date.set(sdf.parse(dateString), "valueAsDate");
                }
                catch (Exception ex)
                {
                    // A failed parse leaves any earlier valueAsDate in place.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends LiftStatus's openLiftCount and the units to the liftsOpen value, so "5" with count
     * 12 and no units gives "5/12"; null when there is no value.
     */
    public final String formatLiftsOpen(String units)
    {
        String value = this.liftsAndTrails.getDictionary("liftsOpen").getString("value");
        if (value != null)
        {
            int liftCount = LiftStatus.getInstance().openLiftCount;
            value = String.format("%s/%d%s", value, liftCount, units);
        }
        return value;
    }

    /**
     * Appends the trail total unless hidetrailstotal is set: "8" with trailCount 40 gives "8/40";
     * with the flag set or a zero count it gives "8" plus units. A null value stays null.
     */
    public final String formatTrails(String value, String units)
    {
        Dictionary conditions = this.conditions;
        if (value != null)
        {
            if (!conditions.getBoolean("hidetrailstotal"))
            {
                int trailCount = ResortReport.getInstance().trailCount;
                if (trailCount > 0)
                    value = String.format("%s/%d%s", value, trailCount, units);
                else
                    value += units;
            }
            else
            {
                value += units;
            }
        }
        return value;
    }

    /**
     * Parses, converts between the source unit (useSiUnits) and the display unit
     * (DataUtils.metric) and formats a temperature; a null, empty or non-numeric value gives "".
     */
    public final String formatTemp(String value, boolean isCurrent)
    {
        float degrees;
        if (value == null || value.isEmpty())
            degrees = Float.NaN;
        else
        {
            double val = new JsonNumber(value).doubleValue();

            // Clamps to the float range so a huge reading doesn't become infinity.
            if (val > Float.MAX_VALUE)
                degrees = Float.MAX_VALUE;
            else if (val < -Float.MAX_VALUE)
                degrees = -Float.MAX_VALUE;
            else
                degrees = (float) val;
        }

        // Close to 5/9, the Fahrenheit-to-Celsius factor: 50 °F becomes (50 - 32) × 0.5555 =
        // 9.999, shown as "10.0".
        final float roundBeforeConvertingToF = 0.5555F;

        boolean si = useSiUnits;
        boolean showTempUnit = conditions.getBoolean("showTempUnit");

        if (Float.isNaN(degrees))
            return "";

        boolean metric = DataUtils.metric;
        // Converts only when source and display units differ: metric display converts from
        // Fahrenheit, otherwise 10 °C becomes 10 / 0.5555 + 32 ≈ 50.0.
        if (metric != si)
        {
            if (metric)
                degrees = (degrees - 32.0F) * roundBeforeConvertingToF;
            else
                degrees = degrees / roundBeforeConvertingToF + 32.0F;
        }

        // With showTempUnit: a current metric reading gives "10.0 °C", a forecast metric reading
        // "10 °C", and imperial "50 °F".
        if (showTempUnit)
            return String.format(metric ? isCurrent ? "%.1f \u00b0C" : "%.0f \u00b0C" : "%.0f \u00b0F", degrees);

        // Without the unit letter, only a current metric reading keeps one decimal.
        return String.format(metric && isCurrent ? "%.1f \u00b0" : "%.0f \u00b0", degrees);
    }

    /**
     * Starts a new round of loads when no round is running and more than the refresh interval has
     * passed; returns whether loading is in progress, and false when no configuration is loaded.
     */
    public final boolean refresh(boolean ignoreClientCache)
    {
        Dictionary cnds = this.conditions;
        long freq = 0;
        boolean retval = false;
        if (cnds != null)
        {
            // A forced refresh uses a zero interval, which both passes the age check below and is
            // handed to the cache loads.
            if (ignoreClientCache)
                freq = 0;
            else
                freq = AppPrefs.getRefreshInterval("pref_refreshConditions");

            if (this.loading == false)
            {
                long ellapsedTime = System.currentTimeMillis();
                long last = this.lastUpdated.getTime();
                ellapsedTime -= last;
                // lastUpdated is the epoch after loadConditions, so the first refresh always
                // passes this check.
                if (ellapsedTime > freq)
                {
                    this.forecasts.clear();
                    this.dayIcons = new Drawable[10];

                    // Clearing every field's value first means nothing from the previous round
                    // survives a source that fails or omits a key.
                    for (Object o : this.fields.items)
                    {
                        Dictionary dictionary = (Dictionary) o;
                        dictionary.remove("value");
                    }

                    if (ResortApplication.isNetworkAvailable())
                    {
                        ResponseCache httpCache = ResortApplication.httpCache;

                        // Lift and trail data are refreshed too, because onRequestFinished falls
                        // back to their counts.
                        LiftStatus.getInstance().refresh(false);
                        ResortReport.getInstance().refreshIfStale(false);

                        JsonArray urls = (JsonArray) this.conditions.get("urls");
                        this.hasErrors = false;
                        this.loading = true;
                        // The count covers the forecast plus each conditions URL and is set before
                        // any load starts, so a callback arriving during this loop decrements from
                        // the full total and cannot reach zero early.
                        this.pendingRequests = urls.items.size() + 1;
                        httpCache.load(this, this.forecastUrl, null, freq);
                        for (Object o : urls.items)
                        {
                            Dictionary next = (Dictionary) o;
                            httpCache.load(this, next.getString("url"), (Dictionary) next.get("headers"), freq);
                        }
                    }
                    else
                    {
                        // Without a network the fields stay cleared and loading stays false until
                        // a later refresh.
                        ResortApplication.showNoInternetAlert("Current conditions not available");
                    }
                }
            }

            retval = this.loading;
        }
        return retval;
    }

    /**
     * Reads the season's conditions resource, builds fields and values from its data layout, picks
     * the forecast URL and runs a forced refresh.
     */
    public final void loadConditions()
    {
        // Resets lastUpdated to the epoch so the refresh below is never blocked by the age check.
        this.lastUpdated = new Date(0);

        Object cnds = DataUtils.loadResource(null, ResortApplication.dataStore.summerSeason ? "Conditions_summer" : "Conditions");
        this.conditions = (Dictionary) cnds;
        if (this.conditions != null)
        {
            useSiUnits = this.conditions.getBoolean("SIUnits");

            CellSize defaultRefresh = (CellSize) this.conditions.get("defaultRefresh");
            // defaultRefresh is in seconds, so 600 becomes 600,000 ms.
            refreshInterval = defaultRefresh != null ? (long) (defaultRefresh.value * 1000L) : 1800000L;

            // See if the leaderboard is supported for this resort
            for (Object o : this.conditions.getArray("urls").items)
            {
                Dictionary urlDictionary = (Dictionary) o;
                String url = urlDictionary.getString("url");
                if (url.contains("rt-leaderboards"))
                {
                    // The first "rt-leaderboards" entry is rewritten in place to the mountain
                    // report URL. onData can then recognise its response by comparing it
                    // with leaderboardUrl.
                    this.leaderboardUrl = String.format(this.mountainReportUrlFormat,
                        ResortApplication.dataStore.getContactsId(),
                        ConditionsData.useSiUnits ? "metric" : "imperial");
                    urlDictionary.set(this.leaderboardUrl, "url");
                    break;
                }
            }

            this.data = (Dictionary) this.conditions.get("data");
            if (this.data != null)
            {
                this.forecastDate = (Dictionary) this.data.get("forecastDate");
                this.conditionsDate = (Dictionary) this.data.get("conditionsDate");
                this.snowDate = (Dictionary) this.data.get("snowDate");
                Dictionary forecasts = this.data.getDictionary("forecasts");
                // numberOfDays limits theme 7's forecast days and is passed to the fallback
                // forecast URL.
                this.numberOfDays = forecasts.getInt("numberOfDays");
                this.forecasts = new JsonArray(this.numberOfDays);

                this.liftsAndTrails = (Dictionary) this.data.get("liftsAndTrails");

                JsonArray fields = new JsonArray(50);
                Dictionary values = new Dictionary();

                // Order matters: setValue writes only the first field with a given sourceKey, so
                // earlier groups take precedence there.
                addField((Dictionary) this.data.get("conditionsDate"), fields, values);
                addField((Dictionary) this.data.get("snowDate"), fields, values);

                ArrayList<?> list = this.data.getArray("info").items;
                Iterator<?> iterator = list.iterator();

                while (iterator.hasNext())
                {
                    Object o = iterator.next();
                    addField((Dictionary) o, fields, values);
                }

                list = this.data.getArray("areas").items;
                iterator = list.iterator();
                Object o;
                JsonArray snow;

                while (iterator.hasNext())
                {
                    o = iterator.next();
                    snow = (JsonArray) ((Dictionary) o).get("snow");
                    if (snow != null)
                    {
                        for (Object o2 : snow.items)
                            addField((Dictionary) o2, fields, values);
                    }
                    addField((Dictionary) ((Dictionary) o).get("areaName"), fields, values);
                    addField((Dictionary) ((Dictionary) o).get("temperature"), fields, values);
                    addField((Dictionary) ((Dictionary) o).get("wind"), fields, values);
                    addField((Dictionary) ((Dictionary) o).get("precis"), fields, values);
                }

                snow = this.data.getArray("textSets");
                if (snow != null)
                {
                    for (Object set : snow.items)
                    {
                        addField((Dictionary) ((Dictionary) set).get("title"), fields, values);
                        JsonArray items = ((Dictionary) set).getArray("items");
                        for (Object item : items.items)
                        {
                            addField((Dictionary) item, fields, values);
                        }
                    }
                }
                for (Object entry : this.liftsAndTrails.entries.values())
                {
                    Dictionary liftOrTrail = (Dictionary) entry;
                    addField(liftOrTrail, fields, values);
                }
                snow = this.data.getArray("webSets");
                if (snow != null)
                {
                    for (Object o2 : snow.items)
                    {
                        addField((Dictionary) o2, fields, values);
                    }
                }
                Dictionary specialItems = this.data.getDictionary("specialItems");
                if (specialItems != null)
                {
                    for (Object entry : specialItems.entries.values())
                    {
                        Dictionary special = (Dictionary) entry;
                        addField(special, fields, values);
                    }
                }
                // fields and values are assigned only once fully built.
                this.fields = fields;
                this.values = values;

                // Without a configured weather URL, use the NDFD daily forecast for the resort's coordinates
                ResortMap store = ResortApplication.dataStore;
                int days = this.numberOfDays;
                Dictionary resortInfo = store.resortData;
                String weatherUrl;
                // In summer a configured summerWeatherURL replaces weatherURL.
                if (store.summerSeason && resortInfo.get("summerWeatherURL") != null)
                    weatherUrl = resortInfo.getString("summerWeatherURL");
                else
                    weatherUrl = resortInfo.getString("weatherURL");
                this.forecastUrl = weatherUrl == null || weatherUrl.isEmpty()
                    ? "https://graphical.weather.gov/xml/SOAP_server/ndfdSOAPclientByDay.php?whichClient=NDFDgenByDay&lat="
                        + resortInfo.getString("latitude") + "&lon=" + resortInfo.getString("longitude")
                        + "&format=24+hourly&numDays=" + days + "&Submit=Submit"
                    : weatherUrl;
            }
            // Forced, so it ignores the configured refresh interval.
            this.refresh(true);
        }
    }

    /**
     * Writes value into the first field whose sourceKey equals key and stops; a key matching no
     * field changes nothing.
     */
    public final void setValue(Object value, String key)
    {
        for (Object o : fields.items)
        {
            Dictionary dictionary = (Dictionary) o;
            if (dictionary.getString("sourceKey").equals(key))
            {
                dictionary.set(value, "value");
                break;
            }
        }
    }
}
