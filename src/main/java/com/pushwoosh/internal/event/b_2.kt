package com.pushwoosh.internal.event

import actions.ActionCallback
import android.os.Handler
import app.lifts.AccountManager
import app.lifts.AppPrefs
import app.lifts.LeaderboardManager
import app.lifts.LogRefreshTask
import app.lifts.ResortApplication
import app.lifts.ResponseCache
import app.lifts.TrackLogManager
import app.callbacks.FeedListener
import model.Dictionary
import profile.UserProfileCallback
import java.util.Date

/**
 * Runs one of several deferred tasks, selected by [a], on the objects held in [b] and [c].
 */
class b_2(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val a: Int) : Runnable {

    /**
     * The target goes into b and the payload into c, the reverse of the argument order, and case
     * 11 is selected.
     */
    constructor(payload: List<*>?, target: Runnable?) : this(target, payload, 11)

    override fun run() {
        when (a) {
            // Selectors 0 to 12, 16 and the rest are library tasks that R8 merged into this
            // class (Pushwoosh and Firebase internals: event delivery, providers, thread set-up,
            // uploads); no app code builds them. The library's own task, held in b, runs.
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> (b as Runnable).run()
            13 -> {
                val accountManager = b as AccountManager
                val leaderboard = c as LeaderboardManager
                // A signed-out user with a leaderboard session clears it; a different user id
                // refetches the profile; the same id pushes only the changed fields.
                val currentUserId = accountManager.getUserId()
                val info = accountManager.profile
                if (currentUserId != null) {
                    if (accountManager.getUserId() != leaderboard.currentUserId) {
                        leaderboard.fetchUserProfile(
                            accountManager.getUserId(),
                            UserProfileCallback(leaderboard, accountManager, 21)
                        )
                    } else if (leaderboard.currentUserInfo != null && info != null) {
                        // collect only the profile fields that changed
                        val dictionary = Dictionary()
                        val currentUserInfo = leaderboard.currentUserInfo
                        // Changed values are sent from AppPrefs, not from the account profile;
                        // email is compared ignoring case.
                        if (currentUserInfo.getString("display_name") != info.getString("display_name")) {
                            dictionary.put(AppPrefs.getString("display_name"), "display_name")
                        }
                        if (!currentUserInfo.getString("email_address").equals(info.getString("email_address"), ignoreCase = true)) {
                            dictionary.put(AppPrefs.getString("email_address"), "email_address")
                        }
                        if (dictionary.map.size > 0) {
                            leaderboard.updateProfile(dictionary, ActionCallback(2))
                        }
                    }
                } else if (leaderboard.currentUserId != null) {
                    leaderboard.clearSession()
                }
            }
            14 -> {
                val responseMap = b as HashMap<String, Any?>
                val text = c as Array<String?>
                val delegates = responseMap["delegates"] as ArrayList<FeedListener>
                var responseText = text[0]
                // A null or empty response sets loadError to 1 and calls onFailure on every
                // delegate.
                if (responseText == null || responseText.isEmpty()) {
                    responseMap["loadError"] = 1
                    var index = 0
                    val count = delegates.size
                    while (index < count) {
                        val delegate = delegates[index]
                        index++
                        val url = responseMap["url"] as String?
                        delegate.onFailure()
                    }
                } else {
                    // Each whitespace-pattern match is replaced by a single space.
                    if (ResponseCache.whitespacePattern.matcher(responseText).find()) {
                        responseText = ResponseCache.whitespacePattern.matcher(responseText).replaceAll(" ")
                    }
                    // Only text that is neither JSON nor CDATA gets bare "& " escaped, e.g. "A &
                    // B" becomes "A &amp; B".
                    if (!responseText.startsWith("{") && !responseText.contains("<![CDATA[")) {
                        responseText = responseText.replace("& ", "&amp; ")
                    }
                    responseMap["lastUpdate"] = Date()
                    responseMap["data"] = responseText
                    var index = 0
                    val count = delegates.size
                    while (index < count) {
                        val delegate = delegates[index]
                        index++
                        try {
                            // A throwing delegate is logged so the remaining delegates are still
                            // notified.
                            delegate.onData(responseText, responseMap["url"] as String?)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Both branches end here: delegates are dropped and loadError is removed, so it is
                // only visible during the failure callbacks.
                delegates.clear()
                responseMap.remove("connection")
                responseMap.remove("loadError")
            }
            15 -> {
                val manager = b as TrackLogManager
                val handler = c as Handler
                for (logName in TrackLogManager.logFileNames) {
                    val logDate = TrackLogManager.parseLogDate(logName as String)
                    // only logs inside the current season are collected
                    if (logDate.before(ResortApplication.dataStore!!.currentSeason.primary as Date) || logDate.after(ResortApplication.dataStore!!.currentSeason.secondary as Date)) {
                        continue
                    }

                    synchronized(TrackLogManager.lock) {
                        val track = manager.logCache.get(logName) as Dictionary?
                        if (track != null) {
                            manager.seasonLogs?.add(track)
                        }
                    }
                }
                // The refresh is posted only after every in-season log has been collected.
                handler.post(LogRefreshTask(manager, 0))
            }
            else -> (b as Runnable).run()
        }
    }
}
