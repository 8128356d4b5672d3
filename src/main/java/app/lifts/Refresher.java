/*
 * Parses a resort trail-status feed with SAX into a ResortReport, filling report.latestUpdated and
 * appending one Dictionary per trail to report.trailList. Both callbacks branch on
 * EnumUtils.kindOf(ResortApplication.themeId), so each feed layout has a case in startElement and,
 * where element text is needed, a matching case in endElement. Feeds that carry everything in
 * attributes build, add and drop the trail inside startElement. Text-based feeds open a trail at
 * its tag and set the text buffer for selected children. endElement then copies that text in and
 * adds the trail at its closing tag.
 */
package app.lifts;

import java.util.GregorianCalendar;

import app.ResortReport;
import app.util.EnumUtils;
import model.CellSize;
import model.Dictionary;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import app.text.TextUtils2;

public final class Refresher extends DefaultHandler
{
	/**
	 * Collects the results: trails are appended to its trailList and feed timestamps are written
	 * to latestUpdated.
	 */
	public final ResortReport report;
	/**
	 * Text buffer: null means character data is ignored; startElement sets it to "" to start
	 * capturing an element, and endElement resets it to null after every closing tag.
	 */
	public String text;
	/**
	 * Trail record being built between a trail's opening and closing tags; null when none is open,
	 * which decides whether several cases capture child elements.
	 */
	public Dictionary trail;
	/**
	 * True between the opening and closing areas tags in the winter branch of kind 18; trails
	 * outside that block are not listed.
	 */
	public boolean inAreas;
	/**
	 * currentArea is the group name given to trails (set from an area tag in kinds 18 and 20, and
	 * overwritten per element in kinds 23/24); areaName plays the same role for kind 14.
	 */
	public String currentArea, areaName;

	public Refresher(ResortReport report)
	{
		this.report = report;
	}

	@Override
	public final void characters(char[] c, int o, int n)
	{
		// SAX may deliver one element's text in several chunks, so they are appended; "Upper "
		// then "Ridge" yield "Upper Ridge".
		if (text != null)
			text += String.valueOf(c, o, n);
	}

	/**
	 * Uses the buffered text of the element just closed according to the feed kind, and closes out
	 * trails for text-based feeds; text is cleared at the end of every call so the next element
	 * starts with capture off.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName)
	{
		switch (EnumUtils.kindOf(ResortApplication.themeId))
		{
			case 1:
			case 10:
			// Kinds 1 and 10 only take the timestamp here; their trails are built entirely from
			// attributes in startElement.
			if (localName.equals("timestamp"))
				report.latestUpdated = text;
			break;

			case 11:
			case 13:
			// The closing Trail tag hands the finished record to the list; its fields were copied
			// in as each child closed.
			if (localName.equals("Trail"))
			{
				report.trailList.add(trail);
				trail = null;
			}
			else if (text != null)
			{
				// Only elements that startElement set up for capture arrive with text. Status maps
				// "Open" to 1, anything starting with "Closed" to 0, "Lower Open" to 4, "Upper
				// Open" to 3 and any other value to -1.
				if (localName.equals("LastUpdate"))
					report.latestUpdated = text;
				else if (localName.equals("Name"))
					trail.set(text, "name");
				else if (localName.equals("MountainAreaName"))
					trail.set(text, "groupKey");
				else if (localName.equals("Status"))
					TextUtils2.setField(text.equals("Open") ? 1 : text.startsWith("Closed") ? 0 : text.equals("Lower Open") ? 4 : text.equals("Upper Open") ? 3 : -1, trail, "runStatus");
				else if (localName.equals("Difficulty"))
				{
					int level;
					// The raw themeId of 14, not its kind, selects the longer vocabulary, where
					// "Advanced Intermediate" gives 5 and any park name 9; otherwise "Very
					// difficult" or "Expert" give 7. Unknown text gives 0 in both.
					if (ResortApplication.themeId == 14)
					{
						level = text.equals("Easy") ? 2 : text.equals("Easier") ? 3 : text.equals("Intermediate") ? 4 : text.equals("Advanced Intermediate") ? 5 : text.equals("Expert") ? 6 : text.equals("Extreme Terrain") || text.equals("Glades") ? 7 : text.equals("LargePark") || text.equals("MediumPark") || text.equals("SmallPark") || text.equals("Special Terrain") ? 9 : text.equals("Snowshoe") ? 10 : 0;
					}
					else
					{
						level = text.equals("Easy") ? 2 : text.equals("Intermediate") ? 4 : text.equals("Difficult") ? 6 : text.equals("Very difficult") || text.equals("Expert") ? 7 : 0;
					}
					TextUtils2.setField(level, trail, "level");
				}
				else if (localName.equals("SnowMaking"))
				{
					// Any value other than exactly "No", including an empty element, counts as
					// true; grooming uses the same rule, while night skiing needs exactly "true".
					boolean snowmaking = !text.equals("No");
					trail.put("snowmaking", new CellSize(snowmaking));
				}
				else if (localName.equals("Grooming"))
				{
					boolean groomed = !text.equals("No");
					trail.put("groomed", new CellSize(groomed));
				}
				else if (localName.equals("NightSkiing"))
				{
					boolean night = text.equals("true");
					trail.put("nightSkiing", new CellSize(night));
				}
			}
			break;

			case 14:
			if (text != null)
			{
				if (localName.equals("updated"))
					report.latestUpdated = text;
			}
			break;

			// Kind 15 reads an HTML table: a th row header starts a trail, its cells fill it, and
			// the closing tr adds it.
			case 15:
			if (text != null)
			{
				if (localName.equals("updated"))
					report.latestUpdated = text;
			}

			if (trail != null)
			{
				if (localName.equals("tr"))
				{
					report.trailList.add(trail);
					trail = null;
				}
				else if (localName.equals("th"))
				{
					String name;
					int level;
					// The header holds the name and an optional colour in parentheses; for "Summit
					// Run (Blue)" ind is 10, name becomes "Summit Run" and extra "Blue)" maps to
					// 4. Without " (" the whole text is the name and level stays 0.
					int ind = text.indexOf(" (");
					level = 0;
					if (ind >= 0)
					{
						name = text.substring(0, ind);
						String extra = text.substring(ind + 2);
						level = extra.equals("Green)") ? 2 : extra.equals("Blue)") ? 4 : extra.equals("Black)") ? 6 : extra.equals("Double Black)") ? 7 : 0;
					}
					else
					{
						name = text;
					}
					trail.set(name, "name");
					TextUtils2.setField(level, trail, "level");
				}
				else if (localName.equals("td"))
				{
					// Cells are told apart by order: the first td sets runStatus (open only for
					// "Open"), and once that key exists the next td sets groomed.
					if (trail.get("runStatus") != null)
					{
						trail.put("groomed", new CellSize(text.equals("Groomed")));
					}
					else
					{
						trail.put("runStatus", new CellSize(text.equals("Open")));
					}
				}
			}
			break;

			case 16:
			if (text != null)
			{
				if (localName.equals("last_updated"))
					report.latestUpdated = text;
			}
			break;

			case 18:
			// Only the winter shape of kind 18 has element text; in summer startElement reads
			// everything from attributes.
			if (!ResortApplication.dataStore.summerSeason)
			{
				if (localName.equals("areas"))
				{
					// Leaving areas or an area clears the state that lets startElement accept
					// trails, so later trails outside an area are skipped.
					inAreas = false;
				}
				else if (localName.equals("area"))
				{
					currentArea = null;
				}
				else if (text != null)
				{
					if (localName.equals("updated"))
						report.latestUpdated = text;
				}
			}
			break;

			case 19:
			// Kind 19 writes the description into the trail that startElement left open; an empty
			// description leaves the key unset. That record was already passed to trailList at its
			// opening tag, so this writes into that same object.
			if (localName.equals("description"))
			{
				if (!text.isEmpty())
				{
					trail.set(text, "hz_description");
				}
			}
			else if (localName.equals("trail"))
			{
				// Dropping the trail here stops description tags outside a trail from being
				// captured.
				trail = null;
			}
			break;

			case 20:
			if (localName.equals("updated"))
				report.latestUpdated = text;
			break;

			case 23:
			if (localName.equals("groomingdatetime"))
				report.latestUpdated = text;
			break;

			case 24:
			if (localName.equals("datetime"))
				report.latestUpdated = text;
			break;

			case 9:
			// Parks are forced to level 9 after their children close, overriding any difficulty
			// text.
			if (localName.equals("run") || localName.equals("park"))
			{
				report.trailList.add(trail);

				if (localName.equals("park"))
					TextUtils2.setField(9, trail, "level");

				trail = null;
			}
			else if (text != null)
			{
				if (localName.equals("title"))
					trail.set(text, "name");
				else if (localName.equals("difficulty"))

					TextUtils2.setField(text.equals("beginner") ? 2 : text.equals("intermediate") ? 4 : text.equals("advanced") ? 6 : text.equals("expert") ? 7 : 0,
					trail, "level");

				else if (localName.equals("status"))
				{
					// Anything but "Closed" counts as open; "Groomed" and "Groomer's Choice"
					// statuses also mark the trail groomed.
					boolean runOpen = !text.equals("Closed");

					trail.put("runStatus", new CellSize(runOpen));

					if (text.equals("Groomed") || text.startsWith("Groomer's Choice"))
						trail.put("groomed", new CellSize(true));
				}
			}
			break;
		}
		// Reset after every tag, used or not, so character data between elements is dropped.
		text = null;
	}

	/**
	 * Routes each opening tag by feed kind: attribute-based feeds build and list a whole trail
	 * here, while text-based feeds open a trail or set text to "" so characters gathers the body
	 * for endElement.
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes a)
	{
		switch (EnumUtils.kindOf(ResortApplication.themeId))
		{
			case 1:
			case 10:
			if (localName.equals("timestamp"))
			{
				text = "";
			}
			else if (localName.equals("trail"))
			{
				trail = new Dictionary();

				String title = a.getValue("heading");
				boolean runO = a.getValue("status").equals("1");
				String levelValue = a.getValue("level");
				GregorianCalendar calendar = DataUtils.calendar;
				int level = 0;

				try
				{
					level = Integer.parseInt(levelValue);
				}
				catch (Exception exc)
				{
					// an unparsable level counts as 0
				}

				// Level is shifted by 2, plus one more for any positive value: 0 or an unparsable
				// level gives 2, 1 gives 4, 3 gives 6, and a negative value gives level + 2.
				int level2 = level + 2;

				// A title that starts with " - " loses those three characters.
				if (title.indexOf(" - ") == 0)
					title = title.substring(3);

				trail.set(title, "name");
				trail.put("runStatus", new CellSize(runO));
				trail.put("groomed", new CellSize(a.getValue("groomed")));
				TextUtils2.setField(level2 >= 3 ? level + 3 : level2, trail, "level");

				report.trailList.add(trail);

				trail = null;
			}
			break;

			case 7:
			// Kind 7 recognises trails by a type="trail" attribute on any element name, not by tag
			// name.
			if (localName.equals("lifttrails"))
			{
				report.latestUpdated = a.getValue("lastupdated");
			}
			else if (a.getValue("type") != null && a.getValue("type").equals("trail"))
			{
				trail = new Dictionary();

				// difficulty must parse as an integer; codes 1 to 5 map to 2, 4, 6, 7 and 9,
				// anything else to 0.
				int ord = Integer.parseInt(a.getValue("difficulty"));
				int level = ord == 1 ? 2 : ord == 2 ? 4 : ord == 3 ? 6 : ord == 4 ? 7 : ord == 5 ? 9 : 0;

				TextUtils2.setField(level, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.put("groomed", new CellSize(!a.getValue("groomed").equals("No")));

				String part;

				part = a.getValue("partiallyOpen");
				
				// A partially open trail gets runStatus 2 instead of the open/closed flag.
				if (part != null && part.equals("Yes"))
					TextUtils2.setField(2, trail, "runStatus");
				else
					trail.put("runStatus", new CellSize(a.getValue("status").equals("Open")));
			
				trail.put("snowmaking", new CellSize(!a.getValue("snowMaking").equals("No")));
				trail.set(a.getValue("location"), "groupKey");

				report.trailList.add(trail);
				trail = null;
			}
			break;

			case 8:
			if (localName.equals("report"))
			{
				report.latestUpdated = a.getValue("updated");
			}
			else if (localName.equals("area"))
			{
				// The area name is kept in report.extraNote and reused as groupKey for each later
				// trail until the next area tag; trails read while extraNote is null get no
				// groupKey.
				report.extraNote = a.getValue("name");
			}
			else if (localName.equals("trail"))
			{
				trail = new Dictionary();

				String diff = a.getValue("difficulty");

				int level = diff.equals("novice") ? 2 : diff.equals("intermediate") ? 4 : diff.equals("advancedIntermediate") ? 5 : diff.equals("advanced") ? 6 : diff.equals("expert") ? 7 : 0;
				TextUtils2.setField(level, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.put("groomed", new CellSize(a.getValue("groomed").equals("Yes")));
				trail.put("runStatus", new CellSize(a.getValue("status").equals("Open")));
				trail.put("snowmaking", new CellSize(a.getValue("snowMaking").equals("Yes")));

				String area = report.extraNote;

				if (area != null)
					trail.set(area, "groupKey");

				report.trailList.add(trail);
				trail = null;
			}
			break;

			case 9:
			// Kind 9 captures title, difficulty and status only inside an open run or park.
			if (localName.equals("run") || localName.equals("park"))
			{
				trail = new Dictionary();
			}
			else if (trail != null)
			{
				if (localName.equals("title") || localName.equals("difficulty") || localName.equals("status"))
				{
					text = "";
				}
			}
			break;

			case 11:
			case 13:
			// Once latestUpdated is set, later LastUpdate elements are not captured, so the first
			// one wins.
			if (report.latestUpdated == null && localName.equals("LastUpdate"))
			{
				text = "";
			}
			else if (localName.equals("Trail"))
			{
				trail = new Dictionary();
			}
			else if (trail != null)
			{
				if (localName.equals("Name") || localName.equals("Status") || localName.equals("Difficulty") || localName.equals("MountainAreaName") || localName.equals("SnowMaking") || localName.equals("Grooming") || localName.equals("NightSkiing"))
					text = "";
			}
			break;

			case 14:
			if (localName.equals("updated"))
			{
				text = "";
			}
			else if (localName.equals("area"))
			{
				// areaName carries over to every later trail until another area tag replaces it.
				areaName = a.getValue("name");
			}
			else if (localName.equals("trail"))
			{
				trail = new Dictionary();
				trail.set(a.getValue("name"), "name");
				trail.put("groomed", new CellSize(a.getValue("groomed").equals("yes")));
				trail.put("runStatus", new CellSize(a.getValue("status").equals("Open")));
				trail.put("snowmaking", new CellSize(a.getValue("snowMaking").equals("yes")));
				trail.set(areaName, "groupKey");

				String class2 = a.getValue("difficulty");

				int level = class2.equals("Easiest") ? 2 : class2.equals("More Difficult") ? 4 : class2.equals("Most Difficult") ? 6 : class2.equals("Expert Only") ? 7 : class2.equals("Terrain Park") ? 9 : 0;
				TextUtils2.setField(level, trail, "level");

				report.trailList.add(trail);
				trail = null;
			}
			break;

			case 15:
			// Only th cells with a scope attribute start a trail, and td cells are captured only
			// while one is open.
			if (localName.equals("updated"))
			{
				text = "";
			}
			else if (localName.equals("th") && a.getValue("scope") != null)
			{
				trail = new Dictionary();
				text = "";
			}
			else if (localName.equals("td") && trail != null)
			{
				text = "";
			}
			break;

			case 16:
			if (localName.equals("last_updated"))
			{
				text = "";
			}
			else if (localName.equals("item"))
			{
				trail = new Dictionary();

				String diff = a.getValue("difficulty");

				int level = diff.equals("easiest") ? 2 : diff.equals("more difficult") ? 4 : diff.equals("advanced") ? 6 : diff.equals("expert") ? 7 : 0;
				TextUtils2.setField(level, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.put("groomed", new CellSize(a.getValue("grooming").equals("groomed")));
				trail.put("runStatus", new CellSize(a.getValue("status").equals("open")));
				trail.set(a.getValue("location"), "groupKey");

				report.trailList.add(trail);
				trail = null;
			}
			break;

			case 18:
			// Kind 18 expects a different document shape depending on dataStore.summerSeason.
			if (ResortApplication.dataStore.summerSeason)
			{
				if (localName.equals("walksBikeStatus"))
				{
					report.latestUpdated = a.getValue("updated");
				}
				else if (localName.equals("trail"))
				{
					trail = new Dictionary();
					trail.set(a.getValue("name"), "name");
					trail.put("runStatus", new CellSize(a.getValue("status").equals("open")));

					// The "Mountain Bike Trails" type is not used as a group, so those trails have
					// no groupKey.
					if (!"Mountain Bike Trails".equals(a.getValue("type")))
						trail.set(a.getValue("type"), "groupKey");

					report.trailList.add(trail);
					trail = null;
				}
			}
			else
			{
				if (localName.equals("areas"))
				{
					inAreas = true;
				}
				else if (inAreas)
				{
					if (localName.equals("updated"))
					{
						text = "";
					}
					else if (localName.equals("area"))
					{
						currentArea = a.getValue("name");
					}
					else if (currentArea != null && ((localName.equals("trail")
					|| localName.equals("park"))))
					{
						trail = new Dictionary();

						String type = a.getValue("type");

						type = type.toLowerCase();

						// The type is lowercased first, so "Blue" and "blue" both give 4;
						// "greenblue" gives 3 and unknown types 0.
						int level = type.equals("firsttimer_yellow") ? 1 : type.equals("green") ? 2 : type.equals("greenblue") ? 3 : type.equals("blue") ? 4 : type.equals("black") ? 6 : 0;
						TextUtils2.setField(level, trail, "level");

						trail.set(a.getValue("name"), "name");
						trail.put("groomed", new CellSize(a.getValue("groomed").equals("yes")));
						trail.put("runStatus", new CellSize(a.getValue("status").equals("open")));
						trail.put("snowmaking", new CellSize(a.getValue("snowMaking").equals("yes")));
						// Parks are grouped under "Terrain Parks" whatever area encloses them.
						trail.set(localName.equals("park") ? "Terrain Parks" : currentArea, "groupKey");

						report.trailList.add(trail);
						trail = null;
					}
				}
			}
			break;

			case 19:
			if (localName.equals("report"))
			{
				report.latestUpdated = a.getValue("updated");
			}
			else if (localName.equals("trail"))
			{
				String class2 = a.getValue("difficulty");
				String status = a.getValue("status");

				status = status.toLowerCase();
				trail = new Dictionary();

				int cellSize = class2.equals("Novice") || class2.equals("Easiest") ? 2 : class2.equals("Advanced Novice") ? 3 : class2.equals("Intermediate") ? 4 : class2.equals("Advanced Intermediate") ? 5 : class2.equals("Expert") ? 6 : class2.equals("Extreme") ? 7 : 0;

				// In summer no level is stored and the trail is listed only when its summer
				// attribute is "Yes"; in winter every trail is listed.
				if (!ResortApplication.dataStore.summerSeason)
					TextUtils2.setField(cellSize, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.set(a.getValue("area"), "groupKey");
				trail.put("groomed", new CellSize(a.getValue("groomed").equals("Yes")));

				// status was lowercased above
				if (status.equals("onhold"))
					TextUtils2.setField(5, trail, "runStatus");
				else
					trail.put("runStatus", new CellSize(status.equals("open")));

				trail.put("snowmaking", new CellSize(a.getValue("snowMaking").equals("Yes")));

				// The trail is left in the field after this branch so a following description
				// child can be captured into it.
				if (!ResortApplication.dataStore.summerSeason || a.getValue("summer").equals("Yes"))
					report.trailList.add(trail);
			}
			else if (trail != null)
			{
				if (localName.equals("description"))
				{
					text = "";
				}
			}
			break;

			case 20:
			if (localName.equals("updated"))
			{
				text = "";
			}
			else if (localName.equals("area"))
			{
				// For kind 20 currentArea is never cleared, so a trail takes the last area seen.
				currentArea = a.getValue("name");
			}
			else if (currentArea != null && (localName.equals("trail")))
			{
				String class2 = a.getValue("difficulty");
				trail = new Dictionary();

				int level = class2.equals("kids") ? 1 : class2.equals("beginners") ? 2 : class2.equals("more difficult") ? 4 : class2.equals("most difficult") ? 6 : class2.equals("expert") ? 7 : 0;
				TextUtils2.setField(level, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.put("groomed", new CellSize(a.getValue("groomed").equals("yes")));
				trail.put("runStatus", new CellSize(a.getValue("status").equals("open")));
				trail.set(currentArea, "groupKey");

				report.trailList.add(trail);
				trail = null;
			}
			break;

			case 23:
			case 24:
			if (localName.equals("groomingdatetime") || localName.equals("datetime"))
			{
				text = "";
			}
			else if (ResortApplication.dataStore.summerSeason)
			{
				// Summer feeds list trail, biketrail and skillpark elements; elements carrying no
				// attributes are skipped.
				if ((localName.equals("trail") || localName.equals("biketrail") || localName.equals("skillpark")) && a.getLength() > 0)
				{
					String level = a.getValue("difficulty");

					trail = new Dictionary();

					int intL = level.equals("Green") || level.equals("Beginner") || level.equals("Easy") ? 2 : level.equals("Blue") || level.equals("Intermediate") || level.equals("Moderate") ? 4 : level.equals("Black") || level.equals("Advanced") ? 6 : level.equals("Expert Only") ? 7 : 0;
					// Level is stored here as a CellSize directly rather than through setField.
					trail.put("level", new CellSize(intL));

					level = a.getValue("style");

					if (level != null)
					{
						// Tech, Flow and Cross Country styles give class 2, 1 and 0; any other
						// style leaves class unset.
						if (level.equals("Tech Trail"))
							trail.set(2, "class");
						else if (level.equals("Flow Trail"))
							trail.set(1, "class");
						else if (level.equals("Cross Country"))
							trail.set(0, "class");
					}

					trail.set(a.getValue("name"), "name");
					trail.put("runStatus", new CellSize(a.getValue("status").equals("Open")));
					trail.set(a.getValue("area"), "groupKey");
					trail.set(a.getValue("comment"), "hz_description");
					trail.set(a.getValue("km"), "hc_miles");

					report.trailList.add(trail);
					trail = null;
				}
			}
			else if ((localName.equals("run") || localName.equals("park") || localName.equals("trail") || localName.equals("snowshoetrail")
			|| localName.equals("fatbiketrail")) && a.getLength() > 0)
			{
				String diff = a.getValue("difficulty");
				trail = new Dictionary();

				// "park" gives 9, Green 2, Blue 4, Black 6, DoubleBlack 7, TripleBlack 8 and
				// anything else 0; status and snowmaking use "y" for yes.
				int level = diff.equals("park") ? 9 : diff.equals("Green") ? 2 : diff.equals("Blue") ? 4 : diff.equals("Black") ? 6 : diff.equals("DoubleBlack") ? 7 : diff.equals("TripleBlack") ? 8 : 0;
				TextUtils2.setField(level, trail, "level");

				trail.set(a.getValue("name"), "name");
				trail.put("runStatus", new CellSize(a.getValue("status").equals("y")));

				if (a.getValue("snowMaking") != null)
				{
					trail.put("snowmaking", new CellSize(a.getValue("snowMaking").equals("y")));
				}

				// The element name decides the group: Nordic, snowshoe and fat-bike trails get
				// fixed group names, while runs and parks use their area attribute and also record
				// grooming and a comment.
				if (localName.equals("trail"))
				{
					currentArea = "Nordic Trails";
					trail.set(a.getValue("style"), "comment");
				}
				else if (localName.equals("snowshoetrail"))
				{
					currentArea = "Snowshoe Trails";
				}
				else if (localName.equals("fatbiketrail"))
				{
					currentArea = "Fat Bike Trails";
				}
				else
				{
					currentArea = a.getValue("area");
					trail.put("groomed", new CellSize(a.getValue("groomed").equals("y")));
					trail.set(a.getValue("comment"), "comment");
				}

				trail.set(currentArea, "groupKey");

				report.trailList.add(trail);
				trail = null;
			}
			break;
		}
	}
}
