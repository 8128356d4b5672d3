package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.Dictionary;

/** The leaderboard API's error replies: messages the user is shown, and token errors that renew the token. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardManagerTest {
   @Test
   public void serverErrorsBecomeAlertsAndTokenErrorsRenewTheTokenOnce() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Tia Token", "tia@example.com", "powder77");
      LeaderboardManager manager = LeaderboardManager.getInstance();
      String memberships = "users/" + manager.currentUserId + "/user_group_memberships";

      Exception error = LeaderboardManager.buildException(manager, (Dictionary) DataUtils.parseJson("{\"error\":\"Validation failed: Name has already been taken\"}"),
            422, "resorts/PERISHER/user_groups", "{}", "POST", 2, true);
      assertEquals("Cannot Create Group", error.getMessage());
      assertEquals("A group with that name is already in use.", error.getCause().getMessage());
      error = LeaderboardManager.buildException(manager, new Dictionary(), 500, "leaderboard", null, "GET", 1, false);
      assertEquals("Unknown Error [500]", error.getMessage());
      assertEquals("leaderboard", error.getCause().getMessage());
      // a reply with no JSON body
      assertEquals("Unknown Error [500]", LeaderboardManager.buildException(manager, null, 500, "leaderboard", null, "GET", 1, false).getMessage());

      // an expired user token: the call is parked while a new token is fetched
      Dictionary expired = (Dictionary) DataUtils.parseJson("{\"error\":\"EXPIRED_TOKEN\"}");
      String oldToken = AppPrefs.getString("userToken");
      assertNull(LeaderboardManager.buildException(manager, expired, 401, memberships, null, "GET", 2, false));
      assertEquals(memberships, manager.pendingCommand.getString("endPoint"));
      assertNotNull(AppPrefs.getString("leadPendingCommand"));
      // a second token error while one call waits is reported, not parked
      error = LeaderboardManager.buildException(manager, expired, 401, "leaderboard", null, "GET", 1, false);
      assertEquals("Invalid Token", error.getMessage());
      assertEquals("The App Token is invalid", error.getCause().getMessage());

      // with the new token the parked call is sent again and, once answered, forgotten
      StartApp.settle(2000);
      assertNotNull(AppPrefs.getString("userToken"));
      assertNotEquals(oldToken, AppPrefs.getString("userToken"));
      assertNull(manager.pendingCommand);
      assertNull(AppPrefs.getString("leadPendingCommand"));
   }
}
