/*
 * Builds the home screen fragment from a layout dictionary that DataUtils loads as "Home" or
 * "Home_summer", depending on the season flag. setViews trims that dictionary's sections and
 * writes colors and typefaces into static fields of BaseCell and HeaderFooterCell. It then adds an
 * optional header view per section and one reflectively built cell per cell entry to a HomeView,
 * and keeps the built cells in a list. A cell's dictionary decides, in launchFragment, whether a
 * tap opens a registry page, runs an action or opens a web page. A popup button mirrors
 * NoticeManager's popup notice, and a broadcast receiver stays registered on the app event bus
 * from onCreateView until onDestroyView, which also unregisters every built cell.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lifts.ConditionsData;
import app.lifts.DataUtils;
import app.lifts.IsoDates;
import app.lifts.NoticeManager;
import app.lifts.ResortApplication;
import app.home.MainActivity;

import com.welriria.cells.BaseCell;
import com.welriria.cells.HeaderFooterCell;
import com.welriria.cells.SizedCell;
import com.welriria.cells.StyledCell;
import com.welriria.core.HomeView;

import model.Dictionary;
import model.ImageData;
import model.JsonArray;
import model.JsonNumber;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;

public class HomeViewController extends Fragment  {

    /**
     * Keys looked up in the home layout dictionary, in its section dictionaries or in header
     * dictionaries; the String values are the literal JSON key names.
     */
    public static final String  kHomeHeaderFooterColor = "headerFooterColor";
    public static final String   kHomeHeaderFooterTintColor = "headerFooterTintColor";
    public static final String kHomeTileColor = "tileColor";
    public static final String  kHomeTintColor = "tintColor";
    public static final String  kHomeValueColor = "valueColor";
    public static final String   kHomeBackground   = "backgroundColor";
    public static final String  kHomeInsets = "insets";
    public static final String kHomeCells = "cells";
    public static final String  kHomeSectionHeader = "header";
    public static final String kHomeSections = "sections";
    public static final String kHomeFontTitle = "titleFont";
    public static final String   kHomeFontHeader = "headerFont";
    public static final String   kHomeFontStandard = "standardFont";
    public static final String   kHomeAlertSection = "alertSection";
    public final static String  kHomeItemSpacing = "itemSpacing";
    public static final String kHomeLineSpacing = "lineSpacing";
    public final static String kHomeItemSeparation = "itemSeparation";
    public static final String   kHomeCellHeight = "cellHeight";
    public static final String   kHomeCellRelHeight = "relHeight";
    public static final String  kHomeCellMaxHeight = "maxHeight";

    public static final String LOG_TAG = "IconView";

    /**
     * Root view inflated in onCreateView; it is null until then and is handed out through
     * getMainView.
     */
    private View mainView;
    /**
     * Held here but read and written only through the static getter and setter below, which other
     * classes call with an instance.
     */
    private long lastClickTime;

    MainActivity pa;

    /**
     * Cells built by the last setViews run, kept so onDestroyView can unregister each one; the
     * initial capacity of 30 only presizes the list.
     */
    ArrayList<BaseCell> cells;
    /**
     * Created once per fragment instance, so the same receiver object is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private final BroadcastReceiver receiver;

    public HomeViewController() {
        cells = new ArrayList<>(30);
        receiver = new BroadcastHandler(this, 9);
    }

    public static long getLastClickTime(HomeViewController homeViewController) {
        return homeViewController.lastClickTime;
    }

    public static View getMainView(HomeViewController homeViewController) {
        return homeViewController.mainView;
    }

    public static void setLastClickTime(HomeViewController homeViewController, long j) {
        homeViewController.lastClickTime = j;
    }

    public static void launchFragmentFrom(HomeViewController homeViewController, Dictionary dictionary) {
        homeViewController.launchFragment(dictionary);
    }

    /**
     * Tries three keys in fixed priority: baseExplainText, then action, then url, and only the
     * first one present is acted on. The first branch scans pageRegistry in order and opens the
     * first page whose baseExplainText equals this cell's value; if none matches, page stays -1
     * and nothing opens. The action branch only reacts to "emergency" and never produces a
     * fragment. A url branch with an empty string opens nothing.
     */
    private void launchFragment(Dictionary dictionary) {
        Fragment fragment = null;
        String cType;
        if ((cType = dictionary.getString("baseExplainText")) != null) {
            MainActivity mainActivity = pa;
            // find the page whose explain text matches this cell's
            JsonNumber explainKey = (JsonNumber) dictionary.objectForKey("baseExplainText");
            int size = mainActivity.pageRegistry.items.size();
            int page = -1;
            for (int i = 0; i < size; i++) {
                if (((Dictionary) mainActivity.pageRegistry.objectAt(i)).objectForKey("baseExplainText").equals(explainKey)) {
                    page = i;
                    break;
                }
            }
            if (page >= 0) {
                fragment = pa.openPage(page);
            }
        } else if (dictionary.getString("action") != null) {
            if (dictionary.getString("action").equals("emergency")) {
                pa.showEmergencyAlert();
            }
        } else if ((cType = dictionary.getString("url")) != null && !cType.isEmpty()) {
            fragment = WebViewController.newInstance(dictionary.getString("url"),
                    dictionary.getString("shortName"));
        }
        // Only the registry-page and url branches can leave a fragment here; the camera index is
        // copied before showFragment so the camera list already has it when shown.
        if (fragment != null) {
            if (fragment instanceof CamListController) {
                ((CamListController) fragment).pendingScrollSection = dictionary.getInt("camIndex");
            }
            pa.showFragment(fragment);
        }
    }

    public static void refreshPopupNotice(HomeViewController homeViewController) {
        homeViewController.updatePopupNotice();
    }

    /**
     * Returns a fragment with an empty argument bundle; the passed dictionary is not stored.
     */
    public static HomeViewController newInstance(Dictionary notice) {
        HomeViewController fragment = new HomeViewController();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs pButton, pButtonTitle and pButtonImage, so it must only run after onCreateView has
     * looked them up. When the notice is active, image data wins over the title: the bytes are
     * decoded and shown, and the title is hidden. Without image data the title text is shown and
     * the image is cleared. BitmapFactory returns null for bytes it cannot decode, which leaves
     * the image view empty.
     */
    private void updatePopupNotice() {
        if (NoticeManager.getInstance().isActiveNow()) {
            Dictionary dict = NoticeManager.getInstance().popupDictionary;
            pButton.setVisibility(View.VISIBLE);
            ImageData imageData;
            if ((imageData = (ImageData) dict.objectForKey("imageData")) != null) {
                byte[] imageBytes = imageData.bytes;
                Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                pButtonTitle.setVisibility(View.GONE);
                pButtonImage.setVisibility(View.VISIBLE);
                pButtonImage.setImageBitmap(image);
            } else {
                pButtonTitle.setVisibility(View.VISIBLE);
                pButtonImage.setImageBitmap(null);
                pButtonTitle.setText(dict.getString("title"));
            }
        } else {
            pButton.setVisibility(View.GONE);
        }
    }

    private View pButton;
    private TextView pButtonTitle;
    private ImageView pButtonImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the fragment is hosted by MainActivity; pa is used for page lookup,
        // showing fragments and cell construction.
        pa = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.home, container, false);
        // setViews runs before the popup views are looked up, so nothing in it may touch pButton.
        setViews(mainView);

        // set up popup button
        pButton = mainView.findViewById(R.id.homePopupButton);
        pButtonTitle = mainView.findViewById(R.id.homePopupTitle);
        pButtonImage = mainView.findViewById(R.id.homePopupImage);
        // Only the image view gets a click listener here; the title view is left without one.
        pButtonImage.setOnClickListener(new ButtonClickListener(0));

        // Tile and popup message updates both go to the same receiver, whose handling is outside
        // this class.
        IntentFilter filter = new IntentFilter(".tileMessageUpdated");
        filter.addAction(".popupMessageUpdated");
        ResortApplication.eventBus.registerReceiver(receiver, filter);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; each cell is unregistered too, since the
        // cells are rebuilt on the next onCreateView.
        ResortApplication.eventBus.unregisterReceiver(receiver);
        for (BaseCell cell : cells) {
            cell.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The no-internet alert is shown only when neither a secondary nor a main fragment is set
        // on the activity and the network is down.
        Fragment fragment = pa.secondaryFragment;
        if (fragment == null) {
            fragment = pa.mainFragment;
        }
        if(fragment == null) {
            if (!ResortApplication.isNetworkAvailable()) {
                ResortApplication.showNoInternetAlert("Unable to Refresh Data");
            }
        }
        // Refreshes the popup on every resume, so a notice that starts or ends while the fragment
        // is paused shows correctly on return.
        updatePopupNotice();
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Action", "Home Screen");
    }


    /**
     * Order matters: the dictionary is pruned first, then static cell styles are set, and only
     * then are cells built, so every cell constructed below runs after the statics are assigned.
     * The alert section is removed at index 1 before the banner check at index 0; reversing them
     * would shift the alert section to index 0 and make the index 1 check look at the wrong
     * section. Both checks assume the sections array has at least two entries.
     */
    public void setViews(View view) {
        String cString;
        Dictionary mapItems = (Dictionary) DataUtils.loadData(null, ResortApplication.dataStore.summerSeason ? "Home_summer" : "Home");

        //If there is no alert message, remove the alert section
        if (ConditionsData.getInstance().alertMessage == null) {
            JsonArray jsonArray = (JsonArray) mapItems.objectForKey(kHomeSections);
            Dictionary alert = (Dictionary) jsonArray.objectAt(1);
            if (alert.getBool(kHomeAlertSection)) {
                // Removed only when the entry at index 1 is flagged as the alert section; any
                // other section there stays.
                jsonArray.removeAt(1);
            }
        }
        // Remove the leading banner cell unless the tile notice is currently active
        NoticeManager nm = NoticeManager.getInstance();
        boolean tileActive = false;
        // Both bounds are exclusive, so a notice is not active at exactly its start or end
        // instant. A null tile dictionary leaves tileActive false, and so does any exception from
        // parsing or missing dates, because the empty catch falls through to the removal below.
        try {
            if (nm.tileDictionary != null) {
                Date now = new Date();
                Date start = IsoDates.parseIsoDate(nm.tileDictionary.getString("startDate"));
                Date end = IsoDates.parseIsoDate(nm.tileDictionary.getString("endDate"));
                if (now.after(start) && now.before(end)) {
                    tileActive = true;
                }
            }
        } catch(Exception nfe) {
        }
        if(!tileActive) {
            JsonArray jsonArray = (JsonArray) mapItems.objectForKey(kHomeSections);
            Dictionary sectionDict = (Dictionary) jsonArray.objectAt(0);

            JsonArray array = (JsonArray) sectionDict.objectForKey(kHomeCells);
            Dictionary alert = (Dictionary) array.objectAt(0);
            String typeName = alert.getString("cellType");
            if("BannerCell".equals(typeName)) {
                // This removes the whole first section, not just its first cell, whenever that
                // section starts with a BannerCell.
                jsonArray.removeAt(0);
            }
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.fragback);
        imageView.setBackground(ResortApplication.drawableByName(ResortApplication.dataStore.summerSeason?"homebackground_summer":"homebackground"));

        HomeView homeView = view.findViewById(R.id.homeview);
        ViewTreeObserver vto = homeView.getViewTreeObserver();
        vto.addOnPreDrawListener(new PreDrawListener(homeView));

        homeView.setViews(mapItems);

        // Each color below follows the same rule: a key present in the dictionary is parsed with
        // DataUtils.parseColor, and an absent key falls back to the theme color or a resource
        // color.
        int tColor;
        String mColor = mapItems.getString(kHomeBackground);
        if (mColor != null) {
            tColor = DataUtils.parseColor(mColor);
        } else {
            tColor = ResortApplication.dataStore.themeColor;
        }
        view.setBackgroundColor(tColor);

        BaseCell.pa = pa;
        // Configure view colors and fonts
        mColor = mapItems.getString(kHomeTintColor);
        if (mColor != null) {
            tColor = DataUtils.parseColor(mColor);
        } else {
            tColor = ResortApplication.resources.getColor(R.color.resortblue);
        }
        BaseCell.foregroundColor = tColor;

        mColor = mapItems.getString(kHomeTileColor);
        if (mColor != null) {
            tColor = DataUtils.parseColor(mColor);
        } else {
            tColor = ResortApplication.dataStore.themeColor;
        }
        BaseCell.tileColor = tColor;

        mColor = mapItems.getString(kHomeValueColor);
        if (mColor != null) {
            tColor = DataUtils.parseColor(mColor);
        } else {
            tColor = ResortApplication.resources.getColor(R.color.tilevaluecolor);
        }
        BaseCell.valueColor = tColor;
        // Runs after all three colors are assigned.
        BaseCell.setDefaultBackground();        // install default cell backgrounds

        String fontName = mapItems.getString(kHomeFontTitle);
        BaseCell.titleFace = DataUtils.typefaceNamed(fontName);
        fontName = mapItems.getString(kHomeFontStandard);
        BaseCell.standardFace = DataUtils.typefaceNamed(fontName);

        // retrieve override typeface
        BaseCell.overlayFace = ResortApplication.dataStore.getOverlayFont();

        // configure header cell attributes
        fontName = mapItems.getString(kHomeFontHeader);
        HeaderFooterCell.defaultTypeface = DataUtils.typefaceNamed(fontName);
        HeaderFooterCell.setDefaultTintColor(mapItems.getString(kHomeHeaderFooterTintColor));
        HeaderFooterCell.setDefaultBackgroundColor(mapItems.getString(kHomeHeaderFooterColor));
        // Clearing the views and the list lets setViews run again without duplicating cells.
        homeView.removeAllViews();
        cells.clear();

        JsonArray jsonArray = (JsonArray) mapItems.objectForKey(kHomeSections);
        for (Object object : jsonArray.items) {
            Dictionary sectionDict = (Dictionary) object;
            Dictionary dictionary2 = (Dictionary) sectionDict.objectForKey(kHomeSectionHeader);
            if (dictionary2 != null) {
                // build header cell
                View v;
                // A line header becomes a SizedCell showing a vertical separator tinted with the
                // cell's tint color. A section lineSpacing of zero or less, including a missing
                // key that reads as 0, falls back to the HomeView default; for example 0 gives
                // defaultLineSpacing and 12 gives 12.
                if (dictionary2.getBool("lineHeader") ) {
                    SizedCell sizedCell = new SizedCell(pa,R.layout.home_header_sized_cell,dictionary2);
                    sizedCell.view = sizedCell.findViewById(R.id.line);
                    sizedCell.view.setBackgroundColor(sizedCell.tintColor);
                    sizedCell.vertical = true;    // we need vertical separators
                    int lineSpacing = sectionDict.getInt(HomeViewController.kHomeLineSpacing);
                    if (lineSpacing <= 0) { lineSpacing = (int) homeView.defaultLineSpacing; }
                    sizedCell.setSize(lineSpacing);
                    v = sizedCell;
                } else {
                    StyledCell styledCell = new StyledCell(pa,R.layout.home_header_cell,dictionary2);
                    TextView leftText = (TextView) styledCell.findViewById(R.id.leftText);
                    TextView centerText = (TextView) styledCell.findViewById(R.id.centerText);
                    TextView rightText = (TextView) styledCell.findViewById(R.id.rightText);
                    ImageView leftImage1 = (ImageView) styledCell.findViewById(R.id.leftImage1);
                    ImageView leftImage2 = (ImageView) styledCell.findViewById(R.id.leftImage2);
                    ImageView rightImage1 = (ImageView) styledCell.findViewById(R.id.rightImage2);
                    ImageView rightImage2 = (ImageView) styledCell.findViewById(R.id.rightImage1);

                    leftText.setText(dictionary2.getString("leftText"));
                    centerText.setText(dictionary2.getString("centerText"));
                    rightText.setText(dictionary2.getString("rightText"));
                    // A null default typeface leaves the layout's fonts untouched.
                    if (HeaderFooterCell.defaultTypeface != null) {
                        leftText.setTypeface(HeaderFooterCell.defaultTypeface);
                        centerText.setTypeface(HeaderFooterCell.defaultTypeface);
                        rightText.setTypeface(HeaderFooterCell.defaultTypeface);
                    }
                    // A tint color of 0 is treated as unset, so the texts keep the layout's
                    // colors.
                    if (styledCell.tintColor != 0) {
                        leftText.setTextColor(styledCell.tintColor);
                        centerText.setTextColor(styledCell.tintColor);
                        rightText.setTextColor(styledCell.tintColor);
                    }
                    // Each of image1 to image4 is loaded by drawable name and made visible only
                    // when its key is present; absent keys leave that image view as the layout
                    // defines it.
                    cString = dictionary2.getString("image1");
                    if ( cString != null) {
                        leftImage1.setImageDrawable(ResortApplication.drawableByName(cString));
                        leftImage1.setVisibility(View.VISIBLE);
                    }
                    cString = dictionary2.getString("image2");
                    if ( cString != null) {
                        leftImage2.setImageDrawable(ResortApplication.drawableByName(cString));
                        leftImage2.setVisibility(View.VISIBLE);
                    }
                    cString = dictionary2.getString("image3");
                    if ( cString != null) {
                        rightImage1.setImageDrawable(ResortApplication.drawableByName(cString));
                        rightImage1.setVisibility(View.VISIBLE);
                    }
                    cString = dictionary2.getString("image4");
                    if ( cString != null) {
                        rightImage2.setImageDrawable(ResortApplication.drawableByName(cString));
                        rightImage2.setVisibility(View.VISIBLE);
                    }
                    v = styledCell;
                }
                // add header cell
                homeView.addView(v);
            }
            // Every section is expected to carry a cells array; cells are added after the
            // section's header, in array order.
            JsonArray jsonArray2 = (JsonArray) sectionDict.objectForKey(kHomeCells);
            for (Object object2 : jsonArray2.items) {
                Dictionary cellDict = (Dictionary) object2;
                String cellType = cellDict.getString("cellType");
                // cell classes are looked up by their cellType name
                try {
                    // cellType must be the simple name of a BaseCell subclass in
                    // com.welriria.cells with a public (Context, Dictionary) constructor. A
                    // missing or null name, a wrong type, a throwing constructor or a null button
                    // lands in the catch. That cell is skipped and the rest still load.
                    Class<?> cls = Class.forName("com.welriria.cells." + cellType);
                    Constructor<?> constr = cls.getConstructor(Context.class, Dictionary.class);
                    Object[] innerObjects = new Object[]{pa, cellDict};
                    BaseCell homeCell = (BaseCell)constr.newInstance(innerObjects);

                    // Each cell's own dictionary is bound to its click listener and also stored as
                    // the view tag, so a tap can be traced back to its entry.
                    homeCell.button.setOnClickListener(new CellClickListener(this, cellDict, 0));
                    homeCell.setTag(cellDict);
                    homeView.addView(homeCell);
                    // Only cells that were fully built and added reach this list, so onDestroyView
                    // unregisters just those.
                    cells.add(homeCell);


                } catch (Exception e) {
                    Log.e("++++","Can't load " + cellType + " cell");
                }
            }
        }
        // One layout request after all views are added, instead of one per added cell.
        homeView.requestLayout();

    }

}
