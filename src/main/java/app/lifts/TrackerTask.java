/*
 * Runnable posted to the tracker's handler, with kind choosing the job: kind 0 uploads the newest
 * location fix and reschedules itself, kinds 1 and 2 switch tracking modes, and any other kind
 * applies a pending mode or requests a fresh fix.
 */
package app.lifts;

import android.location.Location;

import Strings.NameBuilder;
import model.Dictionary;

public final class TrackerTask implements Runnable {
    public final int kind;
    public final LocationTracker owner;
    public TrackerTask(LocationTracker owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void run() {
        switch(kind) {
            case 0:
                LocationTracker tracker = owner;
                // Sends only when the fix is newer than the last upload and records its time
                // afterwards, so an unchanged fix is not posted again on the next 6 second round.
                if(tracker.lastLocation != null && tracker.lastLocation.getTime() > tracker.lastUpdateTime) {
                    LeaderboardManager manager = LeaderboardManager.getInstance();
                    Location location = tracker.lastLocation;
                    Dictionary coordinates = new Dictionary();
                    coordinates.put(location.getLatitude(), "latitude");
                    coordinates.put(location.getLongitude(), "longitude");
                    Dictionary body = new Dictionary();
                    body.set("urr_location", coordinates);
                    // Posts {urr_location: {latitude, longitude}} to
                    // users/<currentUserId>/urr_locations through the manager's signed request.
                    manager.sendSignedRequest(body, NameBuilder.concat("users/", manager.currentUserId, "/urr_locations"), "POST");
                    tracker.lastUpdateTime = tracker.lastLocation.getTime();
                }

                // Keep reposting while the periodic upload flag is set.
                if((tracker.trackingMode & 8) > 0) {
                    tracker.handler.postDelayed(this, 6000L);
                }
                break;
            case 1:
                owner.updateTrackingMode(17);
                break;
            case 2:
                LocationTracker newTrackOwner = owner;
                newTrackOwner.beginNewTrack();
                if(ResortApplication.foreground) {
                    newTrackOwner.updateTrackingMode(4);
                }
                break;
            default:
                LocationTracker pendingOwner = owner;
                // A positive pendingMode takes priority; with zero or less, a one-off location
                // fetch goes to pendingListener instead.
                int mode = pendingOwner.pendingMode;
                if(mode > 0) {
                    pendingOwner.updateTrackingMode(mode);
                } else {
                    pendingOwner.fetchCurrentLocation(pendingOwner.pendingListener, true);
                }

                // Cleared after either path, so a later run of this kind does not reapply the same
                // mode.
                pendingOwner.pendingMode = 0;
        }

    }
}
