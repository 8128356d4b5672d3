/*
 * Serves as one broadcast receiver for many unrelated components. Each instance pairs a host
 * object with an integer action code, and onReceive switches on that code, casts the host to the
 * type the code expects and reacts to the intent's action string. Many cases listen for shared app
 * events, such as coming to the foreground or background, the network returning or a season
 * switch, and respond by refreshing, reloading or saving their host's data. Other cases update
 * battery and storage trackers, handle measurement trigger and batch broadcasts, or process
 * settings and location-tracking actions for the main activity. The code and host are fixed at
 * construction and must match, because a mismatched pair fails on the cast when a broadcast
 * arrives.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import app.home.MainActivity
import app.lifts.AppPrefs
import app.lifts.CamsManager
import app.lifts.ConditionsData
import app.lifts.ContactsManager
import app.lifts.DataUtils
import app.lifts.DriveSyncManager
import app.lifts.EventLoader
import app.lifts.LeaderboardManager
import app.lifts.LiftStatus
import app.lifts.LocationTracker
import app.lifts.NoticeManager
import app.lifts.PushManager
import app.lifts.RequestCallback
import app.lifts.ResortApplication
import app.lifts.ResponseCache
import app.lifts.TicketManager
import app.lifts.TrackLogManager
import app.ResortReport
import app.touch.Dispatcher2
import handlers.ResultCallback
import com.google.android.gms.internal.measurement.zzqp
import com.google.firebase.messaging.v_2
import com.welriria.apis.SettingsFragment
import com.welriria.cells.BaseCell
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker
import androidx.work.impl.constraints.trackers.BatteryChargingTracker
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.Logger
import measurement.ContactRecord
import measurement.MeasurementFlags
import measurement.PushRetryTask
import model.Dictionary
import okhttp3.Request
import java.util.Date

// Routes each broadcast to the handler selected by [action] on the [host] object.
class MultiActionReceiver : BroadcastReceiver {
    /**
     * The caller must pass a host whose type matches the branch for this action in onReceive, for
     * example a CamsManager with 8 or a TicketManager with 18.
     */
    constructor(host: Any, action: Int) {
        this.action = action
        this.host = host
    }

    /**
     * Pairs a ContactRecord host with action 6 without the caller naming the code.
     */
    constructor(contactRecord: ContactRecord) {
        this.action = 6
        this.host = contactRecord
    }

    /**
     * The branch is picked by the action code alone, and the intent's action string is only read
     * inside each branch. Branch 4, branch 5 and every branch from 7 onward assert a non-null
     * intent with !!, so a null intent throws there. Branch 6 instead checks for a null intent and
     * logs it.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (action) {
            // Actions 0, 1, 3, 4 and 6 are library receivers that R8 merged into this class
            // (WorkManager, ExoPlayer audio capabilities, Analytics); no app code registers them.
            // For 0, 1 and 3, whose library parts are not public, the library's own receiver,
            // held as host, handles the broadcast.
            0 -> {
                (host as BroadcastReceiver).onReceive(context, intent)

            }

            1 -> {
                (host as BroadcastReceiver).onReceive(context, intent)
            }

            // The whole intent, not just its action string, goes to the cell's update method.
            2 -> {
                (host as BaseCell).update(intent)
            }

            3 -> {
                (host as BroadcastReceiver).onReceive(context, intent)
            }

            // The tracker's runtime type picks which pair of actions is watched. Each recognised
            // action sets the tracker's state to true or false, and any other action is only
            // logged.
            4 -> {
                // Only the ConstraintTracker type is checked at runtime. The Boolean type argument
                // is erased, so this part of the cast goes unchecked.
                @Suppress("UNCHECKED_CAST")
                val host = host as ConstraintTracker<Boolean>
                // The charging tracker and the battery level tracker have their own cases; any
                // other tracker is handled as storage.
                when (host) {
                    is BatteryChargingTracker -> {
                        // A null action skips both the log line and any state change.
                        val action = intent!!.action
                        if (action != null) {
                            Logger.get()
                                .debug(Logger.tagWithPrefix("BatteryChrgTracker"), "Received $action")
                            // Power disconnected and discharging both give false, and power
                            // connected and charging both give true, so either broadcast of a pair
                            // leaves the same state.
                            when (action) {
                                "android.intent.action.ACTION_POWER_DISCONNECTED" -> host.setState(false)
                                "android.os.action.DISCHARGING" -> host.setState(false)
                                "android.os.action.CHARGING" -> host.setState(true)
                                "android.intent.action.ACTION_POWER_CONNECTED" -> host.setState(true)
                            }
                        }
                    }

                    is BatteryNotLowTracker -> {
                        if (intent!!.action != null) {
                            Logger.get()
                                .debug(Logger.tagWithPrefix("BatteryNotLowTracker"), "Received " + intent.action)
                            val action = intent.action
                            if (action != null) {
                                // The switch on the hash is followed by a full string comparison,
                                // so the match stays exact even if some other action had the same
                                // hash.
                                when (action.hashCode()) {
                                    -1980154005 -> if (action == "android.intent.action.BATTERY_OKAY") {
                                        host.setState(true)
                                    }

                                    // Battery low sets the state to false and battery okay sets it
                                    // to true. Any other action changes nothing.
                                    490310653 -> if (action == "android.intent.action.BATTERY_LOW") {
                                        host.setState(false)
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        if (intent!!.action != null) {
                            Logger.get()
                                .debug(Logger.tagWithPrefix("StorageNotLowTracker"), "Received " + intent.action)
                            val action = intent.action
                            if (action != null) {
                                // Storage low sets the state to false and storage ok sets it to
                                // true. Any other action is only logged.
                                when (action.hashCode()) {
                                    -1181163412 -> if (action == "android.intent.action.DEVICE_STORAGE_LOW") {
                                        host.setState(false)
                                    }

                                    -730838620 -> if (action == "android.intent.action.DEVICE_STORAGE_OK") {
                                        host.setState(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            5 -> {
                // This branch needs the main activity as host, because the season switch recreates
                // it and the tracking branches dismiss its TrackingAlert fragment.
                val mainActivity = host as MainActivity
                val settingsChangedAction = SettingsFragment.settingsChangedAction
                val action = intent!!.action
                // Only the settings-changed action compares the season preference with the data
                // store. The remaining actions handle location logging and app block state
                // changes.
                if (settingsChangedAction == action) {
                    val summerSelected = AppPrefs.getBoolFromString("pref_season")
                    val dataStore = ResortApplication.dataStore!!
                    // Nothing is reset unless the preference now differs from the data store's
                    // summerSeason, so saving the same season again does nothing.
                    if (dataStore.summerSeason != summerSelected) {
                        ResortApplication.resetSession()
                        // The stored flag is true when summerSeason, read again from the data
                        // store after resetSession, differs from what isInSeason() reports.
                        AppPrefs.putBool(
                            "pref_manualseason",
                            ResortApplication.dataStore!!.summerSeason != ResortApplication.dataStore!!.isInSeason()
                        )
                        // Pushes the next season check two days ahead.
                        AppPrefs.putDate(
                            "seasonCheckDate", Date(
                                System.currentTimeMillis() + (ResortApplication.sessionTimeout) * 2L
                            )
                        )
                        // Recreating the activity comes last, so the preferences written above are
                        // already in place when it rebuilds.
                        mainActivity.recreate()
                    }
                } else if (LocationTracker.startLoggingAction == action) {
                    // Starting sets tracking mode 4 and cancels notification id 4 with no tag. The
                    // stop and restore branches cancel id 3 instead.
                    LocationTracker.getInstance().updateTrackingMode(4)
                    Dispatcher2.getChannelHelper()
                        .cancel(null, 4)
                } else if (LocationTracker.stopLoggingAction == action) {
                    val locationTracker = LocationTracker.getInstance()
                    // Stopping clears the suspend flags and suspended index before switching the
                    // mode. A later restore then finds suspendFlags at 0 and leaves the tracking
                    // mode alone.
                    locationTracker.suspendFlags = 0
                    locationTracker.suspendedIndex = 0
                    locationTracker.updateTrackingMode(20)
                    Dispatcher2.getChannelHelper()
                        .cancel(null, 3)
                    mainActivity.dismissFragment("TrackingAlert")
                } else if (LocationTracker.restoreGpsAction == action) {
                    val locationTracker = LocationTracker.getInstance()
                    // Restore only acts when some flag was suspended. For example, suspendFlags 12
                    // has bit 8 set. If the leaderboard still has a group with the suspended
                    // index, that index becomes selected and mode 12 is restored. Otherwise bit 8
                    // is cleared and mode 4 is restored.
                    if (locationTracker.suspendFlags > 0) {
                        if (locationTracker.suspendFlags and 8 > 0 && LeaderboardManager.getInstance()
                                .findGroupById(locationTracker.suspendedIndex)
                            != null
                        ) {
                            locationTracker.selectedIndex = locationTracker.suspendedIndex
                        } else {
                            locationTracker.suspendFlags = locationTracker.suspendFlags and 8.inv()
                        }
                        locationTracker.updateTrackingMode(locationTracker.suspendFlags)
                    }
                    // The notification and the alert fragment are cleared even when nothing was
                    // restored.
                    Dispatcher2.getChannelHelper()
                        .cancel(null, 3)
                    mainActivity.dismissFragment("TrackingAlert")
                } else if ("android.app.action.APP_BLOCK_STATE_CHANGED" == action) {
                    // An app block state change only resyncs notification status and touches no
                    // host state.
                    Dispatcher2.getInstance()
                    Dispatcher2.syncNotificationStatus()
                }
            }

            6 -> {
                val host = host as ContactRecord

                // A null intent, a null action and an unrecognised action each end in one error
                // log line. The two known actions post work to the host's worker and return early.
                if (intent == null) {
                    ContactRecord.checkInitialized(host.logger)
                    host.logger.errors.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        ContactRecord.checkInitialized(host.logger)
                        host.logger.errors.log("App receiver called with null action")
                    } else {
                        when (action.hashCode()) {
                            -1928239649 -> if (action == "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                                zzqp.zza()
                                // When the triggers flag is off, the broadcast is dropped with no
                                // log line at all.
                                if (!host.config.isEnabled(
                                        null,
                                        MeasurementFlags.TRIGGERS_ENABLED
                                    )
                                ) {
                                    return
                                }
                                ContactRecord.checkInitialized(host.logger)
                                host.logger.verbose.log("App receiver notified triggers are available")
                                ContactRecord.checkInitialized(host.worker)
                                // The work is posted to the worker rather than run inside
                                // onReceive. The return that follows keeps control from falling
                                // through to the unknown-action log.
                                host.worker.post(
                                    PushRetryTask(
                                        host,
                                        2
                                    )
                                )
                                return
                            }

                            // Unlike triggers, batch broadcasts are not gated by a measurement
                            // flag.
                            1279883384 -> if (action == "com.google.android.gms.measurement.BATCHES_AVAILABLE") {
                                ContactRecord.checkInitialized(host.logger)
                                host.logger.verbose.log("[sgtm] App Receiver notified batches are available")
                                ContactRecord.checkInitialized(host.worker)
                                host.worker.post(
                                    PushRetryTask(
                                        this,
                                        1
                                    )
                                )
                                return
                            }
                        }
                        // Reached when the hash matched neither case, or when the hash matched but
                        // the full string did not.
                        ContactRecord.checkInitialized(host.logger)
                        host.logger.errors.log("App receiver called with unknown action")
                    }
                }
            }

            7 -> {
                val action = intent!!.action
                // Only the foreground event reaches the host, and any other action is ignored.
                if (".appToForeground" == action) {
                    (host as v_2).c()
                }
            }

            8 -> {
                val cams = host as CamsManager
                val action = intent!!.action
                // The app's own events are matched as literal dot-prefixed strings, so a sender
                // must broadcast exactly this text for the branch to react.
                if (".appToForeground" == action || ".networkOn" == action) {
                    cams.requestCams()
                } else if (".switchSeason" == action) {
                    cams.reload()
                }
            }

            9 -> {
                val host = host as ConditionsData
                val action = intent!!.action
                if (".appToForeground" == action) {
                    host.refresh(false)
                } else if (".switchSeason" == action) {
                    host.loadConditions()
                } else {
                    // For lift and trail updates, a count is written only into a dictionary that
                    // has no value yet or whose sourceKey starts with internal. A value from any
                    // other source is kept. For example, a trailsOpen entry with sourceKey
                    // internalCount gets openCount, while one with a different sourceKey is left
                    // alone.
                    if (LiftStatus.liftsUpdatedAction == action) {
                        // The cast assumes liftsAndTrails holds a Dictionary under liftsOpen. A
                        // missing entry or one of another type throws here.
                        val liftStatusDict = host.liftsAndTrails.get("liftsOpen") as Dictionary
                        val valueKey = "value"
                        if (!liftStatusDict.map.containsKey(valueKey)) {
                            liftStatusDict.put(valueKey, LiftStatus.statusSummary)
                        } else if (liftStatusDict.map.containsKey("sourceKey") && liftStatusDict.getString(
                                "sourceKey"
                            ).startsWith("internal")
                        ) {
                            liftStatusDict.put(valueKey, LiftStatus.statusSummary)
                        }
                        // Unlike the trails branch, the lifts branch broadcasts conditions updated
                        // even when no value was written.
                        ResortApplication.broadcastIntent(ConditionsData.conditionsUpdatedAction)
                    } else if (ResortReport.trailsUpdatedAction == action) {
                        // changed records whether either trail dictionary was written, so the
                        // conditions broadcast goes out only when one of them was.
                        var changed = false
                        val trailsOpenDict = host.liftsAndTrails.get("trailsOpen") as Dictionary
                        val valueKey = "value"
                        if (!trailsOpenDict.map.containsKey(valueKey)) {
                            trailsOpenDict.put(valueKey, ResortReport.getInstance().openCount)
                            changed = true
                        } else if (trailsOpenDict.map.containsKey("sourceKey") && trailsOpenDict.getString(
                                "sourceKey"
                            ).startsWith("internal")
                        ) {
                            trailsOpenDict.put(valueKey, ResortReport.getInstance().openCount)
                            changed = true
                        }
                        val trailsGroomedDict = host.liftsAndTrails.get("trailsGroomed") as Dictionary
                        if (!trailsGroomedDict.map.containsKey(valueKey)) {
                            trailsGroomedDict.put(valueKey, ResortReport.getInstance().groomedCount)
                            changed = true
                        } else if (trailsGroomedDict.map.containsKey("sourceKey") && trailsGroomedDict.getString(
                                "sourceKey"
                            ).startsWith("internal")
                        ) {
                            trailsGroomedDict.put(valueKey, ResortReport.getInstance().groomedCount)
                            changed = true
                        }
                        if (changed) {
                            ResortApplication.broadcastIntent(ConditionsData.conditionsUpdatedAction)
                            return
                        }
                        return
                    }
                }
            }

            10 -> {
                val host = host as ContactsManager
                val action = intent!!.action
                // All three must hold: the foreground event, contacts not yet loaded in this
                // manager, and an available network.
                if (".appToForeground" == action && !host.loaded && ResortApplication.isNetworkAvailable()) {
                    val lastCheck = AppPrefs.getDate("lastContactsCheck")
                    if (!DataUtils.isRecent(null, lastCheck)) {
                        // loaded is set before the request is queued, so a later foreground event
                        // on the same manager cannot queue a second request.
                        host.loaded = true
                        val builder = Request.Builder()
                        builder.url(host.contactsUrl)
                        // The If-None-Match header needs both a non-null fileDate and a saved
                        // lastContactsETag. If either is missing, the request is unconditional.
                        if (host.fileDate != null && AppPrefs.prefs.contains(
                                "lastContactsETag"
                            )
                        ) {
                            builder.header(
                                "If-None-Match",
                                AppPrefs.getString("lastContactsETag")
                            )
                        }
                        ResponseCache.enqueue(
                            builder.build(),
                            Dispatcher2(
                                host,
                                14
                            )
                        )
                    }
                }
            }

            11 -> {
                val host = host as DriveSyncManager
                val action = intent!!.action
                if (".networkOn" == action) {
                    // With no account, or with an active service, a network return fetches files
                    // only when more than 60000 ms have passed since lastSyncDate. For example, a
                    // sync at 10:00:00 and an event at 10:00:45 skip the fetch. With an account
                    // that is not active, the drive service is initialised instead.
                    if (host.account == null || host.active) {
                        val currentTimeMillis = System.currentTimeMillis()
                        if (currentTimeMillis > host.lastSyncDate.time + 60000L) {
                            host.fetchFiles()
                        }
                    } else {
                        host.initDriveService()
                    }
                }
            }

            12 -> {
                val host = host as EventLoader
                val action = intent!!.action
                if (".appToForeground" == action || ".networkOn" == action) {
                    host.refresh(
                        java.lang.Boolean.valueOf(
                            false
                        )
                    )
                } else if (".switchSeason" == action) {
                    host.init()
                }
            }

            13 -> {
                val host = host as LeaderboardManager
                val action = intent!!.action
                if (".networkOn" == action) {
                    host.flushPendingLog()
                } else if (LocationTracker.loggingChangedAction == action) {
                    // A log is submitted only for a signed-in user whose tracking mode has bit 4
                    // clear. For example, mode 20 has bit 4 set and submits nothing, while mode 8
                    // has it clear and builds a log.
                    if (host.currentUserId != null && LocationTracker.getInstance().trackingMode and 4 == 0) {
                        val trackPath = LocationTracker.getInstance().trackPath
                        val trackStart = LocationTracker.getInstance().trackStart
                        val trackLog = TrackLogManager.INSTANCE.createLog(
                            trackPath,
                            TrackLogManager.logFileName(trackStart)
                        )
                        // createLog may return null, and then nothing is submitted.
                        if (trackLog != null) {
                            host.submitLeaderLog(
                                trackLog,
                                java.lang.Boolean.FALSE,
                                null
                            )
                        }
                    }
                } else if (".appToForeground" == action) {
                    if (host.currentUserId != null) {
                        val pushDeviceId = AppPrefs.getString("pushDeviceID")
                        // The profile update runs only when a push device ID is stored and differs
                        // from the one saved in the user's info. An unchanged ID causes no
                        // request.
                        if (pushDeviceId != null && pushDeviceId != host.currentUserInfo.getString("pushwoosh_user_id")) {
                            host.updateProfile(null, ResultCallback(16))
                        }
                    }
                    // When isSameDay says the stored sharingResetTime is not the same day, the
                    // sharing state is reset and the time is stamped. The next foreground event
                    // that isSameDay counts as the same day then skips the reset.
                    if (!DataUtils.isSameDay(null, AppPrefs.getDate("sharingResetTime"))) {
                        LocationTracker.getInstance().savedIndex = 0
                        host.pendingList = null
                        host.mapController = null
                        AppPrefs.putDate(
                            "sharingResetTime",
                            Date()
                        )
                    }
                }
            }

            14 -> {
                val host = host as LiftStatus
                val action = intent!!.action
                if (".appToForeground" == action || ".networkOn" == action) {
                    host.refresh(
                        java.lang.Boolean.valueOf(
                            false
                        )
                    )
                } else if (".switchSeason" == action) {
                    host.load()
                }
            }

            15 -> {
                val host = host as LocationTracker
                val actionBatteryChanged = Intent.ACTION_BATTERY_CHANGED
                val action = intent!!.action
                if (actionBatteryChanged == action) {
                    // The plugged extra is 0 when running on battery. Only then is the level
                    // computed as level over scale, so level 45 with scale 100 gives 0.45. On a
                    // power source, or with the extra missing (default -1), the level counts as
                    // full at 1.0.
                    if (intent.getIntExtra("plugged", -1) == 0) {
                        host.batteryLevel =
                            intent.getIntExtra("level", 0).toFloat() / intent.getIntExtra(
                                "scale",
                                0
                            )
                    } else {
                        host.batteryLevel = 1.0f
                    }
                    host.checkBatteryLevel()
                } else if ("android.os.action.POWER_SAVE_MODE_CHANGED" == action) {
                    val powerManager =
                        ResortApplication.appContext!!.getSystemService("power") as PowerManager
                    powerManager.getLocationPowerSaveMode()
                    // Either the general battery saver or any nonzero location power save mode
                    // counts as saver on.
                    if (powerManager.isPowerSaveMode || powerManager.getLocationPowerSaveMode() > 0) {
                        // The notice is shown only when bit 4 or bit 8 of the tracking mode is
                        // set. For example, mode 16 gives 16 and 12 = 0, so no notice is shown.
                        if (host.trackingMode and 12 > 0) {
                            host.notifySuspended("Battery Saver is on. Tracking and sharing are disabled when Battery Saver is on.")
                        }
                    } else {
                        // When the saver is off, a nonzero pendingCount is applied as the tracking
                        // mode only while the app is in the foreground. It is cleared either way,
                        // so a value pending while in the background is dropped.
                        val pending = host.pendingCount
                        if (pending != 0) {
                            if (ResortApplication.foreground) {
                                host.updateTrackingMode(pending)
                            }
                            host.pendingCount = 0
                        }
                    }
                }
            }

            16 -> {
                val host = host as NoticeManager
                val action = intent!!.action
                if (".appToForeground" == action || ".networkOn" == action) {
                    val lastCheck = AppPrefs.getDate("lastNoticeCheck")
                    val calendar = DataUtils.calendar
                    // A notice check needs no earlier check date or more than 3600000 ms since it,
                    // no notice shown yet, and a network. noticeShown is set before queuing, so
                    // later events on this manager do not queue another request.
                    if ((lastCheck == null || System.currentTimeMillis() > 3600000L + lastCheck.time) && !host.noticeShown && ResortApplication.isNetworkAvailable()) {
                        host.noticeShown = true
                        val builder = Request.Builder()
                        val noticeUrl = host.noticeUrl
                        // noticeUrl is used as a format pattern with the contacts ID as its
                        // argument. A null noticeUrl or data store throws here.
                        builder.url(
                            String.format(
                                noticeUrl!!,
                                ResortApplication.dataStore!!.getContactsId()
                            )
                        )
                        if (AppPrefs.prefs.contains(
                                "lastNoticeETag"
                            )
                        ) {
                            builder.header(
                                "If-None-Match",
                                AppPrefs.getString("lastNoticeETag")
                            )
                        }
                        ResponseCache.enqueue(
                            builder.build(),
                            Dispatcher2(
                                host,
                                16
                            )
                        )
                    }
                }
            }

            17 -> {
                val action = intent!!.action
                if (".appToForeground" == action || ".networkOn" == action) {
                    val pushManager = host as PushManager
                    // The tags request goes out whenever isSameDay says tagsCheckDate is not the
                    // same day. This branch never writes that date itself.
                    if (!DataUtils.isSameDay(null, AppPrefs.getDate("tagsCheckDate"))) {
                        val builder = Request.Builder()
                        builder.url(pushManager.tagsKeyPath)
                        // The request carries the stored appAuthToken as a bearer token in the
                        // Authorization header.
                        builder.addHeader(
                            "Authorization",
                            "Bearer " + AppPrefs.getString("appAuthToken")
                        )
                        ResponseCache.fetch(
                            builder.build(),
                            RequestCallback(pushManager, 4)
                        )
                    }
                }
            }

            18 -> {
                // Tickets are saved on the background event, and this branch ignores every other
                // action.
                if (".appToBackground" == intent!!.action) {
                    (host as TicketManager).saveTickets()
                }
            }

            else -> {
                // Every action value not matched above, including negative ones, lands here and
                // must pair with the trail status report.
                val host = host as ResortReport
                // Follows the same foreground, network and season pattern as the lift and event
                // branches, but calls refreshIfStale and loadTrails.
                if (".appToForeground" == intent!!.action || ".networkOn" == intent.action) {
                    host.refreshIfStale(false)
                } else if (".switchSeason" == intent.action) {
                    host.loadTrails()
                }
            }
        }
    }

    /**
     * Fixed at construction, it chooses the onReceive branch and so the type the host must have.
     */
    val action: Int

    /**
     * Owner object that each branch casts to its expected type. For action 6 it is the
     * ContactRecord.
     */
    val host: Any
}
