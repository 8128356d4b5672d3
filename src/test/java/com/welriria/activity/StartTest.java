package com.welriria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.lifts.ResortApplication;

import com.welriria.app.R;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from the manifest, the home page with the local server's data, and every page of the list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
   @Test
   public void startShowsHomeWithServerData() throws Exception {
      MasterViewController activity = StartApp.launch();
      assertEquals("Perisher", ResortApplication.dataStore.getDisplayName());
      StringBuilder texts = new StringBuilder();
      StartApp.printTexts(activity.findViewById(R.id.screen), texts);
      // the lift tile counts the lifts of the server's feed
      assertTrue(texts.toString(), texts.toString().contains("Lifts open: 1/1"));
   }

   @Test
   public void everyPageOfTheListOpens() throws Exception {
      MasterViewController activity = StartApp.launch();
      for (int i = 1; i < activity.pageRegistry.items.size(); i++) {
         String name = ((Dictionary) activity.pageRegistry.get(i)).getString("controllerName");
         StartApp.openPage(activity, name);
         Fragment top = activity.fragmentManager.findFragmentById(R.id.screen);
         assertEquals(name, top.getClass().getSimpleName());
      }
   }
}
