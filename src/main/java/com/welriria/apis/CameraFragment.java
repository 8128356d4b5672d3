/*
 * Shows one cam full screen, with the still image loaded from CamsManager by index. A cam that
 * carries a "videoURL", or failing that a "controlURL", also gets a video player or a WebView as
 * an alternative view. The index from the arguments is clamped to 0 when it exceeds the current
 * cam count; with no cams nothing is loaded and currentView stays null. currentView decides the
 * toolbar button's visibility, the look of updateTitle and whether onStart shows its one-time
 * hint. The player built in onCreateView is released in onDestroy.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.lifts.AppPrefs;
import app.lifts.CamsManager;
import app.lifts.ResortApplication;
import model.Dictionary;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fullscreen camera page.
 *
 * Shows the still cam image via the base class. Cams with a video URL
 * also get a video player, cams with a control URL a WebView; for those
 * the toolbar button is shown so the user can switch views.
 */
public class CameraFragment extends ZoomImageFragment
{
    /**
     * Index into CamsManager's cam list after clamping, so it may differ from the index passed in
     * the arguments.
     */
    public int camIndex;
    /**
     * Stays null when the cam list was empty.
     */
    public Dictionary camItem;
    
    // Video player
    public PlayerView playerView;
    /**
     * Created only for cams with a video URL; onDestroy releases it.
     */
    public ExoPlayer player;
    /**
     * Built from the cam's "videoURL" string.
     */
    public MediaItem mediaSource;
    
    // Webcam viewer
    public WebView webView;
    
    // Alternative view (video or webcam), null for still-only cams
    public ViewGroup currentView;
    
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        // Bottom right function button
        closeButton.setOnClickListener(new DispatchClickListener(this, 2));
        
        // Get current camera
        Bundle bundle = getArguments();
        camIndex = bundle.getInt("camIndex");
        // Reading the live count, rather than trusting the argument, lets the page open after a
        // reload that removed cams.
        int numCams = CamsManager.getInstance().cams.items.size();
        if (numCams > 0)
        {
            // Get cam data & first image
            if (camIndex>=numCams)
            {
                // Guard against the cam list having shrunk
                camIndex = 0;
            }
            camItem = (Dictionary)CamsManager.getInstance().cams.objectAt(camIndex);
            
            initialZoomApplied = true;
            // Shows whatever CamsManager returns for this index.
            zoomView.setImageBitmap(CamsManager.getInstance().loadCamImage(camIndex));
            
            // The video URL is checked first, so a cam that has both URLs gets only the player.
            if (camItem.stringForKey("videoURL") != null)
            {
                playerView = (PlayerView)v.findViewById(R.id.player);
                
                // Build the player
                player = new ExoPlayer.Builder(host).build();
                playerView.setPlayer(player);
                
                // Build the media item for the stream
                Uri vURL = Uri.parse(camItem.stringForKey("videoURL"));
                mediaSource = MediaItem.fromUri(vURL);
                
                currentView = playerView;
                // The view-switch button is made visible only in the two branches that create an
                // alternative view.
                closeButton.setVisibility(View.VISIBLE);
            }
            else
            if (camItem.stringForKey("controlURL") != null)
            {
                webView = (WebView)v.findViewById(R.id.camWebView);
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // Media inside the control page starts only after a user gesture.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                webView.setWebChromeClient(new WebChromeClient());
                
                currentView = webView;
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        
        setHasOptionsMenu(true);
        return v;
    }
    
    
    public final void updateTitle(int camIdx)
    {
        String title = CamsManager.getInstance().getCamName(camIdx);
        View current = currentView;
        // The marker symbol and the back icon appear only while the alternative view is visible;
        // otherwise the plain title and the cam icon are shown.
        if (current!=null && current.getVisibility()==View.VISIBLE)
        {
            titleView.setText(title + " \u25c9");
            closeButton.setImageResource(R.drawable.ic_video_camera_back_white_24px);
            return;
        }
        titleView.setText(title);
        closeButton.setImageResource(R.drawable.ic_videocam_white_24px);
    }
    
    
    @Override
    public final void onStart()
    {
        super.onStart();
        
        // Popover str (toast)
        if (currentView!=null && !AppPrefs.getBool("pref_videoToggle"))
        {
            // The preference is set before the alert, so later starts skip the hint once it has
            // been shown.
            AppPrefs.putBool("pref_videoToggle", true);
            ResortApplication.showWarnAlert("Video Cams", "Tap camera icon to switch between still image and live video");
        }
        
        // pageTitle comes from argBundle, which CamListController.tappedAt fills with the cam's
        // name.
        ResortApplication.logScreenView("Image", "Cam: " + argBundle.getString("pageTitle"));
    }
    
    
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        
        // Still-only cams never build a player, hence the null check.
        ExoPlayer player = this.player;
        if (player!=null)
        {
            // Release the player
            player.release();
        }
    }
}
