package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.lifts.DataUtils;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/** The web view page: the help pages of the menu, the resort information, directions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @After
   public void endProcess() throws Exception {
      PageTaps.end();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static WebView webView(MasterViewController activity) {
      WebViewController page = (WebViewController) PageTaps.top(activity);
      return page.getView().findViewById(R.id.r_webView);
   }

   @Test
   public void helpItemsOpenTheBundledHelpPages() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      PageTaps.menu(activity, R.id.menu_help);
      assertEquals("file:///android_asset/help/Help_summer.html", shadowOf(webView(activity)).getLastLoadedUrl());
      assertTrue(DataUtils.readAsset("help/Help_summer.html").contains("Village Map"));
      activity.onBackPressed();
      PageTaps.settle(300);

      PageTaps.menu(activity, R.id.menu_help_gps);
      assertEquals("file:///android_asset/help/GPS.html", shadowOf(webView(activity)).getLastLoadedUrl());
      assertTrue(DataUtils.readAsset("help/GPS.html").contains("not meant for precise navigation"));
   }

   @Test
   public void resortInformationShowsThePrivacyNotice() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      PageTaps.menu(activity, R.id.menu_help_content);
      String page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
      assertTrue(page, page.contains("Perisher respects your privacy"));
      assertTrue(page, page.contains("<a href=\"https://www.perisher.example/privacy\">"));
   }

   @Test
   public void dynamicLinkOpensDrivingDirections() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Lakes & Rivers");
      PageTaps.tapRow(PageTaps.top(activity), 0, 2);
      assertEquals("https://www.google.com/maps/dir/?api=1&destination=Perisher+Valley+NSW&travelmode=driving", shadowOf(webView(activity)).getLastLoadedUrl());
   }
}
