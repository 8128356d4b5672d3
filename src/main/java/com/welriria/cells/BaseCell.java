/*
 * Base view for home-screen tiles, each described by a config Dictionary whose keys are the
 * constants below. The constructor inflates the subclass's layout into this RelativeLayout and
 * finds the shared child views. It then applies rounded clipping, the background and the tint
 * colors, and colors every text view under the inner group. Subclasses then call setTitle and
 * setImage, and may add actions to the filter and register the receiver with the event bus. The
 * static colors, typefaces and pa are shared by all cells and are read during construction and
 * title formatting, so they must be set before cells are built.
 */
package com.welriria.cells;

import Strings.NameBuilder;

import app.home.MainActivity;
import app.receivers.MultiActionReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriria.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.lifts.DataUtils;
import app.lifts.EventLoader;
import app.lifts.ResortApplication;

import model.Dictionary;
import model.JsonNumber;

public abstract class BaseCell extends RelativeLayout {

    /**
     * Keys looked up in a cell's config dictionary.
     */
    public static final String kHomeAction = "action";
    public static final String kHomeCellSubtitle = "subtitle";
    public static final String kHomeCellSubtitle2 = "subtitle2";
    public static final String kHomeCellOverlayTitle = "overlayTitle";
    public static final String kHomeCellDetailText = "detailText";
    public static final String kHomeCellImage = "image";
    public static final String kHomeCellExtraImage = "extraImage";
    public static final String kHomeCellKeepIconColor = "keepIconColor";
    public static final String kHomeCellTextLines = "textLines";
    public static final String kHomeCellTitleSize = "smallSize";
    public static final String kHomeCellShortName = "shortName";

    public static final String kHomeCellHideTitle = "hideTitle";
    public static final String kHomeCellBoldTitle = "boldTitle";
    public static final String kHomeCellTitleLeft = "titleLeft";

    public static final String kHomeCellBottomTitle = "bottomTitle";
    public static final String kHomeCellType = "cellType";
    public static final String kHomeCellTintColor = "cellTintColor";
    public static final String kHomeCellTextTintColor = "cellTextTintColor";
    public static final String kHomeCellTitleBackgroundColor = "titleBackgroundColor";
    public static final String kHomeCellTitleBackgroundImage = "titleBackgroundImage";

    public static final String kHomeCellTitle = "title";
    public static final String kHomeCellBackgroundColor = "cellBackgroundColor";
    public static final String kHomeCellBackgroundImage = "cellBackgroundImage";
    public static final String kHomeCellBackgroundRounded = "cellBackgroundRounded";
    public static final String kHomeCellImageModeFit = "imageModeFit";
    public static final String kHomeCellWidthMultiple = "widthMultiple";

    public TextView title;
    public TextView bottomTitle;
    public ImageView backgroundImageView;
    public Button button;


    public Dictionary dictionary;
    public ImageView imageView;
    protected IntentFilter filter;

    public int tintColor;
    public int textTintColor;

    /**
     * Shared by every cell: tileColor is the last-resort background and foregroundColor the
     * default tint.
     */
    public static int tileColor;
    public static int valueColor;
    public static int foregroundColor;
    /**
     * Zero means there is no default background drawable; setDefaultBackground fills it in.
     */
    private static int defaultBackgroundID=0;
    public static Typeface titleFace;
    public static Typeface overlayFace;
    public static Typeface standardFace;
    /**
     * formatTitle searches this activity's pageRegistry when a cell has no title text of its own.
     */
    public static MainActivity pa;

    /**
     * Created for each cell before any constructor body runs. The filter that subclasses register
     * it with exists only after the three-argument constructor.
     */
    protected BroadcastReceiver receiver = new MultiActionReceiver(this,2);

    /**
     * Leaves every view field and the filter null; only the three-argument constructor sets them
     * up.
     */
    public BaseCell(Context context) {
        super(context, null, 0);
    }

    public BaseCell(Context context, int layoutId, Dictionary config) {
        super(context, null, 0);
        // Attaches the layout's children directly to this cell, so the findViewById calls below
        // search that layout. Any of these views may be absent from a layout and then stays null.
        LayoutInflater.from(context).inflate(layoutId, this);

        this.filter = new IntentFilter(".appToForeground");
        this.dictionary = config;
        this.title = findViewById(R.id.title);
        this.bottomTitle = findViewById(R.id.bottomTitle);
        this.imageView = findViewById(R.id.imageView);
        this.backgroundImageView = findViewById(R.id.backgroundImageView);
        this.button =  findViewById(R.id.button);
        // A positive cellBackgroundRounded clips the cell to a round rect. For example, 8 gives a
        // corner radius of 8 times the screen density in pixels.
        float p = config.getFloat(kHomeCellBackgroundRounded);
        if(p > 0) {
            setOutlineProvider(new RoundedOutlineProvider(this, p));
            setClipToOutline(true);
        }

        // An explicit background color always wins. Otherwise a layout with its own
        // backgroundImageView gets no background here. A layout without one tries the named image,
        // then the default drawable, then tileColor.
        if(this.dictionary.get(kHomeCellBackgroundColor) != null) {
            setBackgroundColor(DataUtils.parseColor(config.getString(kHomeCellBackgroundColor)));
        }
        else if(this.backgroundImageView == null) {
            if(config.map.containsKey(kHomeCellBackgroundImage)) {
                setBackground(ResortApplication.drawableByName(config.getString(kHomeCellBackgroundImage)));
            }
            else if(defaultBackgroundID > 0) {
                setBackground(ResortApplication.instance.getDrawable(defaultBackgroundID));
            }
            else {
                setBackgroundColor(BaseCell.tileColor);
            }
        }

        // Tint falls back to foregroundColor, and text tint falls back to that tint, so setting
        // only cellTintColor colors icons and text alike.
        if(this.dictionary.get(kHomeCellTintColor) == null) {
            this.tintColor = BaseCell.foregroundColor;
        }
        else {
            this.tintColor =  DataUtils.parseColor(config.getString(kHomeCellTintColor));
        }

        if(this.dictionary.get(kHomeCellTextTintColor) == null) {
            this.textTintColor = this.tintColor;
        }
        else {
            this.textTintColor = DataUtils.parseColor(config.getString(kHomeCellTextTintColor));
        }

        // Runs last so that every text view in the inner group gets the final textTintColor. The
        // layout is expected to contain an inner view group.
        this.setTextTint(this.findViewById(R.id.inner));
    }

    /**
     * Walks the tree depth first. Text views, including buttons since Button extends TextView,
     * take textTintColor, and nested groups are searched in turn.
     */
    public void setTextTint(ViewGroup vg) {
        int childCount = vg.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = vg.getChildAt(i);
            if((child instanceof TextView)) {
                ((TextView) child).setTextColor(this.textTintColor);
            }
            else if((child instanceof ViewGroup)) {
                this.setTextTint((ViewGroup) child);
            }
        }
    }

    /**
     * In summer the summer drawable is tried first. If it isn't found (id 0), or if it isn't
     * summer and no id is set yet, the plain homecell drawable is used. Outside summer, an id
     * already set by an earlier call is kept.
     */
    public static void setDefaultBackground() {

        if(ResortApplication.dataStore.summerSeason) {
            BaseCell.defaultBackgroundID = ResortApplication.drawableId("homecell_summer");
        }

        if(BaseCell.defaultBackgroundID == 0) {
            BaseCell.defaultBackgroundID = ResortApplication.drawableId("homecell");
        }
    }

    public void init(Context context) {
    }

    /**
     * Needs a layout with backgroundImageView; the drawable is looked up by name.
     */
    public void setBackgroundImage(String imageName) {
        this.backgroundImageView.setImageDrawable(ResortApplication.drawableByName(imageName));
    }

    /**
     * Does nothing when the layout has no imageView or the config has no image key.
     */
    public void setImage() {
        if(this.imageView != null) {
            String image =  this.dictionary.getString(kHomeCellImage);
            if(image != null) {
                // dateImage picks a drawable whose name is made from event, today's date as
                // formatted by the event loader's dayFormat, and _w, so the icon follows the day.
                if(image.equals("dateImage")) {
                    Date today = new Date();
                    image = NameBuilder.concat("event", EventLoader.getInstance().dayFormat.format(today), "_w");
                }

                // keepIconColor keeps the drawable's own colors; otherwise the drawable is tinted
                // with tintColor.
                if(this.dictionary.getBoolean("keepIconColor")) {
                    this.imageView.setImageDrawable(ResortApplication.drawableByName(image));
                }
                else {
                    this.imageView.setImageDrawable(ResortApplication.tintedDrawableByName(this.tintColor, image));

                }
            }
        }
    }

    /**
     * The title goes into bottomTitle when bottomTitle is set, else into title, and its text comes
     * from the shortName key. The chosen view is returned so callers can style it further.
     */
    public TextView setTitle() {
        TextView target = this.dictionary.getBoolean(kHomeCellBottomTitle) ?  this.bottomTitle : this.title;
        this.formatTitle(target, kHomeCellShortName);
        return target;
    }

    /**
     * These hooks have empty bodies; subclasses that register with the event bus override
     * unregister and update.
     */
    public void resume() {
    }

    public void unregister(){

    }

    public void update(Intent extras){

    }

    /**
     * Applies the config's title rules to t. hideTitle hides the view and skips everything else.
     * Otherwise the text comes from key, or from the matching page when key is absent, and t is
     * made visible at the end.
     */
    public void formatTitle(TextView t, String key) {
        if(this.dictionary.getBoolean(kHomeCellHideTitle)) {
            t.setVisibility(GONE);
        }
        else {
            // Only layouts with a background image view get a title background color or the
            // contrast shadow.
            if(this.backgroundImageView != null) {
                String bbg = this.dictionary.getString(kHomeCellTitleBackgroundColor);
                if(bbg!=null)
                    t.setBackgroundColor(DataUtils.parseColor(bbg));
                else {
                    // dark shadow behind bright text, light shadow behind dark text
                    double basebrightness = DataUtils.brightness(this.textTintColor);
                    int shadowColor = basebrightness > .5f ? 0xBB000000 : 0xBBFFFFFF;
                    // The shadow radius is half the text size; for example, 32 px text gets a 16
                    // px blur.
                    t.setShadowLayer(t.getTextSize() / 2, 0, 0, shadowColor);
                }
            }

            // titleLeft gives left-aligned, vertically centred text; otherwise the text is centred
            // both ways.
            t.setGravity(this.dictionary.getBoolean(kHomeCellTitleLeft) ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER);

            if(BaseCell.titleFace != null) {
                t.setTypeface(BaseCell.titleFace);
            }

            if(this.dictionary.map.containsKey(kHomeCellTitleSize)) {
                float fontSize =  this.dictionary.getFloat(kHomeCellTitleSize);

                // Auto sizing is turned off first so that the fixed smallSize value, in sp, is not
                // overridden.
                t.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                t.setTextSize(fontSize);

            }


            if(this.dictionary.getBoolean(kHomeCellBoldTitle)) {
                // A null family with BOLD uses the default bold face, which replaces titleFace set
                // above.
                t.setTypeface(null, Typeface.BOLD);
            }

            String title = null;
            if(this.dictionary.get(key) == null) {
                // fall back to the title of the page with the same explain text
                MainActivity registry =  BaseCell.pa;
                Dictionary cellDictionary = this.dictionary;
                JsonNumber baseExplain = (JsonNumber)cellDictionary.get("baseExplainText");
                // The first registry entry whose baseExplainText equals this cell's supplies the
                // title. With no match, the title text is set to null.
                ArrayList rArray = registry.pageRegistry.items;
                Iterator rIterator =rArray.iterator();
                Dictionary rDict=null;
                while (rIterator.hasNext()) {
                    rDict=(Dictionary)rIterator.next();
                    Object rExplain = rDict.get("baseExplainText");
                    if (rExplain.equals(baseExplain))
                       break;
                    rDict=null;
                }
                if (rDict!=null) {
                    title =rDict.getString("fragmentTitle");
                }
            }
            else {
                title = this.dictionary.getString(key);
            }
            t.setText(title);
            if(this.dictionary.map.containsKey(kHomeCellTextLines)) {
                int lines =  this.dictionary.getInt(kHomeCellTextLines);
                // Zero or less means no line limit. For example, 3 allows three lines, and without
                // the key the title is limited to one line.
                t.setMaxLines(lines <= 0 ? Integer.MAX_VALUE : lines);
            }
            else {
                t.setMaxLines(1);
            }

            t.setVisibility(VISIBLE);
        }
    }

}
