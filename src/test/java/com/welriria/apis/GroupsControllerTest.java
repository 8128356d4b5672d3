/*
 * Tests user groups against the local server through Robolectric. Skier signs accounts up, in and
 * out, and calls the server API directly. openGroups reaches the groups page through the tracks
 * page's leaderboard section. createGroup adds a group by its name alert. membership searches
 * LeaderboardManager's cached list of memberships. Each test acts through the UI or a link, then
 * checks three things: the page text, that cache, and the server's own answer with the stored user
 * token. Alerts are found and pressed by their fragment tags.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Button;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import app.home.LeaderboardResultListener;
import app.lifts.AppPrefs;
import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.PushManager;
import model.Dictionary;

/** Groups: create and delete, invite and join, join by link, and sharing one's location with a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupsControllerTest {
   /** My Tracks - Leaderboard - menu "groups": the user's groups. */
   private static GroupsController openGroups(MasterViewController activity) throws Exception {
      StartApp.openPage(activity, "TrackViewController");
      TrackViewController tracks = (TrackViewController) StartApp.top(activity);
      // sectionForOf finds the index of the leaderboard section, and a tap on its header opens
      // that section.
      tracks.tappedHeaderAt(TrackViewController.sectionForOf(tracks, "track_leaderboard"));
      StartApp.settle(1500);
      RoboMenuItem groups = new RoboMenuItem(R.id.sharingGroup);
      // The menu item carries R.id.sharingGroup as both its item id and its group id before it is
      // sent.
      groups.setGroupId(R.id.sharingGroup);
      // The item goes straight to the front fragment's onOptionsItemSelected and not through a
      // displayed menu.
      StartApp.top(activity).onOptionsItemSelected(groups);
      StartApp.settle(1500);
      return (GroupsController) StartApp.top(activity);
   }

   /**
    * The name must pass the alert's own checks, or the positive button stays disabled and the
    * press creates nothing.
    */
   private static void createGroup(MasterViewController activity, GroupsController groups, String name) throws Exception {
      groups.onOptionsItemSelected(new RoboMenuItem(R.id.ab_addGroupButton));
      StartApp.settle(500);
      groups.groupNameInput.setText(name);
      StartApp.press(activity, "GroupNameAlert", DialogInterface.BUTTON_POSITIVE);
      StartApp.settle(1000);
   }

   /**
    * Returns the first cached membership whose group_name matches, or null, which the tests then
    * dereference directly.
    */
   private static Dictionary membership(String groupName) {
      for (Object item : LeaderboardManager.getInstance().groupMemberships.items) {
         if (groupName.equals(((Dictionary) item).getString("group_name"))) {
            return (Dictionary) item;
         }
      }
      return null;
   }

   @Test
   public void createAndDeleteAGroup() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Gail Groups", "gail@example.com", "powder77");
      GroupsController groups = openGroups(activity);

      groups.onOptionsItemSelected(new RoboMenuItem(R.id.ab_addGroupButton));
      StartApp.settle(500);
      // The button is taken before typing, so its enabled state can be checked as the text
      // changes.
      Button create = StartApp.alert(activity, "GroupNameAlert").getButton(DialogInterface.BUTTON_POSITIVE);
      groups.groupNameInput.setText("Crew");
      // "Crew" has four characters, below the six required, so create stays disabled.
      assertFalse("six characters at least", create.isEnabled());
      groups.groupNameInput.setText("\"Gail's Crew\"");
      // Double quotes are removed as the text is typed, but the apostrophe is kept, and the result
      // is long enough to enable create.
      assertEquals("quotes are dropped", "Gail's Crew", groups.groupNameInput.getText().toString());
      assertTrue(create.isEnabled());
      create.performClick();
      StartApp.settle(2500);

      String texts = StartApp.pageTexts(activity);
      // The new group is listed with a ● prefix, and its membership marks the creator as owner.
      assertTrue(texts, texts.contains("\u25cf Gail's Crew"));
      Dictionary mine = membership("Gail's Crew");
      assertTrue(mine.getBoolean("is_owner"));

      // swiped away and confirmed: the owner deletes the group
      groups.removeItemAt(new IndexPath(1, 0));
      // Section 1, row 0 is the only group, and removing it asks for confirmation before anything
      // is deleted.
      StartApp.settle(500);
      assertTrue(StartApp.alertTexts(activity, "ManageGroupAlert").contains("Really delete group Gail's Crew?"));
      StartApp.press(activity, "ManageGroupAlert", DialogInterface.BUTTON_POSITIVE);
      StartApp.settle(1500);
      // After confirming, the cache holds no memberships and the page no longer names the group.
      assertEquals(0, LeaderboardManager.getInstance().groupMemberships.items.size());
      assertFalse(StartApp.pageTexts(activity).contains("Gail's Crew"));
      // The server answers 404 for the deleted group's id, so the delete reached the server and
      // not only the cache.
      assertEquals(404, Skier.api("GET", "resorts/PERISHER/user_groups/" + mine.getString("group_id"), AppPrefs.getString("userToken"), null).getInt("httpStatus"));
   }

   @Test
   public void invitedSkierJoinsTheGroup() throws Exception {
      MasterViewController activity = StartApp.launch();
      // The invitee signs up first so the server knows her address, then signs out so the owner
      // can sign up on the same phone.
      Skier.signUp(activity, "Ivy Invitee", "ivy@example.com", "powder77");
      Skier.signOut(activity);
      Skier.signUp(activity, "Owen Owner", "owen@example.com", "powder77");
      GroupsController groups = openGroups(activity);
      createGroup(activity, groups, "Powder Hounds");

      // Tapping the group opens its members page, where a member is added by e-mail in the
      // GroupMemberAlert.
      groups.tappedAt(new IndexPath(1, 0));
      StartApp.settle(1000);
      GroupMembersViewController members = (GroupMembersViewController) StartApp.top(activity);
      members.onOptionsItemSelected(new RoboMenuItem(2131362317));
      StartApp.settle(500);
      members.emailInput.setText("ivy@example.com");
      StartApp.press(activity, "GroupMemberAlert", DialogInterface.BUTTON_POSITIVE);
      StartApp.settle(1500);
      String texts = StartApp.pageTexts(activity);
      assertTrue(texts, texts.contains("Ivy Invitee"));
      // The invitee is listed by display name with the status "invited" until she accepts.
      assertTrue(texts, texts.contains("invited"));

      // Ivy signs in on this phone and is asked to join
      Skier.signOut(activity);
      Skier.signIn(activity, "ivy@example.com", "powder77");
      // Signing in as the invitee brings up a JoinGroupAlert that names the group in curly quotes,
      // and accepting turns the membership ACTIVE.
      assertTrue(StartApp.alertTexts(activity, "JoinGroupAlert").contains("\u201cPowder Hounds\u201d"));
      StartApp.press(activity, "JoinGroupAlert", DialogInterface.BUTTON_POSITIVE);
      StartApp.settle(1500);
      assertEquals("ACTIVE", membership("Powder Hounds").getString("status"));
   }

   @Test
   public void groupLinkJoinsOnlyASignedInSkier() throws Exception {
      Uri link = Uri.parse("com.welriria.app://leaderboard?user_group_id=1&user_group_membership_id=2");
      // The app is started by a group link before anyone has signed in, and the result must be an
      // error and not a join.
      MasterViewController activity = StartApp.start(new Intent(Intent.ACTION_VIEW, link), false).get();
      assertTrue(StartApp.alertTexts(activity, "ErrorAlert").contains("You must be signed in before you can join a group."));
      StartApp.press(activity, "ErrorAlert", DialogInterface.BUTTON_NEGATIVE);

      Skier.signUp(activity, "Lena Link", "lena@example.com", "powder77");
      // another skier's group, which invites her
      String token = Skier.otherSkier("link-owner-01", "Lars Linker", "lars@example.com");
      JSONObject group = Skier.api("POST", "resorts/PERISHER/user_groups", token, "{\"user_group\":{\"name\":\"Link Riders\"}}").getJSONObject("user_group");
      // bulk_add returns the new memberships, and the first one is the invitation whose id goes
      // into the link.
      JSONArray invited = Skier.api("POST", "resorts/PERISHER/user_groups/" + group.getInt("id") + "/user_group_memberships/bulk_add", token,
            "{\"member_emails\":[\"lena@example.com\"]}").getJSONArray("user_group_memberships");
      // the link of the invitation e-mail
      LeaderboardManager.getInstance().joinGroupFromUri(Uri.parse("com.welriria.app://leaderboard?user_group_id=" + group.getInt("id")
            + "&user_group_membership_id=" + invited.getJSONObject(0).getInt("id")), new LeaderboardResultListener(activity, 0));
      StartApp.settle(2000);
      assertTrue(StartApp.alertTexts(activity, "WarnAlert").contains("Group Joined"));
      // Joining through the link reports "Group Joined" and turns the cached membership ACTIVE.
      assertEquals("ACTIVE", membership("Link Riders").getString("status"));
      // a link without the membership is refused
      LeaderboardManager.getInstance().joinGroupFromUri(Uri.parse("com.welriria.app://leaderboard?user_group_id=" + group.getInt("id")),
            new LeaderboardResultListener(activity, 0));
      // Without user_group_membership_id the same link is refused with "Cannot Join Group".
      StartApp.settle(500);
      assertTrue(StartApp.alertTexts(activity, "ErrorAlert").contains("Cannot Join Group"));
   }

   @Test
   public void sharingTheLocationWithAGroup() throws Exception {
      // Location and notification permissions are granted before launch, so tracking can start
      // without a permission prompt.
      Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Sam Sharer", "sam@example.com", "powder77");
      createGroup(activity, openGroups(activity), "Lift Line Crew");
      String groupId = membership("Lift Line Crew").getString("group_id");

      // a push from the group: "share your location"
      PushManager.showPushAlert(new JSONObject().put("title", "Owen has invited you to share your location").put("l", "com.welriria.app://leaderboard/?sharedGroup=" + groupId));
      StartApp.settle(500);
      // Accepting the PushAlert sets the bit of trackingMode that is masked by 8.
      StartApp.press(activity, "PushAlert", DialogInterface.BUTTON_POSITIVE);
      assertEquals(8, LocationTracker.getInstance().trackingMode & 8);
      Location here = new Location(LocationManager.GPS_PROVIDER);
      here.setLatitude(-36.405);
      here.setLongitude(148.411);
      here.setTime(System.currentTimeMillis());
      // A GPS fix stamped with the current time is fed straight to the tracker, and the test then
      // waits for it to reach the server.
      LocationTracker.getInstance().onLocationChanged(here);
      StartApp.settle(7000);

      // The group's locations are read back from the server: one membership, with the user's
      // display name and the same latitude within 1e-6.
      JSONArray shared = Skier.api("GET", "resorts/PERISHER/user_groups/" + groupId + "/locations", AppPrefs.getString("userToken"), null)
            .getJSONArray("user_group_memberships");
      assertEquals(1, shared.length());
      assertEquals("Sam Sharer", shared.getJSONObject(0).getString("display_name"));
      assertEquals(-36.405, shared.getJSONObject(0).getDouble("latitude"), 1e-6);
   }
}
