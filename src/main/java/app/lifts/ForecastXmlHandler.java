/*
 * Turns SAX events from one forecast or conditions feed into values on the shared ConditionsData
 * owner, choosing the parsing rules by ResortApplication.themeId. Whether owner.currentUrl equals
 * owner.forecastUrl decides between two branches: the forecast branch builds Dictionary entries in
 * owner.forecasts, and the conditions branch stores values through setValue or in the date
 * dictionaries. Text capture works as a handshake: startElement turns it on by setting
 * owner.statusText to an empty string, characters appends to it, and endElement reads it and then
 * sets it back to null. The fields currentArea, areaGroup, inTimeLayout and periodIndex carry
 * position from one event to the next. A parse is cut short by throwing SAXException with the
 * message "__DataDone" or "__InvalidData".
 */
package app.lifts;

import java.util.Date;
import java.util.Locale;

import model.Dictionary;
import app.text.TextUtils2;
import app.util.EnumUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//SAX handler for forecast and conditions XML feeds
//element text is collected into statusText while it is not null
public final class ForecastXmlHandler extends DefaultHandler
{
    /**
     * Receives every parsed value; its statusText also serves as the capture buffer that
     * characters appends to.
     */
    public final ConditionsData owner;
    /**
     * Name of the section whose child values are being read: a series label in the default
     * forecast format, an element type in forecast themes 7 and 19, a station id in conditions
     * theme 4, or an area element name in conditions themes 11 and 13.
     */
    public String currentArea = null;
    /**
     * Enclosing group element name for conditions themes 9, 11 and 13; its closing tag clears it
     * and returns early from endElement.
     */
    public String areaGroup = null;
    /**
     * True while inside the part of a forecast feed that is read: the first time-layout in the
     * default format, the conditions element in themes 5, 6 and 13, or a matching area in themes 7
     * and 19.
     */
    public boolean inTimeLayout = false;
    /**
     * Index of the next period to fill in owner.forecasts in the default format, or the index
     * attribute of the current forecast-period in themes 7 and 19.
     */
    public int periodIndex = 0;

    //==========================================================================================================
    public ForecastXmlHandler(ConditionsData data)
    {
        super();
        owner = data;
    }

    //==========================================================================================================
    //accumulate chars data, since parsing can return chars in several blocks
    @Override
    public final void characters(char[] ch, int start, int length)
    {
        // Chunks that arrive while statusText is null are dropped, so whitespace between elements
        // never leaks into a stored value.
        if(owner.statusText != null)
            owner.statusText = owner.statusText.concat(String.valueOf(ch, start, length));
    }

    //==========================================================================================================
    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException
    {
        ConditionsData data = owner;

        // Closing the current group element (base, top, lifts or runs in theme 9, MountainAreas in
        // themes 11 and 13) ends the group; the return skips value handling and also skips the
        // statusText reset at the end.
        if(localName.equals(areaGroup))
        {
            areaGroup = null;
            return;
        }

        // Forecast feed: the raw themeId selects the format here, while the conditions branch
        // below switches on what EnumUtils.typeOf returns for it.
        if(data.currentUrl.equals(data.forecastUrl))
        {
            switch(ResortApplication.themeId)
            {
                // Default format: start-valid-time entries in the first time-layout create one
                // forecast per period, then the series labelled Daily Maximum Temperature, Daily
                // Minimum Temperature and Conditions Icons fill those periods in order. Theme 24
                // also lands here but builds its forecasts in startElement.
                default:
                {
                    if(localName.equals("creation-date"))
                    {
                        // The creation-date text becomes the forecast timestamp under key value.
                        data.forecastDate.put(data.statusText, "value");
                    }
                    else if(localName.equals("time-layout"))
                    {
                        inTimeLayout = false;
                    }
                    else if(inTimeLayout && localName.equals("start-valid-time"))
                    {
                        // Each start-valid-time inside the first time-layout appends a new
                        // forecast, so the number of periods equals the number of these elements;
                        // the time key is set only when the text parses as an ISO date.
                        Date date = IsoDates.parseIsoDate(data.statusText);
                        data.currentForecast = new Dictionary();
                        data.forecasts.add(data.currentForecast);
                        if(date != null) data.currentForecast.put(date, "time");
                    }
                    else if(data.statusText != null &&
                            (data.statusText.equals("Daily Maximum Temperature") ||
                             data.statusText.equals("Daily Minimum Temperature") ||
                             data.statusText.equals("Conditions Icons")))
                    {
                        // A name element whose text is one of the three series labels selects that
                        // series; its values follow as sibling elements.
                        currentArea = data.statusText;
                    }
                    else if(currentArea != null)
                    {
                        // Every closing tag while a series is selected uses up the next period.
                        // With seven periods, the seventh value fills index 6, periodIndex then
                        // reaches 7, which equals the list size, and the series is closed below.
                        Dictionary forecast = (Dictionary)data.forecasts.objectAt(periodIndex++);

                        if(localName.equals("value"))
                        {
                            if(currentArea.equals("Daily Maximum Temperature"))
                            {
                                forecast.put(data.statusText, "max");
                            }
                            else if(currentArea.equals("Daily Minimum Temperature"))
                            {
                                forecast.put(data.statusText, "min");
                            }
                        }
                        else if(localName.equals("icon-link"))
                        {
                            // Icon links under one fixed http path are rewritten to another https
                            // base path before they are stored; other links are stored unchanged.
                            if(data.statusText.startsWith("http://www.nws.noaa.gov/weather/images/fcicons/"))
                            {
                                data.statusText = data.statusText.replace(
                                        "http://www.nws.noaa.gov/weather/images/fcicons/",
                                        "https://www.nws.noaa.gov/images/wtf/");
                            }

                            forecast.put(data.statusText, "iconURL");
                        }

                        // The series ends once every period is filled, so later closing tags do
                        // not index past the list.
                        if(periodIndex == data.forecasts.items.size())
                            currentArea = null;
                    }

                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 5:
                case 6:
                case 13:
                {
                    // Themes 5, 6 and 13: text inside the conditions element is stored by element
                    // name, and each forecast element whose day was accepted in startElement
                    // becomes one entry in owner.forecasts.
                    if(localName.equals("create_time"))
                    {
                        data.forecastDate.put(data.statusText, "value");
                    }
                    else if(localName.equals("conditions"))
                    {
                        inTimeLayout = false;
                    }
                    else if(inTimeLayout)
                    {
                        // Inside conditions, every closing child stores its captured text under
                        // its own element name through setValue.
                        data.setValue(data.statusText, localName);
                    }
                    else if(data.currentForecast != null)
                    {
                        // A forecast is appended only when its closing tag is seen; setting
                        // currentForecast to null makes the child tags of days skipped in
                        // startElement fall through.
                        if(localName.equals("forecast"))
                        {
                            data.forecasts.add(data.currentForecast);
                            data.currentForecast = null;
                        }
                        else if(data.statusText != null)
                        {
                            if(localName.equals("temp_min_c"))
                            {
                                data.currentForecast.put(data.statusText, "min");
                            }
                            else if(localName.equals("temp_max_c"))
                            {
                                data.currentForecast.put(data.statusText, "max");
                            }
                            else if(localName.equals("precis"))
                            {
                                data.currentForecast.put(data.statusText, "summary");
                            }
                            else if(localName.equals("day_name"))
                            {
                                data.currentForecast.put(data.statusText, "dayName");
                            }
                            else if(localName.equals("icon"))
                            {
                                String iconUrl;

                                // Themes 13 and 6 build the icon URL from the captured icon name
                                // plus a .png suffix, each with its own base path; theme 5 stored
                                // its icon URL in startElement, so it captures no icon text.
                                if(ResortApplication.themeId == 13)
                                {
                                    iconUrl = Strings.NameBuilder.build(
                                        "https://www.resort-two.example/Portals/_default/Skins/SkinA/dist/icons/blue/",
                                        data.statusText, ".png");
                                }
                                else
                                {
                                    iconUrl = Strings.NameBuilder.build(
                                        "https://www.resort-three.example/Portals/_default/Skins/SkinB/dist/icons/blue/",
                                        data.statusText, ".png");
                                }

                                data.currentForecast.put(iconUrl, "iconURL");
                            }
                        }
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 7:
                case 19:
                {
                    // Themes 7 and 19: only events inside the area chosen in startElement are
                    // read, and each forecast-period closes into owner.forecasts.
                    if(inTimeLayout)
                    {
                        if(localName.equals("forecast-period"))
                        {
                            // The parse stops once the period whose index is numberOfDays-1 has
                            // been added, so with numberOfDays 7 it stops after the period with
                            // index 6 and the rest of the feed is never read.
                            data.forecasts.add(data.currentForecast);
                            if(periodIndex == data.numberOfDays-1)
                                throw new SAXException("__DataDone");
                        }

                        if(data.statusText != null)
                        {
                            if(localName.equals("element") && currentArea != null)
                            {
                                if(currentArea.startsWith("forecast_icon_code"))
                                {
                                    int iconIndex = 0;

                                    try
                                    {
                                        iconIndex = Integer.parseInt(data.statusText);
                                    }
                                    catch(Exception e) {}

                                    // Icon codes start at 1 and the suffix table starts at 0, so
                                    // code 3 selects iconSuffixes[2].
                                    iconIndex = iconIndex-1;
                                    // A code that failed to parse stays 0 and becomes -1, so no
                                    // icon is set for that day.
                                    if(iconIndex >= 0)
                                        data.dayIcons[periodIndex] = ResortApplication.drawableByName(ConditionsData.iconSuffixes[iconIndex]);
                                }
                                else if(currentArea.startsWith("air_temperature_minimum"))
                                {
                                    data.currentForecast.put(data.statusText, "min");
                                }
                                else if(currentArea.startsWith("air_temperature_maximum"))
                                {
                                    data.currentForecast.put(data.statusText, "max");
                                }
                            }
                            else if(localName.equals("text"))
                            {
                                // A text element reaches this point with captured text only when
                                // startElement started capture for it, which it does for type
                                // precis.
                                data.currentForecast.put(data.statusText, "summary");
                            }
                        }

                        // Cleared after every closing tag inside the area, so the type of one
                        // element cannot apply to the next.
                        currentArea = null;
                    }

                    break;
                }
            }//end switch
        }
        else if(data.statusText == null && localName.equals(currentArea))
        {
            // An area element with children closes after capture has already ended.
            currentArea = null;
        }
        else if(data.statusText != null)
        {
            // Conditions feed: the rules are picked by the value EnumUtils.typeOf returns for the
            // theme id, and only elements whose text was captured reach this point.
            switch(EnumUtils.typeOf(ResortApplication.themeId))
            {
                case 1:
                case 10:
                {
                    // Types 1 and 10 store each captured value under its element name and clear
                    // currentArea.
                    data.setValue(data.statusText, localName);
                    currentArea = null;
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 5:
                case 8:
                case 19:
                case 26:
                {
                    // Types 5, 8, 19 and 26 store every captured value under its element name.
                    data.setValue(data.statusText, localName);
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 7:
                {
                    if(localName.equals("todayWeatherIcon"))
                    {
                        // The icon name is the part between the last slash and the last dot,
                        // lower-cased, with hyphens turned into underscores, so a path ending in
                        // /Partly-Cloudy.png gives partly_cloudy. With no slash, lastIndexOf
                        // returns -1 and the name starts at index 0.
                        int i = data.statusText.lastIndexOf("/") +1;
                        String iconName = data.statusText.substring(i, data.statusText.lastIndexOf("."));

                        data.setValue(iconName.toLowerCase(Locale.ROOT).replace("-", "_"), localName);
                    }
                    else
                    {
                        data.setValue(data.statusText, localName);
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 9:
                {
                    // Theme 9: lastupdated sets the conditions timestamp. Other values are keyed
                    // by element name, and inside a group the group name is joined in front with
                    // an underscore by TextUtils2.joinInto, matching the key startElement passed
                    // to clearStatus.
                    if(localName.equals("lastupdated"))
                    {
                        data.conditionsDate.put(data.statusText, "value");
                    }
                    else
                    {
                        String localKey;

                        if(areaGroup != null)
                        {
                            StringBuilder builder = new StringBuilder();
                            localKey = TextUtils2.joinInto(builder, areaGroup, "_", localName);
                        }
                        else
                        {
                            localKey = localName;
                        }

                        data.setValue(data.statusText, localKey);
                    }

                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 11:
                case 13:
                {
                    // Themes 11 and 13: closing the area element ends the area, and FeedSavedTime
                    // is the conditions timestamp. Other values inside an area are keyed as
                    // area_name, so a child Depth of Base is stored as Base_Depth.
                    if(localName.equals(currentArea))
                    {
                        currentArea = null;
                    }
                    else if(localName.equals("FeedSavedTime"))
                    {
                        data.conditionsDate.put(data.statusText, "value");
                    }
                    else
                    {
                        String text = data.statusText;

                        if(currentArea != null)
                        {
                            data.setValue(text, currentArea+"_"+localName);
                        }
                        else data.setValue(data.statusText, localName);
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 4:
                {
                    // Theme 4 reads two feeds. The snowreport12.xml document is stored by element
                    // name with newlines removed, while the other feed is a list of stations whose
                    // readings are keyed per station.
                    if(data.currentUrl.contains("snowreport12.xml"))
                    {
                        //strip line breaks
                        data.setValue(data.statusText.replace("\n", ""), localName);
                    }
                    else if(localName.equals("StationID"))
                    {
                        // The station id becomes currentArea and is added to the keys of the
                        // readings that follow it.
                        currentArea = data.statusText;
                    }
                    else if(currentArea != null)
                    {
                        if(localName.equals("ReadingDate"))
                        {
                            // Only the first station's reading date is kept as the conditions
                            // timestamp.
                            if(!data.conditionsDate.map.containsKey("value"))
                                data.conditionsDate.put(data.statusText, "value");
                        }
                        else
                        {
                            // Each key is the element name joined to the station id with an
                            // underscore by TextUtils2.join.
                            String key = TextUtils2.join(localName, "_", currentArea);
                            data.setValue(data.statusText, key);
                        }
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 14:
                {
                    // Theme 14 stores values by element name in summer; otherwise only the updated
                    // text is used here, and the location attributes were applied in startElement.
                    if(ResortApplication.dataStore.summerSeason)
                    {
                        data.setValue(data.statusText, localName);
                    }
                    else
                    {
                        if(localName.equals("updated"))
                            data.conditionsDate.put(data.statusText, "value");
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 15:
                {
                    // Theme 15 puts its updated time in snowDate rather than conditionsDate.
                    if(localName.equals("updated"))
                    {
                        data.snowDate.put(data.statusText, "value");
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 20:
                {
                    // Theme 20 keeps only the updated time and the comment text from the elements
                    // it captured.
                    if(localName.equals("updated"))
                        data.conditionsDate.put(data.statusText, "value");
                    else if(localName.equals("comment"))
                        data.setValue(data.statusText, localName);
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 23:
                case 24:
                {
                    if(localName.equals("updated"))
                        data.conditionsDate.put(data.statusText, "value");
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
            }
        }

        // Every closing tag ends capture, so the next value begins only when a startElement sets
        // statusText again.
        data.statusText = null;
    }

    //==========================================================================================================
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
    {
        ConditionsData data = owner;

        // Forecast feed, tested the same way as in endElement, so both callbacks apply the same
        // format to a document.
        if(data.currentUrl.equals(data.forecastUrl))
        {
            switch(ResortApplication.themeId)
            {
                default:
                {
                    // Theme 24 falls into the default case but reads everything from event
                    // attributes: each event becomes one forecast with a time, summary, min, max
                    // and a .gif icon URL built from the symbol attribute. The first event's
                    // datetime string also becomes the forecast timestamp. A date that fails to
                    // parse is printed, and the forecast is still added without a time.
                    if(ResortApplication.themeId == 24)
                    {
                        if(localName.equals("event"))
                        {
                            data.currentForecast = new Dictionary();

                            try
                            {
                                data.dateFormat.applyPattern(data.conditions.getString("forecastDateFormat"));
                                Date date = data.dateFormat.parse(attrs.getValue("datetime"));

                                if(date != null)
                                {
                                    data.currentForecast.put(date, "time");

                                    if(data.forecasts.items.size() == 0)
                                        data.forecastDate.put(attrs.getValue("datetime"), "value");
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                            data.currentForecast.put(attrs.getValue("phrase"), "summary");
                            data.currentForecast.put(attrs.getValue("temperature_min"), "min");
                            data.currentForecast.put(attrs.getValue("temperature_max"), "max");

                            String iconUrl = Strings.NameBuilder.build(
                                    "https://www.resort-one.example/downloads/weather/",
                                    attrs.getValue("symbol"), ".gif");
                            data.currentForecast.put(iconUrl, "iconURL");
                            data.forecasts.add(data.currentForecast);
                        }
                    }
                    else if(localName.equals("time-layout") && data.forecasts.items.size() == 0)
                    {
                        inTimeLayout = true;
                    }
                    else if(inTimeLayout && localName.equals("start-valid-time"))
                    {
                        data.statusText = "";
                    }
                    else if(localName.equals("temperature") ||
                            localName.equals("weather") ||
                            localName.equals("conditions-icon"))
                    {
                        // Each series block restarts at period 0 with no series selected until its
                        // name element is read.
                        periodIndex = 0;
                        currentArea = null;
                    }
                    else if(localName.equals("creation-date") ||
                            localName.equals("name") ||
                            localName.equals("value") ||
                            localName.equals("icon-link"))
                    {
                        data.statusText = "";
                    }
                    else if(localName.equals("weather-conditions"))
                    {
                        // weather-conditions carries its summary as an attribute, so periods are
                        // filled here in document order, starting at 0 after the weather element
                        // reset periodIndex.
                        Dictionary forecast = data.forecasts.dictionaryAt(periodIndex++);

                        forecast.put(attrs.getValue("weather-summary"), "summary");
                    }
                    else if(localName.equals("error"))
                    {
                        // An error element stops the parse with the __InvalidData marker.
                        throw new SAXException("__InvalidData");
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 5:
                case 6:
                case 13:
                {
                    if(localName.equals("create_time"))
                    {
                        data.statusText = "";
                    }
                    else if(localName.equals("conditions"))
                    {
                        inTimeLayout = true;
                    }
                    else if(inTimeLayout)
                    {
                        // Children of conditions pass their names to ConditionsData.clearStatus,
                        // and endElement later stores their text with setValue.
                        ConditionsData.clearStatus(data, localName);
                    }
                    else if(localName.equals("forecast") && Integer.parseInt(attrs.getValue("day")) < data.numberOfDays)
                    {
                        // A forecast starts only when the day attribute is below numberOfDays, so
                        // with numberOfDays 5 the days 0 to 4 are read and later days leave
                        // currentForecast null.
                        data.currentForecast = new Dictionary();
                    }
                    else if(data.currentForecast != null)
                    {
                        if(localName.equals("temp_min_c") ||
                           localName.equals("temp_max_c") ||
                           localName.equals("precis") ||
                           localName.equals("day_name"))
                        {
                            data.statusText = "";
                        }
                        else if(localName.equals("icon"))
                        {
                            // Theme 5 builds its icon URL from the filename attribute with .gif
                            // replaced by .png; themes 6 and 13 capture the icon text for
                            // endElement instead.
                            if(ResortApplication.themeId == 5)
                            {
                                String iconUrl;
                                //convert gif to png
                                String gifName = attrs.getValue("filename");
                                iconUrl = Strings.NameBuilder.concat(
                                        "https://www.resort-four.example/images/weather/weather_icons/",
                                        gifName.replace(".gif", ".png"));
                                data.currentForecast.put(iconUrl, "iconURL");
                            }
                            else data.statusText = "";
                        }
                    }
                    break;
                }
                //--------------------------------------------------------------------------------------------------------
                case 7:
                case 19:
                {
                    if(localName.equals("area"))
                    {
                        // Only the area whose aac attribute equals the configured forecastArea
                        // turns reading on.
                        if(attrs.getValue("aac").equals(data.conditions.getString("forecastArea")))
                        {
                            inTimeLayout = true;
                        }
                    }
                    else if(inTimeLayout)
                    {
                        if(localName.equals("forecast-period"))
                        {
                            Date date = IsoDates.parseIsoDate(attrs.getValue("start-time-local"));
                            int index = 0;

                            try
                            {
                                // A missing or unparseable index falls back to 0.
                                index = Integer.parseInt(attrs.getValue("index"));
                            }
                            catch(Exception e) {}

                            periodIndex = index;
                            data.currentForecast = new Dictionary();
                            if(date != null) data.currentForecast.put(date, "time");
                        }
                        else if(localName.equals("element"))
                        {
                            String type = attrs.getValue("type");

                            if(type.equals("forecast_icon_code") ||
                               type.equals("air_temperature_minimum") ||
                               type.equals("air_temperature_maximum"))
                            {
                                currentArea = type;
                            }
                        }
                        else if(localName.equals("text"))
                        {
                            String type = attrs.getValue("type");

                            // forecast-period and every element tag fall through to start capture
                            // below, text tags do so only with type precis, and every other tag
                            // breaks out first.
                            if(type.equals("precis")); else break;
                        }
                        else break;

                        data.statusText = "";
                    }
                    break;
                }
            }//end switch
        }
        else switch(EnumUtils.typeOf(ResortApplication.themeId))
        {
            case 1:
            case 10:
            {
                // Types 1 and 10 always capture iso_timestamp and pass every other name to
                // ConditionsData.clearStatus.
                if(localName.equals("iso_timestamp"))
                {
                    data.statusText = "";
                }
                else ConditionsData.clearStatus(data, localName);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 4:
            {
                // Theme 4's station feed captures only the four fields endElement reads; the
                // snowreport12.xml document goes through ConditionsData.clearStatus.
                if(data.currentUrl.contains("snowreport12.xml"))
                {
                    ConditionsData.clearStatus(data, localName);
                }
                else if(localName.equals("StationID") || localName.equals("Temperature") ||
                   localName.equals("WindSpeed") || localName.equals("ReadingDate"))
                {
                    data.statusText = "";
                }
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 5:
            case 26:
            {
                ConditionsData.clearStatus(data, localName);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 7:
            {
                if(localName.equals("item"))
                {
                    // The item element carries the conditions timestamp in its lastupdated
                    // attribute.
                    data.conditionsDate.put(attrs.getValue("lastupdated"), "value");
                }
                else if(localName.equals("todayWeatherIcon"))
                {
                    data.statusText = "";
                }
                else ConditionsData.clearStatus(data, localName);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 8:
            {
                // Theme 8 reads its snow and weather figures from attributes of location, storing
                // each under the attribute's own name.
                if(localName.equals("location"))
                {
                    data.setValue(attrs.getValue("snow24Hours"), "snow24Hours");
                    data.setValue(attrs.getValue("snow48Hours"), "snow48Hours");
                    data.setValue(attrs.getValue("snow7Days"), "snow7Days");
                    data.setValue(attrs.getValue("base"), "base");
                    data.setValue(attrs.getValue("snowSeasonTotal"), "snowSeasonTotal");
                    data.setValue(attrs.getValue("temperature"), "temperature");
                    data.setValue(attrs.getValue("windSpeed"), "windSpeed");
                }
                else if(localName.equals("report"))
                {
                    data.conditionsDate.put(attrs.getValue("updated"), "value");
                }
                else if(localName.equals("comment"))
                {
                    data.statusText = "";
                }
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 9:
            {
                // These four names open a group that prefixes the keys of the elements inside it
                // until endElement sees the group close.
                if(localName.equals("base") || localName.equals("top") ||
                   localName.equals("lifts") || localName.equals("runs"))
                {
                    areaGroup = localName;
                }
                else
                {
                    String localKey;

                    if(areaGroup != null)
                    {
                        StringBuilder builder = new StringBuilder();
                        localKey = TextUtils2.joinInto(builder, areaGroup, "_", localName);
                    }
                    else localKey = localName;

                    ConditionsData.clearStatus(data, localKey);
                }

                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 11:
            case 13:
            {
                // Inside MountainAreas nothing is captured. Outside it, every element captures
                // text, and the six area names also become currentArea.
                if(localName.equals("MountainAreas"))
                {
                    areaGroup = localName;
                }
                else if(areaGroup == null)
                {
                    if(localName.equals("BaseArea") || localName.equals("MidMountainArea") || localName.equals("SummitArea") ||
                       localName.equals("Base") || localName.equals("MidMountain") || localName.equals("Summit"))
                        currentArea = localName;

                    data.statusText = "";
                }

                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 14:
            {
                if(ResortApplication.dataStore.summerSeason)
                {
                    ConditionsData.clearStatus(data, localName);
                }
                else
                {
                    if(localName.equals("updated"))
                        data.statusText = "";
                    else if(localName.equals("location"))
                        ConditionsData.applyAttributes(data, attrs, null);
                }
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 15:
            {
                if(localName.equals("updated"))
                    data.statusText = "";
                else if(localName.equals("location"))
                    ConditionsData.applyAttributes(data, attrs, null);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 19:
            {
                if(localName.equals("report"))
                {
                    // Theme 19 puts its report timestamp in snowDate.
                    data.snowDate.put(attrs.getValue("updated"), "value");
                }
                else if(localName.equals("location"))
                {
                    ConditionsData.applyAttributes(data, attrs, null);
                }
                else ConditionsData.clearStatus(data, localName);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 20:
            {
                if(localName.equals("updated") || localName.equals("comment"))
                    data.statusText = "";
                else if(localName.equals("location"))
                    ConditionsData.applyAttributes(data, attrs, null);
                else ConditionsData.clearStatus(data, localName);
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 23:
            {
                if(localName.equals("location"))
                {
                    // Theme 23 passes an underscore plus the location's name attribute to
                    // applyAttributes, while themes 14, 15, 19, 20 and 24 pass null.
                    ConditionsData.applyAttributes(data, attrs, "_"+attrs.getValue("name"));
                }
                else if(localName.equals("updated"))
                {
                    data.statusText = "";
                }
                break;
            }
            //--------------------------------------------------------------------------------------------------------
            case 24:
            {
                if(localName.equals("location"))
                {
                    ConditionsData.applyAttributes(data, attrs, null);
                }
                else if(localName.equals("updated"))
                {
                    data.statusText = "";
                }
                break;
            }
            //-----------------------------------------------------------------------------
        }
    }
}
