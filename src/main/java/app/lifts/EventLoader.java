/*
 * Loads resort events from a configured list of feed URLs and groups them by month for display.
 * init picks the season's config and starts refresh, which resets the collected events and calls
 * fetchUrl(0). Each feed answer arrives in onData or onFailure, which build currentEvent
 * dictionaries through putDate and addEvent and then ask fetchUrl for the next index. After the
 * last URL, fetchUrl files the kept events into eventGroups and todayEvents, picks a featured
 * event and broadcasts eventsUpdated. The loading flag stops a second pass from starting while one
 * runs.
 */
package app.lifts;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.callbacks.FeedListener;
import app.receivers.MultiActionReceiver;
import app.util.EnumUtils;
import com.welriria.apis.IndexPath;
import com.welriria.app.R;
import model.DateFormats;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;

public final class EventLoader implements FeedListener
{
//Constants
public static final String eventsUpdated = ResortApplication.resourcePackage + ".eventsUpdated";
public static final String eventImageLoaded = ResortApplication.resourcePackage + ".eventImageLoaded";
//Static variables
public static EventLoader instance = null;
//Instance variables
public final SimpleDateFormat dayFormat = new SimpleDateFormat("d");
public final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM d");
/**
 * Events that run today; the same array is cleared and refilled on each pass rather than replaced.
 */
public final JsonArray todayEvents = new JsonArray(3);
public Dictionary eventsJson;
/**
 * Time of the last pass with no failed feed; init sets it to the epoch so the first refresh always
 * passes the age check.
 */
public Date lastUpdated;
/**
 * loading is true from the start of a pass until fetchUrl runs past the last URL; incomplete is
 * set when any feed fails, returns null or cannot be parsed.
 */
public boolean loading,incomplete;
/**
 * Index of the feed in flight; onData and onFailure pre-increment it to move on.
 */
public int urlIndex;
/**
 * Maximum cache age handed to the HTTP cache; 0 on a forced refresh.
 */
public long maxAge;
/**
 * Built from the config's "dateFormat"; parses feed dates and also formats today's date for
 * matching "recurringDates".
 */
public SimpleDateFormat dateParser;
/**
 * The event being assembled; putDate writes into it, so it must be set before putDate is called.
 */
public Dictionary currentEvent;
/**
 * The first event, in sorted order, that has an "eventFeatured" entry and survives the date
 * filter.
 */
public Dictionary featuredEvent;
public JsonArray eventGroups;
public JsonArray events;

//Constructor
public EventLoader()
    {
    // Listens on the app's event bus for foreground, season-switch and network-on actions.
    MultiActionReceiver receiver = new MultiActionReceiver(this,12);
    IntentFilter filter = new IntentFilter(".appToForeground");
    filter.addAction(".switchSeason");
    filter.addAction(".networkOn");
    ResortApplication.eventBus.registerReceiver(receiver,filter);
    // init loads the config and, when one exists, starts a forced fetch straight away.
    init();
    }

//Public static methods
public static Bitmap loadImage(String url,int width,IndexPath callback)
    {
    // A cached file is returned directly; otherwise a fetch is started that saves under the same
    // file name, and the logo is returned as a placeholder meanwhile. A null url goes straight to
    // the logo.
    if(url!=null)
        {
        String savedName = DataUtils.toFileName(url);
        File imageFile = new File(ResortApplication.appContext.getCacheDir(), savedName);
        if(imageFile.exists())
            return BitmapFactory.decodeFile(imageFile.getPath());
        ResponseCache.fetchUrl(url,new ResponseHandler(savedName,width,callback,2));
        }
    // Decoding the logo can run out of memory; then null is returned.
    try
        {
        return BitmapFactory.decodeResource(ResortApplication.resources, R.drawable.logo_icon);
        }
    catch(OutOfMemoryError err)
        {
        }
    return null;
    }

public static EventLoader getInstance()
    {
    // Created on first use, which also runs init.
    if(instance==null)
        instance = new EventLoader();
    return instance;
    }

//Helper methods
public void addEvent(Dictionary eventItem)
    {
    // Keeps an event only if it has a start date and either no end or an end less than
    // sessionTimeout milliseconds ago; an event that ended 10 minutes ago is kept when
    // sessionTimeout exceeds 10 minutes.
    DateFormats start = (DateFormats)eventItem.get("eventStart");
    DateFormats end = (DateFormats)eventItem.get("eventEnd");
    long current = System.currentTimeMillis();
    if(start!=null && (end==null || end.date.getTime()+ResortApplication.sessionTimeout>=current))
        events.add(eventItem);
    // Cleared after each add. onData always creates a new currentEvent before calling putDate
    // again.
    currentEvent = null;
    }

public void init()
    {
    lastUpdated = new Date(0);
    Dictionary eventsConfig = null;
    // The summer config is tried first in summer, with "Events" as the fallback when it is absent.
    if(ResortApplication.dataStore.summerSeason)
        eventsConfig = (Dictionary)DataUtils.loadConfig(null,"Events_summer");
    if(eventsConfig==null)
        eventsConfig = (Dictionary)DataUtils.loadConfig(null,"Events");
    eventsJson = eventsConfig;
    // With no config, eventsJson stays null and refresh returns false without fetching.
    if(eventsConfig!=null)
        {
        eventGroups = (JsonArray)eventsConfig.get("eventGroups");
        eventsConfig.getBoolean("eventTypeICS");
        dateParser = new SimpleDateFormat(eventsConfig.getString("dateFormat"));
        refresh(true);
        }
    }

public void putDate(String key,String dateString)
    {
    // Null strings, unparseable dates and dates at or before the epoch are skipped, leaving the
    // key absent, which addEvent treats as missing.
    if(dateString==null)
        return;
    try
        {
        Date date = dateParser.parse(dateString);
        if(date.getTime()>0)
            currentEvent.put(key,new DateFormats(date));
        }
    catch(ParseException ex)
        {
        }
    }

/**
 * Feeds are fetched strictly in sequence: onData and onFailure both call this with the next
 * index. Once the index passes the last URL, the collected events are grouped and published.
 */
public void fetchUrl(int index)
    {
    JsonArray eventUrls = (JsonArray)eventsJson.get("urls");
    // Each "urls" entry is a dictionary with a "url" key; this loader is passed to the cache as
    // the listener for the answer.
    if(index<eventUrls.items.size())
        {
        String url = ((Dictionary)eventUrls.get(index)).getString("url");
        ResortApplication.httpCache.load(this,url,null,maxAge);
        }
    else
        {
        loading = false;
        // lastUpdated only advances on a full pass, so after a partial pass the next refresh is
        // not held back by the interval.
        if(incomplete)
            ResortApplication.showToast(Toast.LENGTH_SHORT,"Event information may be incomplete");
        else
            lastUpdated = new Date();
        Date today = new Date();
        String todayString = dateParser.format(today);
        // Groups are rebuilt from scratch each pass, in the same array that came from the config.
        eventGroups.clear();
        JsonArray todayList = this.todayEvents;
        todayList.clear();
        ArrayList<Object> todayListItems = todayList.items;
        // Sorting by start first keeps each section in start-date order and makes the featured
        // event the first eligible one in that order.
        events.sort(true,"eventStart");

        featuredEvent = null;
        for(Object obj:events.items)
            {
            Dictionary eventItem = (Dictionary)obj;
            Date start = ((DateFormats)eventItem.get("eventStart")).date;
            DateFormats endDate = ((DateFormats)eventItem.get("eventEnd"));
            Date end;
            if(endDate!=null)
                end = endDate.date;
            else end = null;

            // Multiday means started at or before now and ends after now; ongoing also covers an
            // event that starts later today, such as 9 pm when it is now 10 am.
            boolean multiday = end!=null && end.after(today) && !start.after(today);
            boolean ongoing = multiday || DataUtils.isSameDay(null,start);
            // Kept if ongoing or still to come, and, when "limitToSeason" is set, only if it
            // starts before the current season's secondary date.
            if((ongoing || start.after(today)) &&
                (!eventsJson.getBoolean("limitToSeason") || start.before((Date)ResortApplication.dataStore.currentSeason.secondary)))
                {
                Calendar cal = DataUtils.calendar;
                SimpleDateFormat monthFormat = DataUtils.monthFormat;
                // The shared month format is created lazily; "LLLL" gives the standalone full
                // month name.
                if(monthFormat==null)
                    monthFormat = DataUtils.monthFormat = new SimpleDateFormat("LLLL");
                ArrayList<String> monthNames = new ArrayList<>(12);

                cal.setTime(start);
                int startMonth = cal.get(Calendar.MONTH);
                int endMonth;
                if(end!=null)
                    {
                    cal.setTime(end);
                    endMonth = cal.get(Calendar.MONTH);
                    }
                else endMonth = startMonth;
                //Event runs into the next year
                if(endMonth<startMonth)
                    endMonth+=12;
                // Day 1 keeps the month steps from overflowing, as Jan 31 to Feb would. For
                // November (10) to February (1), endMonth becomes 13 and the lenient Calendar
                // rolls months 12 and 13 into January and February, giving November, December,
                // January, February.
                cal.setTime(start);
                cal.set(Calendar.DAY_OF_MONTH,1);
                for(int ind=startMonth;ind<=endMonth;ind++)
                    {
                    cal.set(Calendar.MONTH,ind);
                    monthNames.add(monthFormat.format(cal.getTime()));
                    }
                JsonNode url = eventItem.get("eventLink");
                JsonNode detail = eventItem.get("eventDetail");
                if(ongoing)
                    {
                    // A missing or empty "recurringDates" counts every ongoing day; otherwise the
                    // string must contain today in dateParser format. Such events also get a
                    // "Today" section, placed first in their name list.
                    String dates = eventItem.getString("recurringDates");
                    if(dates==null || dates.isEmpty() || dates.contains(todayString))
                        {
                        todayList.add(eventItem);
                        monthNames.add(0,"Today");
                        }
                    }
                // Each name joins the section with that title or creates one, so sections appear
                // in the order their first event was seen.
                for(String groupMonth:monthNames)
                    {
                    ArrayList<Object> groupItems = eventGroups.items;
                    boolean addMonth = true;
                    for(Object obj2:groupItems)
                        {
                        Dictionary group = (Dictionary)obj2;
                        if(groupMonth.equals(group.getString("sectionTitle")))
                            {
                            addMonth = false;
                            JsonArray groupEvents = (JsonArray)group.get("events");
                            groupEvents.add(eventItem);
                            break;
                            }
                        }
                    if(addMonth)
                        {
                        Dictionary sectionObj = new Dictionary();
                        JsonArray groupEvents = new JsonArray(20);
                        groupEvents.add(eventItem);
                        sectionObj.putString(groupMonth,"sectionTitle");
                        sectionObj.put("events",groupEvents);
                        eventGroups.add(sectionObj);
                        }
                    }
                // Gives for example "Fri, Jan 5", or "Fri, Jan 5 to Sun, Jan 7" when the end falls
                // on another day.
                String dateStr = displayFormat.format(start);
                if(end!=null && !DataUtils.isSameDay(start,end))
                    {dateStr+=" to "+displayFormat.format(end);}
                eventItem.putString(dateStr,"eventDisplayDate");
                // Empty link and detail strings are dropped so readers find them absent rather
                // than blank.
                if(url!=null)
                    if(url.toString().isEmpty())
                        eventItem.remove("eventLink");
                if(detail!=null)
                    if(detail.toString().isEmpty())
                        eventItem.remove("eventDetail");
                // The raw dates are removed once used; each pass builds fresh event dictionaries,
                // so they are not needed again.
                eventItem.remove("eventStart");
                eventItem.remove("eventEnd");
                if(featuredEvent==null && eventItem.get("eventFeatured")!=null)
                    {
                    featuredEvent = eventItem;
                    }
                }
            }
        int count = todayListItems.size();
        if(count>0)
            {
            Dictionary todayGroup = (Dictionary)eventGroups.get(1);
            JsonArray groupEvents = (JsonArray)todayGroup.get("events");
            if (groupEvents.items.size()==0)
                eventGroups.addItem(todayGroup);
            }
        // When configured, a digest section with the digest title and one item showing the summary
        // is put at index 0, ahead of every other section.
        Dictionary eventDigest = (Dictionary)eventsJson.get("eventDigest");
        if(eventDigest!=null)
            {
            JsonArray digestEvents = new JsonArray(1);
            Dictionary digestGroup = new Dictionary();
            digestGroup.put("events",digestEvents);
            digestGroup.put("sectionTitle",eventDigest.get("title"));
            Dictionary digestEvent = new Dictionary();
            digestEvent.put("eventDisplayDate",eventDigest.get("summary"));
            digestEvents.add(digestEvent);
            eventGroups.items.add(0,digestGroup);
            }
        // Sent only after all sections are final.
        ResortApplication.broadcastIntent(eventsUpdated);
        }
    }

//Public methods
public boolean refresh(boolean forceUpdate)
    {
    // Returns whether a pass is running after the call; always false without a config.
    if(eventsJson!=null)
        {
        if(lastUpdated!=null)
            {
            maxAge = forceUpdate?0:AppPrefs.getRefreshInterval("pref_refreshEvents");
            // A running pass is never restarted, and an unforced pass starts only once the refresh
            // interval has elapsed.
            if(!loading && (System.currentTimeMillis()-lastUpdated.getTime())>maxAge)
                {
                if(ResortApplication.isNetworkAvailable())
                    {
                    // A fresh array keeps items from the previous pass out of this one.
                    events = new JsonArray(100);
                    incomplete = false;
                    urlIndex = 0;
                    loading = true;
                    fetchUrl(0);
                    }
                else ResortApplication.showNoInternetAlert("Event information not available");
                }
            }
        return loading;
        }
    return false;
    }

//FeedListener implementation
@Override
public void onData(String data,String type)
    {
    // Null data marks the pass incomplete and moves on to the next feed.
    if(data!=null)
        {
        if(DataUtils.isJson(data))
            {
            JsonNode json = DataUtils.parseJson(data);
            // The theme chooses the JSON layout: a dictionary of "events" whose first image id is
            // looked up in "images"; a dictionary of per-site groups filtered by resortID; or a
            // plain array of events.
            if(EnumUtils.matches(ResortApplication.themeId,28))
                {
                Dictionary eventGroup = (Dictionary)json;
                JsonArray urls = (JsonArray)eventGroup.get("images");
                JsonArray rootEvents = (JsonArray)eventGroup.get("events");
                for(Object obj:rootEvents.items)
                    {
                    Dictionary eventDict = (Dictionary)obj;
                    currentEvent = new Dictionary();
                    currentEvent.putString(eventDict.getString("title"),"eventTitle");
                    currentEvent.putString(eventDict.getString("url"),"eventLink");
                    currentEvent.putString(eventDict.getString("description"),"eventDescription");
                    JsonArray eventUrls = (JsonArray)eventDict.get("image");
                    // Only the first image id is used; an event with an empty "image" list gets no
                    // image URL.
                    if(eventUrls.items.size()>0)
                        {
                        int eventUrl = ((JsonNumber)eventUrls.get(0)).intValue();
                        for(Object obj2:urls.items)
                            {
                            Dictionary url = (Dictionary)obj2;
                            if(url.getInt("id")==eventUrl)
                                {
                                // The image path is joined to a fixed site address.
                                currentEvent.putString("https://www.resort.example"+url.getString("url"),"eventImageURL");
                                break;
                                }
                            }
                        }
                    putDate("eventStart",eventDict.getString("start"));
                    putDate("eventEnd",eventDict.getString("end"));
                    addEvent(currentEvent);
                    }
                }
            else if(!EnumUtils.matches(ResortApplication.themeId,7))
                {
                JsonArray rootEvents = (JsonArray)((Dictionary)json).get("events");
                for(Object obj:rootEvents.items)
                    {
                    Dictionary eventGroup = (Dictionary)obj;
                    // Only the group whose "Site" equals the configured resortID is read, then the
                    // loop stops.
                    if(eventGroup.getString("Site").equals(eventsJson.getString("resortID")))
                        {
                        JsonArray groupEvents = (JsonArray)eventGroup.get("Events");
                        for(Object obj2:groupEvents.items)
                            {
                            Dictionary eventDict = (Dictionary)obj2;
                            currentEvent = new Dictionary();
                            putDate("eventStart",eventDict.getString("StartDate"));
                            putDate("eventEnd",eventDict.getString("EndDate"));
                            currentEvent.put("eventTitle",eventDict.get("Title"));
                            currentEvent.put("eventLink",eventDict.get("Link"));
                            currentEvent.put("eventDescription",eventDict.get("Description"));
                            // The image path is joined to the resort's "urlBase".
                            currentEvent.putString(ResortApplication.dataStore.resortData.getString("urlBase")+
                                eventDict.get("ImageLink"),"eventImageURL");
                            addEvent(currentEvent);
                            }
                        break;
                        }
                    }
                }
            else
                {
                JsonArray rootEvents = (JsonArray)json;
                for(Object obj:rootEvents.items)
                    {
                    Dictionary eventDict = (Dictionary)obj;
                    currentEvent = new Dictionary();
                    currentEvent.putString(eventDict.getString("title"),"eventTitle");
                    currentEvent.putString(eventDict.getString("url"),"eventLink");
                    currentEvent.putString(eventDict.getString("short_description"),"eventDescription");
                    currentEvent.putString(eventDict.getString("long_description"),"eventDetail");
                    currentEvent.putString(eventDict.getString("featured_image"), "eventImageURL");
                    putDate("eventStart",eventDict.getString("start_date"));
                    putDate("eventEnd",eventDict.getString("end_date"));
                    addEvent(currentEvent);
                    }
                }
            }
        else
            {
            // Non-JSON data is parsed as XML by EventXmlHandler, which gets this loader.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace-aware, so element names also arrive as localName.
            spf.setNamespaceAware(true);
            try
                {
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                //Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities",false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
                EventXmlHandler calendarParser = new EventXmlHandler(this);
                xr.setContentHandler(calendarParser);
                xr.parse(new InputSource(new StringReader(data)));
                }
            catch(Exception ex)
                {
                // A parse error marks the pass incomplete; events added before the error stay.
                ex.printStackTrace();
                incomplete = true;
                }
            }
        }
    else incomplete = true;
    // Moves on whatever the outcome, so one bad feed never stalls the chain.
    fetchUrl(++urlIndex);
    }

@Override
public void onFailure()
    {
    // A failed feed still advances to the next one, so the pass always finishes.
    incomplete = true;
    fetchUrl(++urlIndex);
    }
}
