/*
 * Tests the Notifications page: recent messages grouped by day, how a history reply becomes day
 * sections, and the topic switches that store push tags. The history route reads historyReply on
 * each request, so assigning the field changes what later history posts return without routing
 * again. The reply is parsed into PushManager's pendingTags: one array per day, newest day first,
 * and within each day newest message first. A failed history request raises a warning alert.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import app.lifts.PushManager;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;
import server.LocalServer;

/** The Notifications page: recent messages from the push history and the subscribed topics. */
@RunWith(RobolectricTestRunner.class)
public class PushViewControllerTest {
   /**
    * Volatile, so a value written by the test thread is seen by whatever thread serves the route.
    */
   private volatile String historyReply;

   /**
    * Returns the page without settling, so callers wait when they need its loads finished.
    */
   private static PushViewController openNotifications(MasterViewController activity) throws Exception {
      StartApp.openPage(activity, "PushViewController");
      return (PushViewController) StartApp.top(activity);
   }

   @Test
   public void recentMessagesShowByDayAndOpenTheirLink() throws Exception {
      MasterViewController activity = StartApp.launch();
      PushViewController page = openNotifications(activity);

      String texts = StartApp.pageTexts(activity);
      assertTrue(texts, texts.indexOf("Today") < texts.indexOf("Welcome"));
      assertTrue(texts, texts.indexOf("Yesterday") < texts.indexOf("Summer Lift Hours"));
      assertTrue(texts, texts.indexOf("Welcome") < texts.indexOf("Yesterday"));
      // only the message with a link offers it
      RecyclerView list = page.recyclerView;
      // Counts the link buttons that are visible among the list's attached rows and keeps the last
      // one found.
      int linkButtons = 0;
      Button link = null;
      for (int i = 0; i < list.getChildCount(); i++) {
         Button button = list.getChildAt(i).findViewById(R.id.pushLinkButton);
         if (button != null && button.getVisibility() == View.VISIBLE) {
            linkButtons++;
            link = button;
         }
      }
      assertEquals(1, linkButtons);
      // The click opens a web page whose arguments carry the message's link and title.
      link.performClick();
      StartApp.settle(1000);
      WebViewController web = (WebViewController) StartApp.top(activity);
      assertEquals("https://www.perisher.example/summer", web.getArguments().getString("url"));
      assertEquals("Summer Lift Hours", web.getArguments().getString("pageTitle"));
   }

   @Test
   public void historyReplyBecomesDaySectionsNewestFirst() throws Exception {
      DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
      LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
      // Four rows: one dated three days ago with plain string content and an empty link, one with
      // an unparsable date, and two dated now and one second later.
      historyReply = "{\"status_code\":200,\"response\":{\"rows\":["
            + "{\"title\":\"Old\",\"content\":\"plain text\",\"link\":\"\",\"send_date\":\"" + now.minusDays(3).format(format) + "\"},"
            + "{\"title\":\"Broken\",\"content\":{\"en\":\"x\"},\"send_date\":\"soon\"},"
            + "{\"title\":\"New\",\"content\":{\"en\":\"first\"},\"link\":\"https://www.perisher.example/new\",\"send_date\":\"" + now.format(format) + "\"},"
            + "{\"title\":\"Newer\",\"content\":{\"en\":\"second\"},\"send_date\":\"" + now.plusSeconds(1).format(format) + "\"}]}}";
      // Pushwoosh's history answers this made-up reply
      StartApp.server().route("cp.pushwoosh.com/json/1.3/getPushHistory", call -> new LocalServer.Reply(200, "application/json", historyReply));
      MasterViewController activity = StartApp.launch();
      openNotifications(activity);

      JsonArray days = PushManager.getInstance().pendingTags;
      // The "soon" row has no usable date, which leaves two days: today and three days ago.
      assertEquals("the undated message is dropped", 2, days.items.size());
      JsonArray today = (JsonArray) days.get(0);
      // Within a day, the message one second newer comes first.
      assertEquals("Newer", ((Dictionary) today.get(0)).getString("title"));
      assertEquals("New", ((Dictionary) today.get(1)).getString("title"));
      assertEquals("https://www.perisher.example/new", ((Dictionary) today.get(1)).getString("url"));
      Dictionary old = (Dictionary) ((JsonArray) days.get(1)).get(0);
      // Plain string content is used as the body as it stands.
      assertEquals("plain text", old.getString("body"));
      assertNull("an empty link is no link", old.getString("url"));

      // no messages: one empty day, under which the page explains what comes there
      historyReply = "{\"status_code\":200,\"response\":{\"rows\":[]}}";
      // Posting directly runs the history load again, now answered by the empty reply.
      PushManager.getInstance().postJson(new Dictionary(), "https://cp.pushwoosh.com/json/1.3/getPushHistory");
      StartApp.settle(1500);
      // An empty history still yields one empty day, under which the info text appears.
      assertEquals(1, PushManager.getInstance().pendingTags.items.size());
      String texts = StartApp.pageTexts(activity);
      assertFalse(texts, texts.contains("Newer"));
      // The info text is the string resource formatted with the resort name.
      assertTrue(texts, texts.contains(String.format(activity.getString(R.string.push_message_info), "Perisher")));

      // a history request that fails says so
      StartApp.server().route("cp.pushwoosh.com/json/1.3/getPushHistory", call -> new LocalServer.Reply(500, "text/plain", "down"));
      // With the route now answering 500, the same post ends in the warning alert.
      PushManager.getInstance().postJson(new Dictionary(), "https://cp.pushwoosh.com/json/1.3/getPushHistory");
      StartApp.settle(1500);
      assertTrue(StartApp.alertTexts(activity, "WarnAlert").contains("Unable to retrieve notifications."));
   }

   @Test
   public void switchingATopicStoresItsTag() throws Exception {
      // Notification permission is granted before launch so the app can register for push.
      Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
      MasterViewController activity = StartApp.launch();
      // back in the foreground, now with the app's token, the topics are loaded and subscribed
      ResortApplication.broadcastIntent(".appToForeground");
      // Waits for the foreground broadcast to load and subscribe the topics.
      StartApp.settle(3500);

      PushViewController page = openNotifications(activity);
      ((TabLayout) page.getView().findViewById(R.id.tabPicker)).getTabAt(1).select();
      StartApp.settle(500);
      PushNotificationViewHolder snow = topic(page, "Snow Reports");
      // A topic that is new to the app starts switched on.
      assertTrue("a new topic is on", snow.toggle.isChecked());
      snow.toggle.performClick();
      StartApp.settle(2500);
      // Turning the snow topic off stores 0 for its tag, while the lifts tag stays 1.
      assertEquals(0, StartApp.pushTag("snow"));
      assertEquals(1, StartApp.pushTag("lifts"));

      // back on the page later, the switch shows what is stored
      activity.onBackPressed();
      // Waits for the page to close before it is opened again.
      StartApp.settle(3000);
      page = openNotifications(activity);
      ((TabLayout) page.getView().findViewById(R.id.tabPicker)).getTabAt(1).select();
      StartApp.settle(500);
      assertFalse(topic(page, "Snow Reports").toggle.isChecked());
      // Only the topic that was switched off reads off.
      assertTrue(topic(page, "Lift Openings").toggle.isChecked());
   }

   /**
    * Searches only the rows attached to the list. If no row has the label, it throws an
    * AssertionError with the topic's name, which fails the test.
    */
   private static PushNotificationViewHolder topic(PushViewController page, String name) {
      RecyclerView list = page.recyclerView;
      for (int i = 0; i < list.getChildCount(); i++) {
         RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
         if (holder instanceof PushNotificationViewHolder && name.equals(((PushNotificationViewHolder) holder).label.getText().toString())) {
            return (PushNotificationViewHolder) holder;
         }
      }
      throw new AssertionError("no topic " + name);
   }
}
