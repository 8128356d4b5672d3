/*
 * Checks the web page controller through Robolectric's shadow of its WebView, which records what
 * was loaded instead of rendering it. One test opens the help page from the options menu and reads
 * the HTML handed to loadDataWithBaseURL; the other taps a row on the water page and reads the
 * last URL loaded.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The web view page: the resort information, directions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewControllerTest {
   /**
    * Looks the WebView up inside whichever controller is on top, so it only works after the page
    * has been opened.
    */
   private static WebView webView(MasterViewController activity) {
      WebViewController page = (WebViewController) StartApp.top(activity);
      return page.getView().findViewById(R.id.r_webView);
   }

   @Test
   public void resortInformationShowsThePrivacyNotice() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.menu(activity, R.id.menu_help_content);
      // The help page is loaded as data with a base URL, so its HTML comes from that record, not
      // from getLastLoadedUrl.
      String page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
      assertTrue(page, page.contains("Perisher respects your privacy"));
      assertTrue(page, page.contains("<a href=\"https://www.perisher.example/privacy\">"));
   }

   @Test
   public void dynamicLinkOpensDrivingDirections() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Lakes & Rivers");
      // Section 0, row 2 is "Driving Directions" in the water list; the expected URL carries the
      // destination with spaces as '+' and the driving travel mode.
      StartApp.tapRow(StartApp.top(activity), 0, 2);
      assertEquals("https://www.google.com/maps/dir/?api=1&destination=Perisher+Valley+NSW&travelmode=driving", shadowOf(webView(activity)).getLastLoadedUrl());
   }
}
