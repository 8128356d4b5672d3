package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import app.lifts.CamsManager;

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

/** The web cams: the list with the server's stills, a cam page and its video switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamListControllerTest {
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

   @Test
   public void listShowsStillsAndACamSwitchesToVideo() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Web Cams");
      PageTaps.settle(1000);
      CamListController cams = (CamListController) PageTaps.top(activity);
      String names = PageTaps.texts(cams.getView());
      assertTrue(names, names.startsWith("Perisher Village\n"));

      // Front Valley (section 1) has a still from the server and a video stream
      PageTaps.tapRow(cams, 1, 0);
      CameraFragment cam = (CameraFragment) PageTaps.top(activity);
      assertEquals("Front Valley", cam.titleView.getText().toString());
      Bitmap still = ((BitmapDrawable) cam.zoomView.getDrawable()).getBitmap();
      assertEquals(CamsManager.getInstance().loadCamImage(1), still);
      assertTrue(PageTaps.dialogTexts().contains("Tap camera icon to switch between still image and live video"));
      PageTaps.closeDialogs();

      cam.closeButton.performClick();
      PageTaps.settle(1000);
      assertEquals(View.VISIBLE, cam.playerView.getVisibility());
      assertEquals(View.GONE, cam.zoomView.getVisibility());
      assertEquals("Front Valley \u25c9", cam.titleView.getText().toString());
      assertEquals("http://stream.perisher.example/camera/frontvalley/relay/playlist.m3u8", cam.player.getCurrentMediaItem().localConfiguration.uri.toString());

      cam.closeButton.performClick();
      PageTaps.settle(300);
      assertEquals(View.GONE, cam.playerView.getVisibility());
      assertEquals("Front Valley", cam.titleView.getText().toString());

      cam.getView().findViewById(R.id.homeBtn).performClick();
      PageTaps.settle(500);
      assertTrue(PageTaps.top(activity) instanceof CamListController);
   }
}
