/*
 * Lists one section per cam held by CamsManager. Each section has an image row and, when the cams
 * config has an "itemSeparator" entry, a separator row below it. The row index doubles as the view
 * type, so holderForType turns row 0 into a cam image holder and row 1 into a separator holder.
 * onCreate wires the broadcast filter, loads the placeholder bitmap and chooses header or footer
 * titles from the config. onResume reloads when the data is older than the user's refresh interval
 * and performs any queued scroll, and tapping a row opens a CameraFragment for that section's cam.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.lifts.CamsManager;
import app.lifts.AppPrefs;
import app.lifts.ResortApplication;
import model.Dictionary;

import java.util.Date;

//
// List of cams
//
public class CamListController extends TableFragment
{
    /**
     * Section to scroll to on the next resume, or -1 for none; it is reset to -1 once used.
     */
    public int pendingScrollSection = -1;
    /**
     * Starts at the epoch, so the first staleness check finds the data old for any interval
     * shorter than the current time in milliseconds.
     */
    public Date lastRefresh = new Date(0L);
    
	// Shown while a cam image is not loaded
	public Bitmap placeholder;
    
    
	public final BroadcastHandler refreshReceiver = new BroadcastHandler(CamListController.this, 3);

    /**
     * Page factory called by MainActivity.openPage; the cam list reads its settings from
     * CamsManager, not from the page entry.
     */
    public static CamListController newInstance(Dictionary page)
    {
        return(new CamListController());
    }

    @Override
    public final BaseCellHolder holderForType(int viewType)
    {
        // Only view type 0 gets an image holder. Every other type, in practice row 1, gets a
        // separator holder built with its own type 0, the sizing variant.
        if (viewType == 0)
        {
            return(new ImageRowHolder(CamListController.this, 0));
        }
        else
        {
            return(new SeparatorRowHolder(CamListController.this, 0));
        }
    }
    
    
    @Override
    public final int numberOfRowsInSection(int section)
    {
        // The presence of the key, not its value, decides whether each section gets the extra
        // separator row.
        if (CamsManager.getInstance().camsConfig.map.containsKey("itemSeparator"))
        {
            return(2);
        }
        else
        {
            return(1);
        }
    }
    
    
    @Override
    public final int numberOfSections()
    {
        return(CamsManager.getInstance().cams.items.size());
    }
    
    
    @Override
    public final int viewTypeAt(IndexPath indexPath)
    {
        // Row 0 is the image and row 1 the separator, so the row number serves directly as the
        // view type.
        return(indexPath.row);
    }
			
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		lFilter = new IntentFilter(CamsManager.camsUpdatedAction);
		lFilter.addAction(CamsManager.camUpdatedAction);
		lFilter.addAction(".networkOn");
		lReceiver = refreshReceiver;
		
		// Decoded once here and shared by every image row of this list until that row's cam image
		// loads.
		placeholder = BitmapFactory.decodeResource(pa.getResources(), R.drawable.ic_videocam_white);
        
	    showSeparator = false;
        
        // Cam names appear either as section headers or as section footers, never both.
        if (CamsManager.getInstance().camsConfig.boolForKey("titleInHeader"))
        {
            headersEnabled(true);
            footersEnabled(false);
        }
        
        else
        {
            headersEnabled(false);
            footersEnabled(true);
        }
        
		configureFromDictionary(CamsManager.getInstance().camsConfig);
	}
    
    
    @Override
    public final void onResume()
    {
        super.onResume();

        refreshIfStale();

        // The bounds check guards against a section queued before the cam list shrank.
        if (pendingScrollSection >= 0 && pendingScrollSection < numberOfSections())
        {
            scrollToSectionRow(new IndexPath(pendingScrollSection, 0));
            pendingScrollSection = -1;
        }
    }


    @Override
    public final void onStart()
    {
        super.onStart();
        ResortApplication.logScreenView("Image", "Cams");
    }


	public final void refreshIfStale()
	{
        long interval = AppPrefs.getRefreshInterval("pref_refreshCams");
        // The comparison is strict. With a 60000 ms interval and a refresh 30 s ago, 30000 > 60000
        // is false and nothing reloads.
        if ((System.currentTimeMillis() - lastRefresh.getTime()) > interval)
        {
            dataUpdated();
            // Stamped after dataUpdated, so the next check measures from this reload.
            lastRefresh = new Date();
        }
    }
	
	
	@Override
	public final String titleForHeaderInSection(int section)
	{
		return(CamsManager.getInstance().getCamName(section));
	}


    @Override
    public final String titleForFooterInSection(int section)
    {
        return(CamsManager.getInstance().getCamName(section));
    }
	
	
	@Override
	public final void tappedAt(IndexPath ip)
	{
		// Get list
        Dictionary camItem = (Dictionary)CamsManager.getInstance().cams.objectAt(ip.section);

		// Open the cam page
		ZoomImageFragment camPage = new CameraFragment();
		camPage.argBundle.putString("pageTitle", camItem.stringForKey("name"));
		// The section index is the cam index. CameraFragment reads it back and falls back to 0 if
		// the list has since shrunk.
		camPage.argBundle.putInt("camIndex", ip.section);
		camPage.argBundle.putInt("orientation", 6);
		pa.showFragment(camPage);
	}
}
