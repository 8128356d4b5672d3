package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.lifts.GeoPoint;
import app.lifts.GridTransform;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import app.lifts.ResortMap;

import com.google.ar.sceneform.Node;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import geo.Coordinate;
import model.Dictionary;
import model.JsonArray;

import java.io.File;
import java.util.function.IntUnaryOperator;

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
      GridTransform grid = ResortMap.buildGridTransform((Dictionary) ((JsonArray) ResortApplication.dataStore.resortData.get("glTFMaps")).get(0));
      Coordinate fix = new Coordinate();
      fix.y = -36.4075 + 15 * 0.0004;
      fix.x = 148.4150 - 15 * 0.0001;
      // the walk's track: its outline and line (black, magenta) under the middle fix
      assertTrue("track drawn", darkest(terrain, ResortMap.projectPoint(fix, grid), Color::green) < 100);
      // the lift lines in yellow
      Dictionary lift = (Dictionary) LiftStatus.getInstance().liftsData.get(0);
      GeoPoint base = (GeoPoint) lift.get("basePoint");
      GeoPoint top = (GeoPoint) lift.get("topPoint");
      fix.y = (base.latitude + top.latitude) / 2;
      fix.x = (base.longitude + top.longitude) / 2;
      assertTrue("lift drawn", darkest(terrain, ResortMap.projectPoint(fix, grid), Color::blue) < 100);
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

   /** The least value of a channel around a point of the map, on the image drawn upside down. */
   private static int darkest(Bitmap terrain, PointF at, IntUnaryOperator channel) {
      int least = 255;
      for (int dx = -1; dx <= 1; dx++) {
         for (int dy = -1; dy <= 1; dy++) {
            least = Math.min(least, channel.applyAsInt(terrain.getPixel((int) at.x + dx, terrain.getHeight() - (int) at.y + dy)));
         }
      }
      return least;
   }
}
