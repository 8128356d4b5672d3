/*
 * Tests the leaderboard page and the challenge and milestone lists on My Tracks by driving the
 * launched app through the StartApp and Skier helpers. postDay runs before launch and posts
 * another skier's resort day to the server, so the month and day rankings hold a second row by the
 * time the page loads. Each test then signs up a fresh skier and reaches My Tracks through
 * openMyTracks. The milestone test swaps one server route for a fixed reply before launch, so the
 * counts it checks are known in advance.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.lifts.LeaderboardManager;
import server.LocalServer;

/** The leaderboard page and the challenges and milestones on My Tracks. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {
   /** Another skier posts a day of runs, as that skier's app does. */
   private static void postDay(String externalId, String name, double vertical, int runs) throws Exception {
      // The returned token lets the post below act as that other skier.
      String token = Skier.otherSkier(externalId, name, externalId + "@example.com");
      // Every run starts today at 10:00 UTC, and the loop changes the minute digit: five runs
      // start at 10:00 to 10:04. The one-digit minute holds only while runs stay below ten.
      String today = LocalDate.now() + "T10:00:00Z";
      JSONArray tracks = new JSONArray();
      for (int i = 0; i < runs; i++) {
         // The day's vertical is split evenly over its runs, with surface distance three times the
         // vertical: 1250 over 5 runs gives 250 m vertical and 750 m surface per run.
         tracks.put(new JSONObject().put("start_time", today.replace("10:00", "10:0" + i)).put("duration", 300)
               .put("distance_vertical", vertical / runs).put("distance_surface", 3 * vertical / runs).put("speed_max", 15));
      }
      Skier.api("POST", "users/" + externalId + "/resort_days", token, new JSONObject().put("resort_day",
            new JSONObject().put("log_date", today).put("resort_identifier", "PERISHER").put("tracks", tracks)).toString());
   }

   /**
    * Waits 1.5 s so the page's loads settle before it is taken off the top of the stack.
    */
   private static TrackViewController openMyTracks(MasterViewController activity) throws Exception {
      StartApp.openPage(activity, "TrackViewController");
      StartApp.settle(1500);
      return (TrackViewController) StartApp.top(activity);
   }

   @Test
   public void leaderboardRanksTheSkiersOfTheMonth() throws Exception {
      // Posted before launch so the month's ranking already holds this day when the leaderboard
      // loads.
      postDay("rival-lb-0001", "Rita Rival", 1250, 5);
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Lou Leader", "lou@example.com", "powder77");
      TrackViewController tracks = openMyTracks(activity);

      // The leaderboard is reached by tapping the header of the section keyed "track_leaderboard".
      tracks.tappedHeaderAt(TrackViewController.sectionForOf(tracks, "track_leaderboard"));
      StartApp.settle(2000);
      LeaderboardFragment page = (LeaderboardFragment) StartApp.top(activity);
      // A consent alert covers the page on its first opening, and the ranking is read only after
      // the positive button accepts it.
      assertTrue(StartApp.alertTexts(activity, "ConsentAlert").contains("Your Privacy"));
      StartApp.press(activity, "ConsentAlert", DialogInterface.BUTTON_POSITIVE);

      String texts = StartApp.pageTexts(activity);
      // the signed-in skier's own row first, then the month's ranking
      assertTrue(texts, texts.indexOf("Me") < texts.indexOf("Rita Rival"));
      // The seeded 1250 m of vertical is shown with a grouping separator.
      assertTrue(texts, texts.contains("1,250"));

      // today only: the day's ranking, under today's date
      page.seasonTabs.getTabAt(1).select();
      StartApp.settle(1500);
      // The date label must match today formatted as "MMMM d" in the default locale.
      assertEquals(new java.text.SimpleDateFormat("MMMM d").format(new java.util.Date()), page.dateRangeText.getText().toString());
      assertTrue(StartApp.pageTexts(activity).contains("Rita Rival"));

      // ranked by days instead: the day count becomes the order
      page.modeTabs.getTabAt(page.daysTabIndex).select();
      StartApp.settle(1500);
      // The switch changes the ordering column in the manager's shared request parameters.
      assertEquals("total_days_skied", LeaderboardManager.getInstance().leaderboardParams.getString("order_by"));
      assertTrue(StartApp.pageTexts(activity).contains("Rita Rival"));
   }

   @Test
   public void challengesAndMilestonesShowOnMyTracks() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Mia Milestone", "mia@example.com", "powder77");
      TrackViewController tracks = openMyTracks(activity);

      // listTexts keeps the rows in list order, so the indexOf comparisons below check order as
      // well as presence.
      String texts = StartApp.listTexts(tracks);
      assertTrue(texts, texts.contains("Challenges"));
      // running and coming campaigns are listed under their headings, in that order
      assertTrue(texts, texts.indexOf("In Progress") < texts.indexOf("Vertical Challenge"));
      assertTrue(texts, texts.indexOf("Vertical Challenge") < texts.indexOf("Coming Soon"));
      assertTrue(texts, texts.indexOf("Coming Soon") < texts.indexOf("Spring Distance"));
      // a finished campaign the skier took no part in is left out
      assertFalse(texts, texts.contains("Opening Week"));
      assertFalse(texts, texts.contains("Completed"));
      assertTrue(texts, texts.contains("Milestones"));
      // After the page loads, the manager's queue holds five items.
      assertEquals(5, LeaderboardManager.getInstance().queuedCommands.items.size());
   }

   @Test
   public void aDaysMilestoneCountsOneDayInTheSingular() throws Exception {
      // The milestones route is replaced before launch with one days milestone of value 5 and a
      // user result of 1. The page must therefore say "1 day" in the singular and show 5 − 1 = 4
      // days still to go.
      StartApp.server().route("api.slopeguide.example/api/v1/resorts/PERISHER/leaderboard_milestones", call -> new LocalServer.Reply(200, "application/json",
            "{\"leaderboard_milestones\":[{\"id\":3,\"order_by_column\":\"total_days_skied\",\"value\":5,\"user_results\":1,"
                  + "\"badge_image\":\"https://api.slopeguide.example/badges/milestone3.png\",\"description\":\"\"}]}"));
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Dan Day", "dan@example.com", "powder77");

      String texts = StartApp.listTexts(openMyTracks(activity));
      // The count and its label are separate views, so the newline sits between them.
      assertTrue(texts, texts.contains("1 day\ncompleted"));
      assertTrue(texts, texts.contains("You have 4 days still to go to reach the 5 days milestone!"));
   }
}
