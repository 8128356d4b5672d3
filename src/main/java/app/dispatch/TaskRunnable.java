/*
 * Wraps up to four untyped arguments and an integer selector so that one Runnable class can carry
 * any of several unrelated background jobs. The jobs are: scheduling an event on a transport
 * backend, running a wrapped task, forwarding to Pushwoosh, notifying WorkManager listeners and
 * then scheduling, writing crash-session metadata files, applying a leaderboard API response to
 * the LeaderboardManager, or collecting track logs within a date range. The constructor only
 * stores the fields. run() switches on arity and casts each field to the type that branch expects,
 * so the creator must pass the arguments in that branch's order and types. Any arity outside 0 to
 * 7 falls through to the track-log branch.
 */
package app.dispatch;

import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;

import app.callbacks.Callback2;
import app.http.ApiClient;

import app.lifts.DataUtils;
import app.lifts.DialogClickListener;
import app.lifts.IsoDates;
import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.LogRefreshTask;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import app.home.MainActivity;
import app.work.MultiTypeHolder;
import app.work.WorkGenerationalId;

import backend.TransportFactory;

import backendimpl.DefaultTransportBackend;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.function.Callback;
import com.pushwoosh.tags.TagsBundle;
import com.welriria.apis.ActionClickListener;
import com.welriria.apis.LeaderboardDialogClickListener;

import common.CloseUtils;

import geo.Coordinate;

import guard.SynchronizationGuard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import mapping.MapController;

import model.Dictionary;
import model.JsonArray;
import model.JsonNumber;

import org.json.JSONObject;

import persistence.FileStore;
import persistence.MetadataJson;

import session.SessionWriter;

import store.EventStore;

import tasks.Completer;

import Strings.NameBuilder;

import transport.EventData;
import transport.EventRecord;

/**
 * Runs one of several deferred tasks; {@code arity} selects which one and the
 * four object fields carry its arguments.
 */
public final class TaskRunnable implements Runnable {
   /**
    * Selects the branch in run(): values 0 to 7 pick a case, and every other value, including
    * negatives, runs the default track-log collection.
    */
   public final int arity;
   /**
    * First argument: in every branch that reads it, this is the object the work is done on
    * (scheduler, Runnable, Pushwoosh instance, listener list, session writer, API client or log
    * manager).
    */
   public final Object field1;
   /**
    * Second argument, whose type depends on arity: event record, tags bundle, string, work id,
    * session id, request path or range-start holder; the wrapped-task case does not read it.
    */
   public final Object take;
   /**
    * Third argument, such as the completer, list, amount, configuration, key map, response or
    * range-end holder, depending on arity.
    */
   public final Object extras;
   /**
    * Fourth argument, usually the callback, database, rollout list or Handler that the branch
    * reports through.
    */
   public final Object tail;

   /**
    * Note that the selector comes last in the parameter list; no types are checked here, so a
    * mismatch shows up only as a ClassCastException when run() executes.
    */
   public TaskRunnable(final Object field1, final Object take, final Object extras, final Object tail, final int arity) {
      this.arity = arity;
      this.field1 = field1;
      this.take = take;
      this.extras = extras;
      this.tail = tail;
   }

   @Override
   public final void run() {
      // Each case returns right after its work, so exactly one branch runs per call.
      switch (this.arity) {
         case 0: {
            EventScheduler scheduler = (EventScheduler) this.field1;
            EventRecord record = (EventRecord) this.take;
            // The record's backend name is the key looked up in the scheduler's backend registry.
            String backendName = record.backendName;
            Completer completer = (Completer) this.extras;
            EventData event = (EventData) this.tail;
            Logger logger = EventScheduler.logger;
            // Failures are reported through the completer instead of being thrown: an unknown
            // backend or any exception completes it with that exception, and success completes it
            // with null.
            try {
               TransportFactory backend = scheduler.backendRegistry.get(backendName);
               if (backend == null) {
                  String message = "Transport backend '" + backendName + "' is not registered";
                  logger.warning(message);
                  completer.complete(new IllegalArgumentException(message));
               } else {
                  // The backend decorates the event before it is stored, so the action scheduled
                  // below carries the decorated event, not the raw one.
                  EventData decorated = ((DefaultTransportBackend) backend).decorate(event);
                  SynchronizationGuard guard = scheduler.guard;
                  // The scheduling action runs inside the scheduler's guard, used here as an
                  // EventStore; the completer gets null only after runGuarded returns without
                  // throwing.
                  ScheduleAction action = new ScheduleAction(scheduler, record, decorated, 0);
                  ((EventStore) guard).runGuarded(action);
                  completer.complete(null);
               }
            } catch (Exception e) {
               logger.warning("Error scheduling event " + e.getMessage());
               completer.complete(e);
            }
            return;
         }
         case 1:
            // Media3's audio track release; its release executor and count are private to the
            // library, so the library's own task, held in field1, runs.
            ((Runnable) this.field1).run();
            return;
         case 2:
            // Passes the four fields in their stored order to a Pushwoosh static method; the
            // creator must have supplied exactly these types.
            Pushwoosh.d((Pushwoosh) this.field1, (TagsBundle) this.take, (String) this.extras, (Callback) this.tail);
            return;
         case 3:
            // Same forwarding pattern, with a string, a list and a callback.
            Pushwoosh.f((Pushwoosh) this.field1, (String) this.take, (List) this.extras, (Callback) this.tail);
            return;
         case 4:
            // Same forwarding pattern, with a string, a decimal amount and a second string; no
            // callback is passed in this case.
            Pushwoosh.i((Pushwoosh) this.field1, (String) this.take, (BigDecimal) this.extras, (String) this.tail);
            return;
         case 5: {
            List listeners = (List) this.field1;
            WorkGenerationalId id = (WorkGenerationalId) this.take;
            Configuration configuration = (Configuration) this.extras;
            WorkDatabase database = (WorkDatabase) this.tail;
            // Every listener is told that the work spec ran before Schedulers.schedule gets the
            // same listener list.
            for (ExecutionListener listener : (List<ExecutionListener>) listeners) {
               listener.onExecuted(id.getWorkSpecId(), false);
            }
            // The configuration and database come from the fields, so scheduling uses whichever
            // instances the creator captured, together with the same listener list that was just
            // notified.
            Schedulers.schedule(configuration, database, listeners);
            return;
         }
         case 6: {
            SessionWriter sessionWriter = (SessionWriter) this.field1;
            String sessionId = (String) this.take;
            Map keys = (Map) this.extras;
            List rollouts = (List) this.tail;
            // Both files below are resolved by session id inside the store's directory, so each
            // session gets its own user-data and rollouts-state files.
            FileStore store = (FileStore) sessionWriter.store;
            AtomicMarkableReference userIdReference = (AtomicMarkableReference) sessionWriter.userId;
            String userId = (String) userIdReference.getReference();
            // User data is written only when a user id is set; a null id leaves any earlier
            // user-data file as it was.
            if (userId != null) {
               String currentUserId = (String) userIdReference.getReference();
               File file = store.directory.getFile(sessionId, "user-data");
               BufferedWriter writer = null;
               try {
                  // Serialization and I/O errors are logged and swallowed, and the finally block
                  // closes the writer on both paths, so a failed write does not stop the key and
                  // rollout steps below.
                  JSONObject object = new MetadataJson();
                  object.put("userId", currentUserId);
                  String json = object.toString();
                  // The stream opens the file in overwrite mode, so each run replaces the previous
                  // user-data content with one JSON object holding userId.
                  writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), FileStore.charset));
                  writer.write(json);
                  writer.flush();
               } catch (Exception e) {
                  Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
               } finally {
                  CloseUtils.close(writer, "Failed to close user metadata file.");
               }
            }
            // Custom keys are written only when the map has entries; the false flag is passed to
            // writeKeys unchanged.
            if (!keys.isEmpty()) {
               store.writeKeys(sessionId, keys, false);
            }
            // An empty rollout list writes nothing, so an earlier rollouts-state file for the
            // session stays in place.
            if (!rollouts.isEmpty()) {
               File file = store.directory.getFile(sessionId, "rollouts-state");
               if (rollouts.isEmpty()) {
                  FileStore.writeText(file, "Rollout state is empty for session: " + sessionId);
               } else {
                  BufferedWriter writer = null;
                  try {
                     String json = FileStore.serialize(rollouts);
                     writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), FileStore.charset));
                     writer.write(json);
                     writer.flush();
                  } catch (Exception e) {
                     Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                     // When serializing or writing fails, the rollouts file is deleted so that no
                     // partly written JSON remains for this session.
                     FileStore.deleteFile(file);
                  } finally {
                     CloseUtils.close(writer, "Failed to close rollouts state file.");
                  }
               }
            }
            return;
         }
         case 7: {
            ApiClient client = (ApiClient) this.field1;
            String path = (String) this.take;
            Dictionary response = (Dictionary) this.extras;
            Callback2 callback = (Callback2) this.tail;
            // The request path decides which part of the manager's cached state this response
            // updates: first by prefix (leaderboard, users, resorts), then by substring, so the
            // order of the contains tests decides the outcome when a path matches more than one.
            LeaderboardManager manager = (LeaderboardManager) client.manager;
            // A leaderboard response replaces the cached group and stamps the sync time before the
            // broadcast, so receivers of the broadcast read the new group.
            if (path.startsWith("leaderboard")) {
               manager.cachedGroup = response;
               manager.lastSyncDate = new Date();
               ResortApplication.broadcastIntent(LeaderboardManager.leaderSummaryAction);
            } else if (path.startsWith("users")) {
               if (path.contains("summary")) {
                  // Only the user_summary sub-dictionary reaches the callback; with no callback
                  // the response is dropped.
                  Dictionary summary = (Dictionary) response.get("user_summary");
                  if (callback != null) {
                     callback.onResult(summary, null);
                  }
               } else if (path.contains("user_group_memberships")) {
                  // The membership list is replaced as a whole; each membership then has its group
                  // fetched, and location tracking is pointed at a group only if that membership
                  // shares location and the app is in the foreground.
                  manager.groupMemberships = (JsonArray) response.get("user_group_memberships");
                  manager.lastLeaderboardDate = new Date();
                  for (Object item : manager.groupMemberships.items) {
                     Dictionary membership = (Dictionary) item;
                     manager.fetchGroup(membership, null);
                     if (membership.getBoolean("is_sharing_location") && ResortApplication.foreground) {
                        LocationTracker.getInstance().selectIndex(membership.getInt("group_id"));
                     }
                  }
                  // A second pass over the same list builds one invitation dialog for each
                  // membership the user does not own whose status is PENDING_USER_ACCEPTANCE, and
                  // only while an activity is current.
                  for (Object item : manager.groupMemberships.items) {
                     Dictionary membership = (Dictionary) item;
                     if (!membership.getBoolean("is_owner") && membership.getString("status").equals("PENDING_USER_ACCEPTANCE")) {
                        MainActivity activity = ResortApplication.currentActivity;
                        if (activity != null) {
                           AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017469);
                           builder.setIcon(2131231355);
                           AlertDialog.Builder titledBuilder = builder.setTitle("Leaderboard Invitation");
                           String message = NameBuilder.concat("You have an invitation to join the private leaderboard group \u201c",
                                 membership.getString("group_name"), "\u201d");
                           titledBuilder.setMessage(message);
                           titledBuilder.setIcon(2131755008);
                           // Join and Decline use the same listener class and differ only in the
                           // last argument (1 or 0); both carry the membership, so the choice
                           // applies to that group.
                           titledBuilder.setPositiveButton("Join", new DialogClickListener(manager, membership, 1));
                           titledBuilder.setNegativeButton("Decline", new DialogClickListener(manager, membership, 0));
                           LeaderboardDialogClickListener notNowListener = new LeaderboardDialogClickListener(26);
                           titledBuilder.setNeutralButton("Not Now", notNowListener);
                           ResortApplication.currentActivity.showAlert(builder.create(), "JoinGroupAlert", false, false);
                        }
                     }
                  }
                  // The memberships go either to the callback or, when there is none, out as a
                  // groups-updated broadcast, never both.
                  if (callback != null) {
                     callback.onResult(manager.groupMemberships, null);
                  } else {
                     ResortApplication.broadcastIntent(LeaderboardManager.leaderGroupsUpdatedAction);
                  }
               } else if (path.contains("check_display_name")) {
                  boolean exists = response.getBoolean("display_name_exists");
                  if (callback != null) {
                     callback.onResult(exists, null);
                  }
               } else {
                  // Any other users path is treated as the current user's record; the callback
                  // receives the manager's field after setCurrentUserInfo has run, not the raw
                  // response entry.
                  manager.setCurrentUserInfo((Dictionary) response.get("user"));
                  if (callback != null) {
                     callback.onResult(manager.currentUserInfo, null);
                  }
               }
            } else if (path.startsWith("resorts")) {
               if (path.contains("locations")) {
                  // The followed users' positions arrive under the user_group_memberships key,
                  // even on this locations path.
                  JsonArray locations = (JsonArray) response.get("user_group_memberships");
                  ArrayList items = locations.items;
                  Dictionary currentMembership;
                  // The invite prompt is considered only when the list has exactly one entry with
                  // the same id as the current membership; with two or more entries
                  // sharingMembership is simply cleared, and an empty list changes nothing.
                  if (items.size() == 1 && (currentMembership = manager.currentGroupMembership) != null
                        && currentMembership.getString("id").equals(locations.getDictionary(0).getString("id"))) {
                     if (ResortApplication.currentActivity != null && !ResortApplication.offlineMode) {
                        Dictionary sharing = manager.sharingMembership;
                        Dictionary current = manager.currentGroupMembership;
                        // Because the outer test already requires a current membership, this is
                        // true only when sharingMembership is set and has the same group_id;
                        // clearing it right away means the prompt is built once until
                        // sharingMembership is set again.
                        if (sharing == null && current != null || sharing != null && current == null ? false
                              : sharing == null && current == null ? true
                              : sharing.getString("group_id").equals(current.getString("group_id"))) {
                           manager.sharingMembership = null;
                           Dictionary group = manager.currentGroupMembership;
                           JsonArray members = (JsonArray) group.get("leadGroupMembers");
                           // The array is sized for all members but grows only with the push ids
                           // that pass the check below.
                           JsonArray pushUserIds = new JsonArray(members.items.size());
                           for (Object item : members.items) {
                              Dictionary member = (Dictionary) item;
                              JsonNumber pushUserId = (JsonNumber) member.get("pushwoosh_user_id");
                              // Every other member with a push id can be invited.
                              if (pushUserId != null && !group.getString("id").equals(member.getString("id"))) {
                                 pushUserIds.add(pushUserId);
                              }
                           }
                           // The dialog is built only if at least one push id was collected; the
                           // Invite listener receives that collected array.
                           if (pushUserIds.items.size() > 0) {
                              AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, 2132017469);
                              builder.setIcon(2131231355);
                              AlertDialog.Builder titledBuilder = builder.setTitle("Invite Members to Share");
                              String message = NameBuilder.concat("You are the first member of group \u201c",
                                    manager.currentGroupMembership.getString("group_name"),
                                    "\u201d to join this sharing session. Invite other members to share?");
                              titledBuilder.setMessage(message);
                              titledBuilder.setIcon(2131755008);
                              titledBuilder.setPositiveButton("Invite", new ActionClickListener(manager, pushUserIds, 4));
                              titledBuilder.setNegativeButton("Don't Invite", new LeaderboardDialogClickListener(25));
                              ResortApplication.currentActivity.showAlert(builder.create(), "ShareGroupAlert", false, false);
                           }
                        }
                     }
                  } else if (items.size() > 0) {
                     manager.sharingMembership = null;
                  }
                  // Positions are processed only while a map controller is attached; without one,
                  // pendingList is not updated and no refresh is posted.
                  MapController mapController = manager.mapController;
                  if (mapController != null) {
                     // One Coordinate object, the manager's requestQueue, is reused for every
                     // member: its y and x are overwritten with latitude and longitude before each
                     // grid lookup, so afterwards it holds the last member's position.
                     Coordinate coordinate = manager.requestQueue;
                     for (Object item : items) {
                        Dictionary member = (Dictionary) item;
                        coordinate.y = member.getFloat("latitude");
                        coordinate.x = member.getFloat("longitude");
                        // Each member gets a rect from the data store's grid index and a name
                        // copied from display_name before the whole list goes to the map.
                        member.set("rect", ResortApplication.dataStore.findGridIndex(coordinate));
                        member.set("name", member.get("display_name"));
                     }
                     manager.pendingList = locations;
                     mapController.updateFollowedUsers(locations);
                     // Every handled locations response posts the manager's refresh task on the
                     // main handler to run 5000 ms later.
                     manager.mainHandler.postDelayed(manager.refreshTask, 5000L);
                  }
               } else if (path.contains("user_groups")) {
                  Dictionary userGroup = (Dictionary) response.get("user_group");
                  // If the group id is not in the manager's cache, the response is dropped and
                  // neither the callback nor the broadcast happens.
                  Dictionary group = manager.findGroupById(userGroup.getInt("id"));
                  if (group != null) {
                     JsonArray members = userGroup.getArray("user_group_memberships");
                     members.sortBy(true, "display_name");
                     group.set("leadGroupMembers", members);
                     if (callback != null) {
                        callback.onResult(members, null);
                     } else {
                        ResortApplication.broadcastIntent(LeaderboardManager.leaderGroupMembersUpdatedAction);
                     }
                  }
               } else if (path.contains("leaderboard_campaigns")) {
                  // A path with a slash after leaderboard_campaigns carries a single campaign:
                  // only its leaderboard is copied into the cached entry with the same id, and the
                  // broadcast is sent only when such an entry is found.
                  if (path.contains("leaderboard_campaigns/")) {
                     Dictionary campaign = (Dictionary) response.get("leaderboard_campaign");
                     for (Object item : manager.pendingRequests.items) {
                        Dictionary existing = (Dictionary) item;
                        if (campaign.getInt("id") == existing.getInt("id")) {
                           existing.set("leaderboard", campaign.get("leaderboard"));
                           ResortApplication.broadcastIntent(LeaderboardManager.leaderCampaignUpdatedAction);
                           return;
                        }
                     }
                     return;
                  }
                  JsonArray campaigns = (JsonArray) response.get("leaderboard_campaigns");
                  DateFormat dateFormat = LeaderboardManager.dateFormat;
                  JsonArray grouped = new JsonArray(campaigns.items.size());
                  ArrayList items = campaigns.items;
                  if (items.size() > 0) {
                     // The campaigns are sorted by end_date before grouping, and each header is
                     // inserted when the first item of its kind is met, so the Completed header
                     // can come before In Progress if a finished campaign sorts first.
                     campaigns.sortBy(false, "end_date");
                     JsonArray upcoming = new JsonArray(10);
                     int upcomingCount = 0;
                     int inProgressCount = 0;
                     int completedCount = 0;
                     for (int i = 0; i < items.size(); i++) {
                        Dictionary campaign = (Dictionary) campaigns.getItem(i);
                        String startText = campaign.getString("start_date");
                        HashMap values = campaign.values;
                        Date start = IsoDates.parseIsoDate(startText);
                        Date end = IsoDates.parseIsoDate(campaign.getString("end_date"));
                        // For each campaign the current time is compared with its start and end,
                        // both ends inclusive: one day past the end gives -1, a moment equal to
                        // start or end gives 0, and one day before the start gives 1.
                        Date now = new Date();
                        // -1 finished, 0 running, 1 not started yet
                        int status;
                        if (now.after(end)) {
                           status = -1;
                        } else if (!now.before(start) && !now.after(end)) {
                           status = 0;
                        } else if (now.before(start)) {
                           status = 1;
                        } else {
                           status = 2;
                        }
                        // Running campaigns and finished ones with a user_ranking go into the
                        // grouped list, campaigns that have not started go to the upcoming list,
                        // and finished campaigns without a ranking are dropped.
                        if (status != 0 && (status != -1 || !values.containsKey("user_ranking"))) {
                           if (status == 1) {
                              // put takes the value first and the key second, as in the header
                              // entries with the subgroup key.
                              campaign.put(dateFormat.format(start) + " to " + dateFormat.format(end), "displayDate");
                              campaign.put(status, "subtype");
                              if (upcomingCount == 0) {
                                 Dictionary header = new Dictionary();
                                 header.put("Coming Soon", "subgroup");
                                 upcoming.add(header);
                              }
                              upcomingCount++;
                              upcoming.add(campaign);
                           }
                        } else {
                           campaign.put(String.format(status == 0 ? "Ends %s" : "Ended %s", dateFormat.format(end)),
                                 "displayDate");
                           String column = campaign.getString("order_by_column");
                           String valueText;
                           if ("total_distance_vertical".equals(column)) {
                              valueText = DataUtils.formatVertical(campaign.getFloat("user_metric_count"), true);
                           } else if ("total_distance_surface".equals(column)) {
                              // The surface metric is divided by 1000 before formatting, so a
                              // count of 12500 is formatted as 12.5.
                              valueText = DataUtils.formatDistance(campaign.getFloat("user_metric_count") / 1000.0F, true);
                           } else if ("total_days_skied".equals(column)) {
                              valueText = String.format("%d days", Integer.valueOf(campaign.getInt("user_metric_count")));
                           } else if ("total_tracks".equals(column)) {
                              valueText = String.format("%d runs", Integer.valueOf(campaign.getInt("user_metric_count")));
                           } else {
                              valueText = null;
                           }
                           if (values.containsKey("user_ranking")) {
                              // With a ranking the display value has two lines, the metric text
                              // and then rank over total: 40 runs at rank 3 of 120 gives "40 runs"
                              // followed by "3/120".
                              campaign.put(String.format("%s\n%d/%d", valueText, campaign.getInt("user_ranking"),
                                    campaign.getInt("total_user_count")), "displayValue");
                           } else {
                              campaign.put(valueText, "displayValue");
                           }
                           campaign.put(status, "subtype");
                           if (status == 0) {
                              if (inProgressCount == 0) {
                                 Dictionary header = new Dictionary();
                                 header.put("In Progress", "subgroup");
                                 grouped.add(header);
                              }
                              inProgressCount++;
                           }
                           if (status == -1) {
                              if (completedCount == 0) {
                                 Dictionary header = new Dictionary();
                                 header.put("Completed", "subgroup");
                                 grouped.add(header);
                              }
                              completedCount++;
                           }
                           grouped.add(campaign);
                        }
                     }
                     // Upcoming campaigns, with their single Coming Soon header, are always placed
                     // after the running and completed ones.
                     grouped.items.addAll(upcoming.items);
                  }
                  // When the response has no campaigns, an empty list replaces the cached one.
                  manager.pendingRequests = grouped;
                  manager.touchBadgeImages(grouped);
                  // The 0 matches the campaign subtype range, while the milestone broadcast below
                  // passes 3, the subtype given to milestones.
                  ResortApplication.broadcastIntent(LeaderboardManager.leaderCampaignsUpdatedAction, 0, null);
                  manager.lastCampaignDate = new Date();
               } else if (path.contains("leaderboard_milestones")) {
                  JsonArray milestones = (JsonArray) response.get("leaderboard_milestones");
                  // Display texts are built only when queuedCommands already held a list;
                  // otherwise the milestones are stored as received, without texts or sorting.
                  if (manager.queuedCommands != null) {
                     for (Object item : milestones.items) {
                        Dictionary milestone = (Dictionary) item;
                        float target = milestone.getFloat("value");
                        float achieved = milestone.getFloat("user_results");
                        // remaining is target minus achieved: a 30-day target with 1 day done
                        // gives "1 day" achieved and "29 days" remaining; the int casts truncate,
                        // so 2.7 shows as 2.
                        float remaining = target - achieved;
                        String column = milestone.getString("order_by_column");
                        String template;
                        String targetText;
                        String achievedText;
                        String remainingText;
                        if ("total_distance_vertical".equals(column)) {
                           targetText = DataUtils.formatVertical(target, true);
                           achievedText = DataUtils.formatVertical(achieved, true);
                           remainingText = DataUtils.formatVertical(remaining, true);
                           template = "You have %s still to go to reach the %s vertical milestone!";
                        } else if ("total_distance_surface".equals(column)) {
                           targetText = DataUtils.formatDistance(target / 1000.0F, true);
                           achievedText = DataUtils.formatDistance(achieved / 1000.0F, true);
                           remainingText = DataUtils.formatDistance(remaining / 1000.0F, true);
                           template = "You have %s still to go to reach the %s surface distance milestone!";
                        } else if ("total_days_skied".equals(column)) {
                           targetText = String.format(target != 1.0F ? "%d days" : "%d day",
                                 Integer.valueOf((int) target));
                           achievedText = String.format(achieved != 1.0F ? "%d days" : "%d day",
                                 Integer.valueOf((int) achieved));
                           remainingText = String.format(remaining != 1.0F ? "%d days" : "%d day",
                                 Integer.valueOf((int) remaining));
                           template = "You have %s still to go to reach the %s milestone!";
                        } else if (!"total_tracks".equals(column)) {
                           template = null;
                           targetText = null;
                           achievedText = null;
                           remainingText = null;
                        } else {
                           targetText = String.format("%d runs", Integer.valueOf((int) target));
                           achievedText = String.format("%d runs", Integer.valueOf((int) achieved));
                           remainingText = String.format("%d runs", Integer.valueOf((int) remaining));
                           template = "You have %s still to go to reach the %s milestone!";
                        }
                        // Zero or less remaining counts as reached: an existing non-empty
                        // description is kept, date_completed is formatted into auxInfo, and the
                        // achieved value is shown.
                        if (remaining <= 0.0F) {
                           String description = milestone.getString("description");
                           if (description == null || description.length() == 0) {
                              milestone.put("Congratulations on reaching " + targetText + "!", "description");
                           }
                           milestone.put(Boolean.TRUE, "milestoneReached");
                           milestone.put(LeaderboardManager.dateFormat.format(IsoDates.parseIsoDate(milestone.getString("date_completed"))), "auxInfo");
                           milestone.put(achievedText, "displayValue");
                        } else {
                           // Otherwise the description is always overwritten, for example "You
                           // have 29 days still to go to reach the 30 days milestone!".
                           milestone.put(String.format(template, remainingText, targetText), "description");
                           milestone.put(achievedText + "\ncompleted", "auxInfo");
                           milestone.put(targetText, "displayValue");
                        }
                        milestone.put(3, "subtype");
                     }
                     manager.touchBadgeImages(milestones);
                     // Sorting runs after the badge step, by order_by_column and then by value.
                     milestones.sortBy(false, "order_by_column", "value");
                  }
                  // The received list replaces the stored one in both paths.
                  manager.queuedCommands = milestones;
                  ResortApplication.broadcastIntent(LeaderboardManager.leaderCampaignsUpdatedAction, 3, null);
                  manager.lastCampaignDate = new Date();
               }
            }
            return;
         }
         default: {
            TrackLogManager logManager = (TrackLogManager) this.field1;
            MultiTypeHolder from = (MultiTypeHolder) this.take;
            MultiTypeHolder to = (MultiTypeHolder) this.extras;
            Handler handler = (Handler) this.tail;
            // Each known log file name is parsed to a date, and only dates from the first holder's
            // primary to the second holder's secondary, both inclusive, are used.
            for (Object item : TrackLogManager.logFileNames) {
               String fileName = (String) item;
               Date date = TrackLogManager.parseLogDate(fileName);
               if (!((Date) from.primary).after(date) && !((Date) to.secondary).before(date)) {
                  boolean notify;
                  // The cache lookup and the append happen while TrackLogManager.lock is held; the
                  // handler post happens only after the lock is released.
                  synchronized (TrackLogManager.lock) {
                     Dictionary log = (Dictionary) logManager.logCache.get(fileName);
                     // Files missing from logCache are skipped, and nothing is added while the
                     // manager's logs list is null.
                     if (log != null) {
                        JsonArray logs = logManager.logs;
                        if (logs != null) {
                           logs.add(log);
                           // Notify after every second added log.
                           notify = logManager.logs.items.size() % 2 == 0;
                        } else {
                           notify = false;
                        }
                     } else {
                        notify = false;
                     }
                  }
                  // Adding to a list of 3 makes 4 and posts a refresh; the next add makes 5 and
                  // posts nothing.
                  if (notify) {
                     handler.post(new LogRefreshTask(logManager, 1));
                  }
               }
            }
            // One more refresh is always posted after the loop, even when no file matched, so a
            // count that ends odd is still followed by a refresh.
            handler.post(new LogRefreshTask(logManager, 1));
            return;
         }
      }
   }
}
