package com.welriria.apis;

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
    public int camIndex;
    public Dictionary camItem;
    
    // Video player
    public PlayerView playerView;
    public H0.E_2 player;
    public A0.D_2 mediaSource;
    
    // Webcam viewer
    public WebView webView;
    
    // Alternative view (video or webcam), null for still-only cams
    public ViewGroup currentView;
    
    
    /**
     * Loads the still image and, for a non-empty cam list, prepares the player or WebView from the
     * chosen cam's keys. With an empty list camItem and currentView stay null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        // Bottom right function button
        closeButton.setOnClickListener(new DispatchClickListener(this, 2));
        
        // Get current camera
        Bundle bundle = getArguments();
        // The index is the list section passed by CamListController.tappedAt.
        camIndex = bundle.getInt("camIndex");
        int numCams = CamsManager.getInstance().cams.items.size();
        if (numCams > 0)
        {
            // Get cam data & first image
            if (camIndex>=numCams)
            {
                // Guard against the cam list having shrunk
                camIndex = 0;
            }
            // Uses the corrected index, so a cam list that shrank since the tap shows cam 0
            // instead of failing.
            camItem = (Dictionary)CamsManager.getInstance().cams.objectAt(camIndex);
            
            initialZoomApplied = true;
            zoomView.setImageBitmap(CamsManager.getInstance().loadCamImage(camIndex));
            
            // videoURL wins: a cam with both keys gets only the player, never the WebView.
            if (camItem.stringForKey("videoURL") != null)
            {
                playerView = (PlayerView)v.findViewById(R.id.player);
                
                // Build the player
                H0.p_2 builder = new H0.p_2(host);
                D0.a_2.j(!builder.u);
                builder.u = true;
                player = new H0.E_2(builder);
                playerView.setPlayer(player);
                
                // Build the media item for the stream
                Uri vURL = Uri.parse(camItem.stringForKey("videoURL"));
                A0.v_2 clippingBuilder = new A0.v_2();
                List subtitles = Collections.EMPTY_LIST;
                I4.Y_2 emptyList = I4.Y_2.e;
                A0.y_2 liveBuilder = new A0.y_2();
                A0.B_2 requestMetadata = A0.B_2.a;
                A0.A_2 localConfig = vURL != null ? new A0.A_2(vURL, null, null, subtitles, emptyList, -9223372036854775807L) : null;
                mediaSource = new A0.D_2("", new A0.x_2(clippingBuilder), localConfig, new A0.z_2(liveBuilder), A0.G_2.B, requestMetadata);
                
                // A non-null currentView is what onStart and updateTitle test to treat the cam as
                // switchable.
                currentView = playerView;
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
                // Media in the control page starts only after a user tap.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                webView.setWebChromeClient(new WebChromeClient());
                
                currentView = webView;
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        
        setHasOptionsMenu(true);
        return v;
    }
    
    
    /**
     * The ◉ suffix and back icon mean the alternative view is showing. Otherwise the plain title
     * and video icon offer to switch to it.
     */
    public final void updateTitle(int camIdx)
    {
        String title = CamsManager.getInstance().getCamName(camIdx);
        View current = currentView;
        if (current!=null && current.getVisibility()==View.VISIBLE)
        {
            titleView.setText(title + " \u25c9");
            closeButton.setImageResource(R.drawable.ic_video_camera_back_white_24px);
            return;
        }
        titleView.setText(title);
        closeButton.setImageResource(R.drawable.ic_videocam_white_24px);
    }
    
    
    /**
     * The hint appears once: the flag is written before the alert, so dismissing it without
     * reading still stops repeats. Still-only cams never set the flag.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        
        // Popover str (toast)
        if (currentView!=null && !AppPrefs.getBoolean("pref_videoToggle"))
        {
            AppPrefs.putBoolean("pref_videoToggle", true);
            ResortApplication.showAlert("Video Cams", "Tap camera icon to switch between still image and live video");
        }
        
        // "pageTitle" is the cam name set by CamListController.tappedAt.
        ResortApplication.logEvent("Image", "Cam: " + args.getString("pageTitle"));
    }
    
    
    /**
     * Only video cams created a player, so still-only and WebView cams skip this teardown.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        
        H0.E_2 player = this.player;
        if (player!=null)
        {
            // Release the player
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.8.0] [")
                    .append(D0.H_2.a).append("] [");
            String modules;
            synchronized (A0.E_2.class)
            {
                modules = A0.E_2.b;
            }
            D0.a_2.t("ExoPlayerImpl", builder.append(modules).append("]").toString());
            player.c0();
            player.B.f();
            player.C.a(false);
            player.D.a(false);
            
            // Stop the internal playback thread
            H0.K_2 internalPlayer = player.l;
            boolean released;
            // H is set before posting, so a second pass takes the else branch and posts nothing. A
            // dead thread counts as released.
            if (!internalPlayer.H && internalPlayer.j.getThread().isAlive())
            {
                internalPlayer.H = true;
                D0.f_2 condition = new D0.f_2(internalPlayer.p);
                internalPlayer.h.a(7, condition).b();
                released = condition.b(internalPlayer.u);
            }
            else
            {
                released = true;
            }
            // The extra listener event is queued only when release was not confirmed, and before
            // m.d() runs.
            if (!released)
            {
                player.m.e(10, new A0.q(10));
            }
            player.m.d();
            // Handler.removeCallbacksAndMessages(null) drops every pending callback and message on
            // that handler.
            player.j.a.removeCallbacksAndMessages(null);
            
            // Remove the analytics listener from the bandwidth meter
            V0.d_2 bandwidthMeter = player.u;
            I0.g_2 analytics = player.s;
            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList)((V0.g_2)bandwidthMeter).c.b;
            // The loop walks the CopyOnWriteArrayList snapshot, so removing inside it is allowed.
            // Each match is flagged before removal.
            for (V0.c_2 listener : (CopyOnWriteArrayList<V0.c_2>)listeners)
            {
                if (listener.b == analytics)
                {
                    listener.c = true;
                    listeners.remove(listener);
                }
            }
            
            // Reset the playback info
            H0.e0 playbackInfo = player.u0;
            if (playbackInfo.p)
            {
                player.u0 = playbackInfo.a();
            }
            // Each step reads the player.u0 written by the step before, so the order must stay.
            H0.e0 idleInfo = H0.E_2.M(player.u0, 1);
            player.u0 = idleInfo;
            H0.e0 resetInfo = idleInfo.c(idleInfo.b);
            player.u0 = resetInfo;
            resetInfo.q = resetInfo.s;
            player.u0.r = 0L;
            
            I0.g_2 analyticsCollector = player.s;
            D0.C_2 handler = analyticsCollector.h;
            D0.a_2.k(handler);
            handler.c(new D0.t_2(analyticsCollector, 7));
            player.S();
            
            Surface surface = player.f0;
            // Nulling after release keeps a later pass from releasing the same Surface twice.
            if (surface != null)
            {
                surface.release();
                player.f0 = null;
            }
            player.o0 = C0.c_2.c;
        }
    }
}
