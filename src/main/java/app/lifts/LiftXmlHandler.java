/*
 * SAX callbacks turn a lift status feed into lift dictionaries on the shared LiftStatus, switching
 * on the theme's ordinal at every start and end tag. Most feeds carry a lift's fields as
 * attributes, so startElement builds the dictionary and appends it to newLifts right away. Themes
 * 8 and 14 add nothing and instead rewrite the status of entries already in liftsData, matched by
 * liftID. Themes 9, 11 and 13 carry fields as element text: startElement opens a lift and sets
 * text to an empty string to begin capture, characters appends to it, and endElement stores the
 * text and appends the lift when its closing tag arrives. Update timestamps use either an
 * attribute or the same text-capture path into updatedAt.
 */
package app.lifts;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.EnumUtils;
import model.CellSize;
import model.Dictionary;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import app.text.TextUtils2;

// Parses the lift report; the feed layout is chosen by the current theme.
// Status codes: 0 closed, 1 open, 2 on hold, 3 delayed, 4 unknown, 5 expected or scheduled, 6 automatic.
public final class LiftXmlHandler extends DefaultHandler {
    /**
     * True while inside the lastUpdateLabel element of a theme 11 or 13 lift; only then are Open
     * and Close captured, so tags with those names elsewhere are ignored.
     */
    public boolean inListSection;
    /**
     * Lift under construction for the element-text themes 9, 11 and 13; it is null outside a lift
     * element, which also keeps the text of lift child tags from being captured.
     */
    public Dictionary lift;
    /**
     * Capture buffer: null means nothing is being captured; startElement sets it to an empty
     * string to begin, and endElement consumes it and sets it back to null.
     */
    public String text;
    /**
     * Theme 18 in winter only: set when the one area with the matching name starts, so that only
     * that area's lifts and timestamp are read.
     */
    public boolean inMatchedArea;
    /**
     * Receives every result: newLifts, updatedAt and feedTag, plus the existing liftsData entries
     * that themes 8 and 14 update in place.
     */
    public final LiftStatus state;
    public LiftXmlHandler(LiftStatus state) {
        this.state = state;
    }

    /**
     * SAX may split one text node over several calls, so chunks are appended rather than assigned;
     * text arriving while the buffer is null is dropped.
     */
    public final void characters(char[] chars, int start, int length) {
        String current = text;
        if(current != null) {
            text += String.valueOf(chars, start, length);
        }
    }

    /**
     * Consumes the captured text for the closing tag and finishes element-text lifts; theme
     * ordinals with no case here, such as 7, 8 and 19, only reset the buffer.
     */
    public final void endElement(String uri, String localName, String qName) {
        // Runs only while a lift is open or text is being captured; otherwise a closing tag leaves
        // every field unchanged.
        if(lift != null || text != null) {
            LiftStatus liftStatus = state;
            switch(EnumUtils.ordinal(ResortApplication.themeId)) {
                // Themes 1 and 10 start capture only on the timestamp element, so captured text at
                // a closing tag is the update time.
                case 1:
                case 10:
                    liftStatus.updatedAt = text;
                    break;
                case 9:
                    // The lift is complete: night hours are merged into openTime, e.g. openTime
                    // "9-4" and night "6-9" become "9-4 (Night: 6-9)"; then the lift is appended
                    // and lift is cleared so no child text is captured until the next lift starts.
                    if(localName.equals("lift")) {
                        String nightOpenTime = lift.getString("nightOpenTime");
                        if(nightOpenTime != null) {
                            lift.put(lift.getString("openTime") + " (Night: " + nightOpenTime + ")", "openTime");
                        }

                        LiftStatus.combineHours(lift);
                        liftStatus.newLifts.add(lift);
                        lift = null;
                    } else if(localName.equals("title")) {
                        lift.put(text, "liftID");
                    } else {
                        int statusCode;
                        if(localName.equals("status")) {
                            // Matching is exact and case-sensitive; any other wording, including a
                            // different case, falls to 4.
                            byte code;
                            if(text.equals("Open")) {
                                code = 1;
                            } else if(text.equals("Closed")) {
                                code = 0;
                            } else if(text.equals("Hold")) {
                                code = 2;
                            } else if(text.equals("Expected")) {
                                code = 5;
                            } else {
                                code = 4;
                            }

                            statusCode = code;
                            TextUtils2.putInt(statusCode, lift, "status");
                        } else if(localName.equals("day_hours")) {
                            lift.put(text, "openTime");
                        } else if(localName.equals("night_hours") && !text.isEmpty()) {
                            lift.put(text, "nightOpenTime");
                        }
                    }
                    break;
                case 11:
                case 13:
                    // Closing Lift completes the record as in theme 9, but with no night-hours
                    // merge.
                    if(localName.equals("Lift")) {
                        LiftStatus.combineHours(lift);
                        liftStatus.newLifts.add(lift);
                        lift = null;
                    } else if(localName.equals(liftStatus.lastUpdateLabel)) {
                        inListSection = false;
                    } else if(localName.equals("LastUpdate")) {
                        liftStatus.updatedAt = text;
                    } else if(localName.equals("Name")) {
                        lift.put(text, "liftID");
                    } else {
                        int statusCode;
                        // Order matters: exact "Open" gives 1, while other text starting with
                        // "Open", e.g. "Open at 10:00", reaches the later startsWith test and
                        // gives 5; any text starting with "Closed" gives 0, and "Hold" and "Wind
                        // Hold" both give 2.
                        if(localName.equals("Status")) {
                            byte code;
                            if(text.equals("Open")) {
                                code = 1;
                            } else if(text.startsWith("Closed")) {
                                code = 0;
                            } else if(text.equals("Hold")) {
                                code = 2;
                            } else if(text.equals("Wind Hold")) {
                                code = 2;
                            } else if(text.equals("Delayed")) {
                                code = 3;
                            } else if(text.equals("Expected")) {
                                code = 5;
                            } else if(text.startsWith("Open")) {
                                code = 5;
                            } else if(text.equals("Scheduled")) {
                                code = 5;
                            } else {
                                code = 4;
                            }

                            statusCode = code;
                            TextUtils2.putInt(statusCode, lift, "status");
                        } else if(localName.equals("Open")) {
                            lift.put(text, "openTime");
                        } else if(localName.equals("Close")) {
                            lift.put(text, "closeTime");
                        } else if(localName.equals("MountainAreaName")) {
                            lift.put(text, "groupKey");
                        }
                    }
                    break;
                // Themes 14, 15, 16, 20, 23 and 24 build their lifts from attributes in
                // startElement, so here they only take the timestamp element's text.
                case 14:
                    if(localName.equals("updated")) {
                        liftStatus.updatedAt = text;
                    }
                    break;
                case 15:
                    if(localName.equals("updated")) {
                        liftStatus.updatedAt = text;
                    }
                    break;
                case 16:
                    if(localName.equals("last_updated")) {
                        liftStatus.updatedAt = text;
                    }
                    break;
                case 18:
                    // The winter layout reads its timestamp as text; the summer layout takes it
                    // from an attribute in startElement.
                    if(!ResortApplication.dataStore.summerSeason) {
                        // Closing the area element clears the flag that its start tag set.
                        if(localName.equals("area") && inMatchedArea) {
                            inMatchedArea = false;
                        } else if(localName.equals("updated")) {
                            liftStatus.updatedAt = text;
                        }
                    }
                    break;
                case 20:
                    if(localName.equals("updated")) {
                        liftStatus.updatedAt = text;
                    }
                    break;
                case 23:
                case 24:
                    if(localName.equals("liftdatetime") || localName.equals("datetime")) {
                        liftStatus.updatedAt = text;
                    }
            }

            // Reset after every handled closing tag, so text between later sibling tags is not
            // appended to the value just stored.
            text = null;
        }

    }

    /**
     * Creates lift records from attributes, updates existing ones, or opens a lift or starts text
     * capture for the element-text themes; theme ordinals with no case do nothing here.
     */
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        LiftStatus liftStatus = state;
        ArrayList dictionaries;
        Dictionary entry;
        Iterator iterator;
        byte code;
        switch(EnumUtils.ordinal(ResortApplication.themeId)) {
            case 1:
            case 10:
                // Theme 10 shares the start logic with theme 1.
                if(localName.equals("timestamp")) {
                    text = "";
                } else if(localName.equals("lift")) {
                    Dictionary newLift = new Dictionary();
                    newLift.put(attributes.getValue("heading"), "liftID");
                    String statusValue = attributes.getValue("status");
                    byte unknownCode = 4;
                    // Values are matched exactly in lower case; an unmatched value other than
                    // automatic stays 4.
                    if(statusValue.equals("open")) {
                        code = 1;
                    } else if(statusValue.equals("closed")) {
                        code = 0;
                    } else if(statusValue.equals("hold")) {
                        code = 2;
                    } else if(statusValue.equals("expected")) {
                        code = 5;
                    } else {
                        code = unknownCode;
                        if(statusValue.equals("automatic")) {
                            code = 6;
                        }
                    }

                    TextUtils2.putInt(code, newLift, "status");
                    liftStatus.newLifts.add(newLift);
                }
                break;
            case 7:
                // The root element's lastupdated attribute gives the update time directly, with no
                // text capture.
                if(localName.equals("lifttrails")) {
                    liftStatus.updatedAt = attributes.getValue("lastupdated");
                } else {
                    Dictionary newLift;
                    // Elements typed lift become full records; the other branch handles any
                    // element that has a liftname attribute.
                    if("lift".equals(attributes.getValue("type"))) {
                        newLift = new Dictionary();
                        String id = attributes.getValue("id");
                        newLift.put(id, "liftID");
                        String statusValue = attributes.getValue("status");
                        byte statusCode;
                        // Three hold wordings all map to 2; unmatched values, including case
                        // variants, map to 4.
                        if(statusValue.equals("Open")) {
                            statusCode = 1;
                        } else if(statusValue.equals("Closed")) {
                            statusCode = 0;
                        } else if(statusValue.equals("Delayed")) {
                            statusCode = 3;
                        } else if(statusValue.equals("Scheduled")) {
                            statusCode = 5;
                        } else if(statusValue.equals("Windhold")) {
                            statusCode = 2;
                        } else if(statusValue.equals("Weather Hold")) {
                            statusCode = 2;
                        } else if(statusValue.equals("Maintenance Hold")) {
                            statusCode = 2;
                        } else {
                            statusCode = 4;
                        }

                        newLift.set("status", new CellSize(statusCode));
                        // specialHours is used only when hoursOfOperation is absent; with neither,
                        // openTime is left unset.
                        String hours = attributes.getValue("hoursOfOperation");
                        if(hours == null) {
                            hours = attributes.getValue("specialHours");
                        }

                        if(hours != null) {
                            newLift.put(hours, "openTime");
                        }

                        LiftStatus.combineHours(newLift);
                        String message = attributes.getValue("message");
                        newLift.put(message, "liftMessage");
                        // The list holds a reference to the dictionary, so the groupKey stored
                        // below still reaches the entry already added.
                        liftStatus.newLifts.add(newLift);
                        // The lift whose id is "11" gets no groupKey; every other lift takes its
                        // location attribute.
                        if(!id.equals("11")) {
                            String location = attributes.getValue("location");
                            newLift.put(location, "groupKey");
                        }
                    } else {
                        // Non-lift elements with a liftname are recorded with that name as
                        // groupKey; open "Yes" gives 1, "No" gives 0, and anything else or a
                        // missing attribute gives 4.
                        String liftName = attributes.getValue("liftname");
                        if(liftName != null) {
                            newLift = new Dictionary();
                            String id = attributes.getValue("id");
                            newLift.put(id, "liftID");
                            String openValue = attributes.getValue("open");
                            String difficulty = attributes.getValue("difficulty");
                            byte unknownCode = 4;
                            byte statusCode;
                            if(openValue != null) {
                                statusCode = unknownCode;
                                if(openValue.equals("Yes")) {
                                    statusCode = 1;
                                } else if(openValue.equals("No")) {
                                    statusCode = 0;
                                }
                            } else {
                                statusCode = unknownCode;
                            }

                            newLift.set("status", new CellSize(statusCode));
                            liftName = attributes.getValue("liftname");
                            newLift.put(liftName, "groupKey");
                            if(difficulty != null) {
                                newLift.put(difficulty, "difficulty");
                            }

                            liftStatus.newLifts.add(newLift);
                            return;
                        }
                    }
                }
                break;
            case 8:
                // Theme 8 adds no records: each lift element updates the status of the first
                // liftsData entry with the same liftID.
                if(localName.equals("lifttrails")) {
                    liftStatus.updatedAt = attributes.getValue("lastupdated");
                } else if(localName.equals("lift")) {
                    String id = attributes.getValue("id");
                    dictionaries = liftStatus.liftsData.dictionaries;
                    iterator = dictionaries.iterator();

                    // If no entry matches, break search skips the update, so unknown ids are
                    // ignored.
                    search:
                    {
                        Dictionary match;
                        do {
                            if(!iterator.hasNext()) {
                                break search;
                            }

                            entry = (Dictionary)iterator.next();
                            match = entry;
                        } while(!entry.getString("liftID").equals(id));

                        String statusId = attributes.getValue("statusID");
                        byte unknownCode = 4;
                        byte statusCode = unknownCode;
                        // statusID is a numeric string: "1" gives 1, "3" gives 0, "7" gives 3 and
                        // "2" gives 2; any other or a missing id gives 4.
                        if(statusId != null) {
                            if(statusId.equals("1")) {
                                statusCode = 1;
                            } else if(statusId.equals("3")) {
                                statusCode = 0;
                            } else if(statusId.equals("7")) {
                                statusCode = 3;
                            } else {
                                statusCode = unknownCode;
                                if(statusId.equals("2")) {
                                    statusCode = 2;
                                }
                            }
                        }

                        TextUtils2.putInt(statusCode, match, "status");
                    }
                }
                break;
            case 9:
                // A lift element opens a record; title, status and hour children start capture
                // only while a record is open.
                if(localName.equals("lift")) {
                    lift = new Dictionary();
                } else if(lift != null && (localName.equals("title") || localName.equals("status")
                        || localName.equals("day_hours") || localName.equals("night_hours"))) {
                    text = "";
                }
                break;
            case 11:
            case 13:
                // LastUpdate is captured only while updatedAt is still null, so the first one in
                // the document wins.
                if(liftStatus.updatedAt == null && localName.equals("LastUpdate")) {
                    text = "";
                } else if(localName.equals("Lift")) {
                    lift = new Dictionary();
                } else if(lift != null && (localName.equals("Name") || localName.equals("Status")
                        || localName.equals("MountainAreaName"))) {
                    text = "";
                } else if(lift != null && localName.equals(liftStatus.lastUpdateLabel)) {
                    inListSection = true;
                } else if(inListSection && (localName.equals("Open") || localName.equals("Close"))) {
                    text = "";
                }
                break;
            case 14:
                // Like theme 8, each lift element updates the first liftsData entry with the same
                // liftID and then returns; unmatched ids are ignored.
                if(localName.equals("updated")) {
                    text = "";
                } else if(localName.equals("lift")) {
                    String id = attributes.getValue("id");
                    dictionaries = liftStatus.liftsData.dictionaries;
                    iterator = dictionaries.iterator();

                    while(iterator.hasNext()) {
                        entry = (Dictionary)iterator.next();
                        if(entry.getString("liftID").equals(id)) {
                            String statusValue = attributes.getValue("status");
                            code = 4;
                            byte statusCode = code;
                            if(statusValue != null) {
                                // Exact lower-case values: open gives 1, closed 0, onHold 2 and
                                // scheduled 5; a missing or other value gives 4.
                                if(statusValue.equals("open")) {
                                    statusCode = 1;
                                } else if(statusValue.equals("closed")) {
                                    statusCode = 0;
                                } else if(statusValue.equals("onHold")) {
                                    statusCode = 2;
                                } else {
                                    statusCode = code;
                                    if(statusValue.equals("scheduled")) {
                                        statusCode = 5;
                                    }
                                }
                            }

                            TextUtils2.putInt(statusCode, entry, "status");
                            return;
                        }
                    }
                }
                break;
            case 15:
                if(localName.equals("updated")) {
                    text = "";
                } else if(localName.equals("lift")) {
                    // Only exact "Open" and "Closed" are recognised; a missing or other status
                    // gives 4.
                    Dictionary newLift = new Dictionary();
                    newLift.put(attributes.getValue("id"), "liftID");
                    String statusValue = attributes.getValue("status");
                    byte parsedCode = 4;
                    byte statusCode = parsedCode;
                    if(statusValue != null) {
                        if(statusValue.equals("Open")) {
                            parsedCode = 1;
                        } else if(statusValue.equals("Closed")) {
                            parsedCode = 0;
                        }

                        statusCode = parsedCode;
                    }

                    TextUtils2.putInt(statusCode, newLift, "status");
                    liftStatus.newLifts.add(newLift);
                }
                break;
            case 16:
                if(localName.equals("last_updated")) {
                    text = "";
                    break;
                }

                // Each item element is a lift; "Standby" maps to 2, and its hours and name are
                // copied as given.
                if(localName.equals("item")) {
                    Dictionary newLift = new Dictionary();
                    newLift.put(attributes.getValue("liftID"), "liftID");
                    String statusValue = attributes.getValue("status");
                    byte unknownCode = 4;
                    byte statusCode = unknownCode;
                    if(statusValue != null) {
                        if(statusValue.equals("Open")) {
                            statusCode = 1;
                        } else if(statusValue.equals("Closed")) {
                            statusCode = 0;
                        } else {
                            statusCode = unknownCode;
                            if(statusValue.equals("Standby")) {
                                statusCode = 2;
                            }
                        }
                    }

                    newLift.set("status", new CellSize(statusCode));
                    String value = attributes.getValue("hoursOfOperation");
                    newLift.put(value, "openTime");
                    value = attributes.getValue("name");
                    newLift.put(value, "name");
                    LiftStatus.combineHours(newLift);
                    liftStatus.newLifts.add(newLift);
                }
                break;
            case 18:
                // Summer and winter feeds have different layouts, chosen by the data store's
                // season flag.
                if(ResortApplication.dataStore.summerSeason) {
                    if(localName.equals("walksBikeStatus")) {
                        liftStatus.updatedAt = attributes.getValue("updated");
                    } else if(localName.equals("lift")) {
                        Dictionary summerLift = new Dictionary();
                        String value = attributes.getValue("status");
                        byte statusCode;
                        // Summer status is two-valued: anything other than exact "open" is stored
                        // as 0, never as 4.
                        if(value.equals("open")) {
                            statusCode = 1;
                        } else {
                            statusCode = 0;
                        }

                        summerLift.set("status", new CellSize(statusCode));
                        value = attributes.getValue("name");
                        summerLift.put(value, "liftID");
                        // Every summer lift shares one fixed group label.
                        summerLift.put("Summer Lift", "groupKey");
                        String openingTime = attributes.getValue("openingTime");
                        String closingTime = attributes.getValue("closingTime");
                        // Opening and closing times are joined with an en dash, e.g. 9:00 and
                        // 16:00 give "9:00–16:00".
                        summerLift.put(openingTime + "\u2013" + closingTime, "liftHours");
                        liftStatus.newLifts.add(summerLift);
                    } else if(localName.equals("trail")) {
                        String type = attributes.getValue("type");
                        // Only trail elements typed Village Status are kept, grouped under that
                        // type string and named by their name attribute.
                        if("Village Status".equals(type)) {
                            Dictionary village = new Dictionary();
                            String value = attributes.getValue("status");
                            byte statusCode;
                            if(value.equals("open")) {
                                statusCode = 1;
                            } else {
                                statusCode = 0;
                            }

                            village.set("status", new CellSize(statusCode));
                            value = attributes.getValue("name");
                            village.put(value, "liftID");
                            village.put(type, "groupKey");
                            liftStatus.newLifts.add(village);
                        }
                    }
                } else if(localName.equals("area") && attributes.getValue("name").equals("Thredbo")) {
                    inMatchedArea = true;
                } else if(inMatchedArea) {
                    if(liftStatus.updatedAt == null && localName.equals("updated")) {
                        text = "";
                    } else if(localName.equals("lift")) {
                        Dictionary newLift = new Dictionary();
                        String value = attributes.getValue("id");
                        newLift.put(value, "liftID");
                        String name = attributes.getValue("name");
                        newLift.put(name, "name");
                        // Status is lowercased first, so matching ignores case: open and normal
                        // both give 1, closed 0, standby 2, and anything else 4.
                        value = attributes.getValue("status").toLowerCase();
                        byte unknownCode = 4;
                        byte statusCode = unknownCode;
                        if(value != null) {
                            if(!value.equals("open") && !value.equals("normal")) {
                                if(value.equals("closed")) {
                                    statusCode = 0;
                                } else {
                                    statusCode = unknownCode;
                                    if(value.equals("standby")) {
                                        statusCode = 2;
                                    }
                                }
                            } else {
                                statusCode = 1;
                            }
                        }

                        newLift.set("status", new CellSize(statusCode));
                        value = attributes.getValue("hours");
                        newLift.put(value, "openTime");
                        LiftStatus.combineHours(newLift);
                        liftStatus.newLifts.add(newLift);
                    }
                }
                break;
            case 19:
                // Area names are kept in feedTag, so each lift is given the name of the most
                // recent area start before it as groupName.
                if(localName.equals("report")) {
                    liftStatus.updatedAt = attributes.getValue("updated");
                } else if(localName.equals("area")) {
                    liftStatus.feedTag = attributes.getValue("name");
                } else if(localName.equals("lift")) {
                    Dictionary newLift = new Dictionary();
                    newLift.put(attributes.getValue("name"), "liftID");
                    String value = attributes.getValue("status").toLowerCase();
                    byte unknownCode = 4;
                    byte statusCode;
                    if(value != null) {
                        // In this feed, closed status is spelled "close", and "onhold" gives 2.
                        if(value.equals("open")) {
                            statusCode = 1;
                        } else if(value.equals("close")) {
                            statusCode = 0;
                        } else {
                            statusCode = unknownCode;
                            if(value.equals("onhold")) {
                                statusCode = 2;
                            }
                        }
                    } else {
                        statusCode = unknownCode;
                    }

                    TextUtils2.putInt(statusCode, newLift, "status");
                    value = liftStatus.feedTag;
                    if(value != null) {
                        newLift.put(value, "groupName");
                    }

                    value = attributes.getValue("hours");
                    newLift.put(value, "openTime");
                    LiftStatus.combineHours(newLift);
                    liftStatus.newLifts.add(newLift);
                }
                break;
            case 20:
                if(localName.equals("updated")) {
                    text = "";
                } else if(localName.equals("area")) {
                    liftStatus.feedTag = attributes.getValue("name");
                } else if(localName.equals("lift")) {
                    Dictionary newLift = new Dictionary();
                    newLift.put(attributes.getValue("id"), "liftID");
                    String value = attributes.getValue("status").toLowerCase();
                    byte unknownCode = 4;
                    byte statusCode;
                    // After lowercasing, open gives 1, closed 0, delayed 3, scheduled 5 and wind
                    // hold 2; any other value gives 4.
                    if(!value.equals("open")) {
                        if(value.equals("closed")) {
                            statusCode = 0;
                        } else if(value.equals("delayed")) {
                            statusCode = 3;
                        } else if(value.equals("scheduled")) {
                            statusCode = 5;
                        } else {
                            statusCode = unknownCode;
                            if(value.equals("wind hold")) {
                                statusCode = 2;
                            }
                        }
                    } else {
                        statusCode = 1;
                    }

                    TextUtils2.putInt(statusCode, newLift, "status");
                    value = liftStatus.feedTag;
                    if(value != null) {
                        newLift.put(value, "groupKey");
                    }

                    value = attributes.getValue("hours");
                    newLift.put(value, "openTime");
                    LiftStatus.combineHours(newLift);
                    liftStatus.newLifts.add(newLift);
                }
                break;
            case 23:
            case 24:
                // Either timestamp element name starts text capture; lift elements give their area
                // in the liftarea attribute, stored as groupKey.
                if(!localName.equals("liftdatetime") && !localName.equals("datetime")) {
                    if(localName.equals("lift")) {
                        Dictionary newLift = new Dictionary();
                        newLift.put(attributes.getValue("id"), "liftID");
                        String value = attributes.getValue("status").toLowerCase();
                        byte unknownCode = 4;
                        byte statusCode;
                        // Lowercased status: open gives 1, closed 0, standby 2, scheduled 5, and
                        // anything else 4.
                        if(value.equals("open")) {
                            statusCode = 1;
                        } else if(value.equals("closed")) {
                            statusCode = 0;
                        } else if(value.equals("standby")) {
                            statusCode = 2;
                        } else {
                            statusCode = unknownCode;
                            if(value.equals("scheduled")) {
                                statusCode = 5;
                            }
                        }

                        newLift.set("status", new CellSize(statusCode));
                        value = attributes.getValue("hours");
                        newLift.put(value, "openTime");
                        LiftStatus.combineHours(newLift);
                        value = attributes.getValue("liftarea");
                        newLift.put(value, "groupKey");
                        liftStatus.newLifts.add(newLift);
                    }
                } else {
                    text = "";
                }
        }

    }
}
