/*
 * Rebuilds a sheet of pages from a plist dictionary serialized into the "pageSet" argument. Each
 * factory builds the sheet's arguments. onCreate parses the string back, and a parse failure
 * leaves an empty sheet. onCreateView wires the pager, its page-change callback and the bottom
 * button. onPageChanged sets the button to turn the page or, on the last page, to close the sheet.
 * onDismiss acts on the sheet's settings only when the confirmed flag is set.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welriria.app.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.home.MainActivity;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;
import model.PlistParser;

/**
 * Full-screen sheet of pages shown in a ViewPager2. The "pageSet" argument is a serialized plist
 * dictionary: pages (array of {image, headline, body}), and optionally buttonTitle (last page
 * button), pagesDate, openStore (a confirmed sheet opens the store page) and permission (a
 * confirmed sheet requests it). "rotatable" is read by MainActivity.applyOrientation.
 */
public class SheetDialog extends DialogFragment {

    /**
     * Name of the asset plist that create loads.
     */
    public static final String kWhatsNew = "WhatsNew";

    /**
     * When false, dismissing the sheet only closes it, with no permission request or store page.
     */
    public boolean confirmed;
    /**
     * Fragment fields are not kept when the system re-creates the fragment, so onCreate refills
     * this from the parsed plist when it is null.
     */
    public Date pagesDate;
    private Dictionary pageSet;
    private JsonArray pages;
    private ViewPager2 pager;
    private Button nextButton;

    /** The what's-new sheet from the asset plist WhatsNew, or null when it has no pages. */
    public static SheetDialog create(boolean rotatable) {
        Dictionary pageSet = (Dictionary) DataUtils.loadResource(null, kWhatsNew);
        // A missing set or an empty pages array gives null, so callers never show a blank sheet.
        if (pageSet == null || pageSet.getArray("pages") == null || pageSet.getArray("pages").size() == 0) {
            return null;
        }
        SheetDialog sheet = new SheetDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("rotatable", rotatable);
        bundle.putString("pageSet", pageSet.serialize());
        sheet.setArguments(bundle);
        // Read here as well as in onCreate, so createIfNeeded can compare dates before the sheet
        // is ever shown.
        sheet.pagesDate = pageSet.getDate("pagesDate");
        return sheet;
    }

    /**
     * The what's-new sheet when its pages are newer than the ones last shown (pref pagesDate). A
     * first install (no version stored before) always gets it.
     */
    public static SheetDialog createIfNeeded(boolean hadVersion) {
        SheetDialog sheet = create(false);
        // A sheet whose plist has no pagesDate is never offered through this path.
        if (sheet == null || sheet.pagesDate == null) {
            return null;
        }
        Date shown = AppPrefs.getDate("pagesDate");
        // Example: pagesDate equal to the stored date means after() is false, so null is returned;
        // a later pagesDate returns the sheet. With hadVersion false the stored date is ignored.
        if (hadVersion && shown != null && !sheet.pagesDate.after(shown)) {
            return null;
        }
        return sheet;
    }

    /** A one-page sheet; a button title makes the last button open the store page. */
    public static SheetDialog withPage(Dictionary page, String buttonTitle) {
        Dictionary pageSet = new Dictionary();
        JsonArray pages = new JsonArray(1);
        pages.add(page);
        pageSet.put("pages", pages);
        if (buttonTitle != null) {
            pageSet.put(buttonTitle, "buttonTitle");
            pageSet.put(Boolean.TRUE, "openStore");
        }
        SheetDialog sheet = new SheetDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("rotatable", false);
        bundle.putString("pageSet", pageSet.serialize());
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_NoActionBar);
        try {
            // The argument string is turned back into bytes for the parser. Any exception leaves
            // an empty dictionary, so the pager then has no pages.
            pageSet = (Dictionary) PlistParser.parse(new ByteArrayInputStream(
                    getArguments().getString("pageSet").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            pageSet = new Dictionary();
        }
        pages = pageSet.getArray("pages");
        if (pages == null) {
            pages = new JsonArray(0);
        }
        // Keeps the value set by create when this instance was built by that factory.
        if (pagesDate == null) {
            pagesDate = pageSet.getDate("pagesDate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.sheet_dialog, container, false);
        pager = content.findViewById(R.id.sheetPager);
        pager.setAdapter(new PageAdapter());
        pager.registerOnPageChangeCallback(new CallbackDispatcher(this));
        nextButton = content.findViewById(R.id.sheetButton);
        content.findViewById(R.id.sheetClose).setOnClickListener(new DismissClickListener(this, 1));
        // Sets the button for the first page before any page callback arrives; with one page, it
        // is already the closing button.
        onPageChanged(0);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).applyOrientation(this);
    }

    /** The last page's button confirms and closes the sheet; the others turn the page. */
    public void onPageChanged(int page) {
        if (nextButton == null) {
            return;
        }
        // Example: with 3 pages, pages 0 and 1 show Next and page 2 shows the closing title. With
        // no pages, size() - 1 is -1, so page 0 counts as last.
        if (page >= pages.size() - 1) {
            String title = pageSet.getString("buttonTitle");
            nextButton.setText(title != null ? title : "Done");
            nextButton.setOnClickListener(new DismissClickListener(this, 0));
        } else {
            nextButton.setText("Next");
            // Advances one page; the page-change callback then relabels the button.
            nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A detached sheet has no activity to request a permission or start the store intent from.
        if (!confirmed || getActivity() == null) {
            return;
        }
        String permission = pageSet.getString("permission");
        // A permission takes precedence: when both are set, only the permission is requested.
        if (permission != null) {
            ((MainActivity) getActivity()).requestPermission(permission);
        } else if (pageSet.getBoolean("openStore")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
        }
    }

    final class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            Dictionary page = pages.getDictionary(position);
            String image = page.getString("image");
            // A page without an image clears the drawable that a recycled holder may still show.
            holder.image.setImageDrawable(image != null ? ResortApplication.drawableByName(image) : null);
            holder.headline.setText(page.getString("headline"));
            holder.body.setText(page.getString("body"));
        }
    }

    static final class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView headline;
        final TextView body;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.pageImage);
            headline = view.findViewById(R.id.pageHeadline);
            body = view.findViewById(R.id.pageBody);
        }
    }
}
