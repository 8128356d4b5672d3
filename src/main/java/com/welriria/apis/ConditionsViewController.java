/*
 * Builds the conditions report as a sectioned table where each section's reportType number decides
 * its row count, cell holder, header date and tap handling. onCreate must run first: it loads the
 * section list, either from the property list passed through newInstance or from the shared
 * conditions data. It also sets up the broadcast filter for forecast, conditions and settings
 * updates. Row counts and cell content come from the ConditionsData and LiftStatus singletons, so
 * the table reflects whatever those hold when it is redrawn.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lifts.ConditionsData;
import app.lifts.DataUtils;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;
import model.JsonNumber;

import java.util.Date;

public class ConditionsViewController extends TableFragment{
    /**
     * These values match the reportType stored in each section; the switch statements below use
     * the same numbers as literals, so the two must be kept in step.
     */
    static final int S_SNOW = 0;
    static final int S_CURRENTCONDITIONS = 1;
    static final int S_REPORT = 2;
    static final int S_LIFTS = 3;
    static final int S_FORECAST = 4;
    static final int S_ACTIVITIES = 5;
    static final int S_VIDEO = 6;
    static final int S_WHEELCHAINS = 7;
    static final int S_WEBLIST = 8;
    static final int S_IMAGE = 9;
    static final int S_BULLETIN = 10;
    static final int S_CURRENTCONDITIONS3 = 11;
    static final int S_CURRENTCONDITIONSTEXT = 12;

    /**
     * One dictionary per table section, each with at least a reportType; null until onCreate runs.
     */
    private JsonArray sections;

    /**
     * Its handler kind 4 is passed on through lReceiver in onCreate together with the filter built
     * there.
     */
    private final BroadcastReceiver receiver = new BroadcastHandler(this, 4);

     public ConditionsViewController() {}

    public static ConditionsViewController newInstance(Dictionary resortConfig) {
         ConditionsViewController controller = new ConditionsViewController();
         // Only the propertyList string is carried in the arguments; when it is null, onCreate
         // falls back to the built-in cells.
         Bundle b = controller.args;
         b.putString("propertyList", resortConfig.getString("propertyList"));
         return controller;
     }

    public static JsonArray getSections(ConditionsViewController toConditionsViewController) { return toConditionsViewController.sections; }
    public static int getForecastSection(ConditionsViewController toConditionsViewController) {
        // Returns the index of the forecast section, or -1 when the report has none.
        return toConditionsViewController.sectionForViewType(4); // S_FORECAST
    }
    /**
     * Linear scan for the first section whose reportType equals type; e.g. sections with types [1,
     * 0, 4] give 2 for type 4, and a type that appears twice resolves to its first section.
     */
    private int sectionForViewType(int type) {
         int result = 0;
        for (Object n: sections.list) {
            if (((JsonNumber)((Dictionary)n).get("reportType")).asInt() == type) {
                return result;
            }
            ++result;
        }
        return -1;
    }

     //-------------------------------------
     // - Overrides
     //-------------------------------------
     @Override
     public BaseCellHolder holderForType(int viewType) {
         // viewType is the section's reportType, because viewTypeAt returns it; types 0 and 1
         // share a holder class but pass swapped kind numbers.
         switch (viewType) {
             case 0:
                 return new AreaConditionsHolder(this, 1);

             case 1:
                 return new AreaConditionsHolder(this, 0);

             case 2:
                 return new ContentHolder(this, 0);

             case 3:
                 View vi = vInflater.inflate(R.layout.cell_lift, recyclerView, false);
                 SectionHeaderBinder holder = new SectionHeaderBinder(this, vi);
                 holder.label = vi.findViewById(R.id.lifts);
                 holder.holder = vi.findViewById(R.id.openClosed);

                 // Cells of types 3, 4 and 12 are disabled so the rows don't react as tappable
                 // items.
                 vi.setEnabled(false);
                 return holder;

             case 4:
                 vi = vInflater.inflate(R.layout.cell_forecast_summary, recyclerView, false);
                 SummaryForecastHolder summaryHolder = new SummaryForecastHolder(this, vi);
                 summaryHolder.images = vi.findViewById(R.id.semaphores);
                 summaryHolder.title = vi.findViewById(R.id.fTitle);
                 summaryHolder.labels = vi.findViewById(R.id.fLabels);
                 summaryHolder.values = vi.findViewById(R.id.fValues);
                 summaryHolder.summaryValues = vi.findViewById(R.id.fSummaryValues);
                 summaryHolder.summaryDetails = vi.findViewById(R.id.fSummaryDetails);
                 summaryHolder.controller6 = vi.findViewById(R.id.fDetails);
                 vi.setEnabled(false);
                 return summaryHolder;

             case 6:
             case 8:
                 return new ListCellHolder(this, 2);

             case 10:
                 return new FooterInfoSection(this, 0);

             case 12:
                 vi = vInflater.inflate(R.layout.cell_conditions_text, recyclerView, false);
                 ConditionsTextHolder itemsHolder = new ConditionsTextHolder(this, vi);
                 itemsHolder.title = vi.findViewById(R.id.title);
                 // The four layouts, labels and values are kept in index order, so slot n of each
                 // array belongs to the same row of text.
                 itemsHolder.layouts = new RelativeLayout[]{vi.findViewById(R.id.layout1),
                                                          vi.findViewById(R.id.layout2),
                                                          vi.findViewById(R.id.layout3),
                                                          vi.findViewById(R.id.layout4)};
                 itemsHolder.labels = new TextView[]{vi.findViewById(R.id.label1),
                                             vi.findViewById(R.id.label2),
                                             vi.findViewById(R.id.label3),
                                             vi.findViewById(R.id.label4)};
                 itemsHolder.values = new TextView[]{vi.findViewById(R.id.value1),
                                             vi.findViewById(R.id.value2),
                                             vi.findViewById(R.id.value3),
                                             vi.findViewById(R.id.value4)};
                 vi.setEnabled(false);
                 return itemsHolder;

             default:
                return null;
         }
     }

     @Override
     public int numberOfRowsInSection(int section) {
         Dictionary conditions = ConditionsData.getInstance().data;
         Dictionary dict = (Dictionary)sections.get(section);
         JsonArray areas = conditions.getArray("areas");
         int result = 0;
         // Types that have no case here, such as 3, take their count from the section's own rows
         // key.
         switch (dict.getInt("reportType")) {
             case 0:
                 // The count is the longest snow list over all areas; e.g. areas with 3 and 5 snow
                 // entries give 5 rows.
                 for (Object n: areas.list) {
                     Dictionary snowDict = (Dictionary)n;
                     JsonArray snow = snowDict.getArray("snow");
                     if (snow.list.size() > result) {
                         result = snow.list.size();
                     }
                 }
                 return result;

             case 1:
                 // Only areas whose temperature dictionary has a sourceKey are counted, so an area
                 // without a temperature entry adds no row.
                 for (Object n: areas.list) {
                     Dictionary dict0 = (Dictionary)n;

                     if (dict0.map.containsKey("temperature")) {
                         if (dict0.getDictionary("temperature").getString("sourceKey") != null) {
                             ++result;
                         }
                     }
                 }
                 return result;

             case 2:
                 return 1;

             case 4:
                 return ConditionsData.getInstance().forecasts.list.size();

             case 6:
             // Both web-list types read the list named by the section's displayKey, and the count
             // is 0 when either the dictionary or its webItems list is absent.
             case 8:
                 ConditionsData cData = ConditionsData.getInstance();
                 String removeMe = dict.getString("displayKey");
                 Dictionary videosDict = cData.values.getDictionary(removeMe);
                 JsonArray videoArray = (videosDict != null) ? videosDict.getArray("webItems") : null;
                 return (videoArray != null) ? videoArray.list.size() : 0;

             case 10:
                 if (ConditionsData.getInstance().getBulletinHtml() != null) {
                     return 1;
                 } else {
                     // With no bulletin HTML the switch breaks and the method returns 0, which
                     // hides the bulletin rows.
                     break;
                 }

             case 12:
                 return (conditions.getArray("textSets").list.size());

             default:
                 return dict.getInt("rows");
         }
         return 0;
     }

     @Override
     public int numberOfSections() {
         return sections.list.size();
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         // Listens for forecast, conditions and settings-change broadcasts; the filter and
         // receiver go into fields that TableFragment holds.
         lFilter = new IntentFilter(ConditionsData.forecastUpdatedAction);
         lFilter.addAction(ConditionsData.conditionsUpdatedAction);
         lFilter.addAction(SettingsFragment.settingsChangedAction);
         lReceiver = receiver;

         String plistString = args.getString("propertyList");
         // A supplied property list replaces the built-in section layout; only its cells array is
         // kept.
         if (plistString != null) {
             // override builtin sections thru the supplied plistString
             Dictionary tempDict = (Dictionary)DataUtils.parsePropertyList(null, plistString);
             sections = (JsonArray)tempDict.get("cells");
         } else {
             sections = (JsonArray) ConditionsData.getInstance().conditions.get("cells");
         }

         // Configuration always comes from the shared conditions data, even when the sections came
         // from the property list.
         configureFromDictionary(ConditionsData.getInstance().conditions);
     }

     @Override
     public void onCreateOptionsMenu(Menu menu,
                                     MenuInflater menuInflater) {
         // The refresh button is added only when isTrackingAllowed returns true; otherwise the
         // menu is left as it is.
         if (pa.isTrackingAllowed()) {
             menu.clear();
             menuInflater.inflate(R.menu.refresh, menu);
             pa.tintMenuIcons(menu);
         }
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem menuItem) {
         int itemID = menuItem.getItemId();
         if (itemID == R.id.refreshCmd) {
             // The spinner is shown only when refresh(true) reports that a refresh started; the
             // method returns true for every item, including unknown ones.
             if (ConditionsData.getInstance().refresh(true)) {
                 ResortApplication.showSpinner("");
             }
         }
         return true;
     }

     @Override
     public void onPause() {
         // Passes null rather than the empty string used when a refresh starts, before the
         // fragment is paused.
         ResortApplication.showSpinner(null);
         super.onPause();
     }

     @Override
     public void onStart() {
         super.onStart();
         ResortApplication.logScreenView("Report", "Conditions");
     }

     @Override
     public void tappedAt(IndexPath indexPath) {
         Dictionary dict = (Dictionary)sections.get(indexPath.section);
         int viewType = viewTypeAt(indexPath);
         // Only web-list rows react to taps; the tapped row indexes the same webItems list that
         // numberOfRowsInSection counted.
         if ((viewType == 6) || (viewType == 8)) {
             // both are html lists, get the url of the item tapped
             ConditionsData cData = ConditionsData.getInstance();
             String removeMe = dict.getString("displayKey");
             Dictionary webData = cData.values.getDictionary(removeMe);
             JsonArray webItems = (webData != null) ? webData.getArray("webItems") : null;
             Dictionary webDict = (Dictionary)webItems.get(indexPath.row);
             pa.showFragment(WebViewController.newInstance(webDict.getString("url"), webDict.getString("displayName")));
         }
     }

     @Override
     public String titleForHeaderInSection(int section) {
         Dictionary dict = (Dictionary)sections.get(section);
         Date theDate = null;
         String title = dict.getString("section");
         // A section without a section key gets no header text at all.
         if (title == null) {
             return null;
         }
         // The date is chosen by reportType, and a non-null date is merged into the title below;
         // e.g. a type 0 section is titled with the snowTime.
         switch (dict.getInt("reportType")) {
             case 0:
                 theDate = ConditionsData.getInstance().getTime("snowTime");
                 break;

             case 1:
                 theDate = ConditionsData.getInstance().getTime("conditionsTime");
                 break;

             case 3:
                 theDate = LiftStatus.getInstance().parsedUpdate;
                 break;

             case 4:
                 theDate = ConditionsData.getInstance().getTime("forecastTime");
                 break;

             case 10:
                 // The bulletin header is hidden when there is no bulletin; when there is one, it
                 // shows the plain title, since theDate stays null.
                 if (ConditionsData.getInstance().getBulletinHtml() == null) {
                     return null;
                 } else {
                     break;
                 }

             case 11:
                 theDate = ConditionsData.getInstance().getTime("conditionsTime");
                 break;

             default:
                 // Other types can name their timestamp through dateType; without that key the
                 // plain title is returned.
                 if (dict.map.containsKey("dateType")) {
                     theDate = ConditionsData.getInstance().getTime(dict.getString("dateType"));
                 } else {
                     return title;
                 }
         }

         return theDate != null ? DataUtils.titleWithDate(title, theDate) : title;
     }

     @Override
     public int viewTypeAt(IndexPath indexPath) {
         Dictionary dict = (Dictionary)sections.get(indexPath.section);
         // Every row of a section shares its reportType as the view type, which is what
         // holderForType receives.
         return ((JsonNumber)dict.get("reportType")).asInt();
     }
 }
