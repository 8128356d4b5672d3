/*
 * Checks the web cam pages against the local server, with Robolectric's native graphics so that
 * real bitmaps can be compared. The list comes first, and tapping a row opens a CameraFragment
 * with its still image and a help dialog. The fragment's closeButton then switches between the
 * still and the live player.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The web cams: the list with the server's stills, a cam page and its video switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamListControllerTest {
   @Test
   public void listShowsStillsAndACamSwitchesToVideo() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Web Cams");
      StartApp.settle(1000);
      // StartApp.top gives the fragment now in front, and the cast fails if a different page
      // opened.
      CamListController cams = (CamListController) StartApp.top(activity);
      String names = StartApp.texts(cams.getView());
      // The cam names come from the server's list, and the first one must lead the text.
      assertTrue(names, names.startsWith("Perisher Village\n"));

      // Front Valley (section 1) has a still from the server and a video stream
      StartApp.tapRow(cams, 1, 0);
      CameraFragment cam = (CameraFragment) StartApp.top(activity);
      assertEquals("Front Valley", cam.titleView.getText().toString());
      Bitmap still = ((BitmapDrawable) cam.zoomView.getDrawable()).getBitmap();
      // The still on the page must be the very bitmap CamsManager loads for cam 1, the same index
      // as the tapped section.
      assertEquals(CamsManager.getInstance().loadCamImage(1), still);
      // A hint dialog opens with the cam page. It is closed before the toggle is pressed.
      assertTrue(StartApp.dialogTexts().contains("Tap camera icon to switch between still image and live video"));
      StartApp.closeDialogs();

      // The first press shows the player and hides the still, adds the ◉ mark to the title, and
      // loads the cam's stream URL.
      cam.closeButton.performClick();
      StartApp.settle(1000);
      assertEquals(View.VISIBLE, cam.playerView.getVisibility());
      assertEquals(View.GONE, cam.zoomView.getVisibility());
      assertEquals("Front Valley \u25c9", cam.titleView.getText().toString());
      assertEquals("http://stream.perisher.example/camera/frontvalley/relay/playlist.m3u8", cam.player.getCurrentMediaItem().localConfiguration.uri.toString());

      // A second press reverses all of this: the player is hidden and the plain title returns.
      cam.closeButton.performClick();
      StartApp.settle(300);
      assertEquals(View.GONE, cam.playerView.getVisibility());
      assertEquals("Front Valley", cam.titleView.getText().toString());

      // The home button pops the cam page, and the list is in front again.
      cam.getView().findViewById(R.id.homeBtn).performClick();
      StartApp.settle(500);
      assertTrue(StartApp.top(activity) instanceof CamListController);
   }
}
