package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.ar.sceneform.Node;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The 3D track map, opened with the "3d" button of a day on My Tracks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {
   @Test
   public void aDaysRunsOpenOnTheModelOfTheMountain() throws Exception {
      Skier.writeTodaysWalk();
      MasterViewController activity = StartApp.launch();
      StartApp.tapTrackMap(StartApp.openMyTracks(activity), "3d");
      StartApp.settle(1500);
      MapFragment map = (MapFragment) StartApp.top(activity);
      assertEquals("Today's Tracks", activity.getSupportActionBar().getTitle());
      // the day's runs and the lifts drawn on the season's terrain image for the model
      Bitmap terrain = BitmapFactory.decodeFile(new File(MapFragment.cacheDir, "TerrainBase.jpg").getPath());
      Bitmap summer = BitmapFactory.decodeResource(activity.getResources(), R.drawable.perishersummer);
      assertEquals(summer.getWidth(), terrain.getWidth());
      assertEquals(summer.getHeight(), terrain.getHeight());
      MapRenderer model = null;
      for (Node node : map.sceneView.getScene().getChildren()) {
         if (node instanceof MapRenderer) {
            model = (MapRenderer) node;
         }
      }
      assertNotNull("model in the scene", model.getRenderable());
      // the view the resort configures (glTFMaps: viewLatitude 35, viewLongitude 20)
      assertEquals(35.0, model.latitude, 0.0);
      assertEquals(-20.0, model.longitude, 0.0);

      // a drag to the lower right tilts and turns the model
      View scene = map.sceneView;
      long time = SystemClock.uptimeMillis();
      float x = scene.getWidth() / 2f;
      float y = scene.getHeight() / 2f;
      scene.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
      for (int i = 1; i <= 10; i++) {
         scene.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x + i * 10, y + i * 5, 0));
      }
      scene.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x + 100, y + 50, 0));
      StartApp.settle(300);
      assertTrue("tilted: " + model.latitude, model.latitude > 35.0);
      assertTrue("turned: " + model.longitude, model.longitude > -20.0);
   }
}
