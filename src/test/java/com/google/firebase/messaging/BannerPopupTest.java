package com.google.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import java.util.Date;

import app.lifts.AppPrefs;
import app.lifts.IsoDates;
import app.lifts.ResortApplication;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.notification.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app banner of a silent push: shown in its time window, up to its limit, and its page on a tap. */
@RunWith(RobolectricTestRunner.class)
public class BannerPopupTest {
   /** A silent push with dataType -2 (an in-app banner), as Pushwoosh hands it to the app. */
   private static void bannerPush(MasterViewController activity, Date start) throws Exception {
      Pushwoosh.getInstance().deliver(new PushMessage(null, null, null, "{\"dataType\":-2,\"title\":\"Village 8 Open\",\"message\":\"Summit rides from 9am.\","
            + "\"startTime\":\"" + IsoDates.formatIsoDate(start) + "\",\"validMinutes\":60,\"repeatInterval\":0,\"repeatLimit\":2,"
            + "\"priority\":0,\"url\":\"https://www.perisher.example/news\"}", true));
      StartApp.settle(300);
   }

   @Test
   public void bannerShowsInItsWindowUpToItsLimitAndOpensItsPage() throws Exception {
      MasterViewController activity = StartApp.launch();
      bannerPush(activity, new Date(System.currentTimeMillis() - 300000L));
      PopupWindow popup = (PopupWindow) v_2.f.c;
      assertTrue(popup.isShowing());
      String texts = StartApp.texts(popup.getContentView());
      assertTrue(texts, texts.contains("Village 8 Open") && texts.contains("Summit rides from 9am.") && texts.contains("Tap for more information…"));
      assertEquals(1, AppPrefs.getInt("kBannerDisplayCount"));

      popup.getContentView().performClick();
      StartApp.settle(500);
      assertFalse(popup.isShowing());
      assertEquals("https://www.perisher.example/news", StartApp.top(activity).getArguments().getString("url"));

      // each return to the foreground shows it again, up to repeatLimit
      Thread.sleep(5);
      ResortApplication.broadcastIntent(".appToForeground");
      StartApp.settle(300);
      assertEquals(2, AppPrefs.getInt("kBannerDisplayCount"));
      ((PopupWindow) v_2.f.c).dismiss();
      ResortApplication.broadcastIntent(".appToForeground");
      StartApp.settle(300);
      assertEquals(2, AppPrefs.getInt("kBannerDisplayCount"));

      // a banner whose window has not begun waits
      bannerPush(activity, new Date(System.currentTimeMillis() + 300000L));
      assertEquals(0, AppPrefs.getInt("kBannerDisplayCount"));
      assertFalse(((PopupWindow) v_2.f.c).isShowing());
   }
}
