package mapping;

import android.graphics.PointF;
import android.location.Location;

import model.JsonArray;

/**
 * Map that shows the user's position (from LocationTracker) and the followed group members (from
 * LeaderboardManager).
 */
public interface MapController
{
  void newHeading(float heading);

  void newPoint(PointF point, int mapNumber, Location location);

  void runModeChanged(int newMode, int oldMode);

  int mapIndex();

  void updateFollowedUsers(JsonArray users);
}
