/*
 * Packs a selector int and two untyped operands into one Runnable, so a single class can be posted
 * to executors or handlers for many unrelated deferred jobs. run() casts b and c to the types that
 * the selector in a requires and performs that job. A wrong pairing of selector and operands fails
 * with ClassCastException only when the task runs, not when it is built. The secondary constructor
 * fixes the selector at 11. Selectors without a branch of their own fall to the else branch.
 */
package com.pushwoosh.internal.event

import actions.ActionCallback
import actions.LatchTask
import android.os.Handler
import android.os.Process
import android.os.StrictMode
import android.view.Window
import app.lifts.AccountManager
import app.lifts.AppPrefs
import app.lifts.LeaderboardManager
import app.lifts.LogRefreshTask
import app.lifts.ResortApplication
import app.lifts.ResponseCache
import app.lifts.TrackLogManager
import com.google.ar.sceneform.rendering.x_2
import com.pushwoosh.function.Callback
import executor.ThreadPolicyGuard
import app.callbacks.FeedListener
import hub.EventHub
import inject.ProviderHandler
import inject.ProviderValue
import jobs.EventSink
import model.Dictionary
import priority.ThreadPriority
import profile.UserProfileCallback
import progress.ProgressListener
import provider.ProviderHolder
import provider.SyncQueue
import registry.EventRegistry
import threading.TaskFuture
import threading.ThreadConfig
import tracks.TrackSource
import transport.DeliveryContext
import transport.TransportService
import ui.WindowStyle
import java.util.Date
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several deferred tasks, selected by [a], on the objects held in [b] and [c].
 */
class b_2(@JvmField val b: Any?, @JvmField val c: Any?, @JvmField val a: Int) : Runnable {

    /**
     * Builds selector 11 with the arguments swapped: target goes into b and payload into c, which
     * is the order branch 11 casts them back from.
     */
    constructor(payload: List<*>?, target: EventHub?) : this(target, payload, 11)

    override fun run() {
        when (a) {
            // Selectors 0 to 2 only cast both operands and forward them to static helpers.
            0 -> EventBus.c(b as Event<Any?>, c as List<Any>)
            1 -> com.pushwoosh.k.c_2.t(b as Callback<Any>, c as com.pushwoosh.m.b_2<Any>)
            2 -> com.pushwoosh.s.a_2.h(b as Window, c as WindowStyle)
            3 -> {
                val holder = b as ProviderHolder<Any>
                val value = c as ProviderValue<Any>
                // A value may be provided only once: a holder whose provider is no longer the
                // NOT_PROVIDED sentinel throws IllegalStateException before anything changes.
                check(holder.provider === ProviderHolder.NOT_PROVIDED) { "provide() can be called only once." }
                val listener: ProviderHandler<Any>?
                synchronized(holder) {
                    // Taking and clearing the handler under the holder's lock hands it out once,
                    // and the handler is called only after the lock is released.
                    listener = holder.handler
                    holder.handler = null
                    holder.provider = value
                }
                // With no handler registered, this throws NullPointerException after the value has
                // already been stored.
                listener!!.handle(value)
            }
            4 -> {
                val queue = b as SyncQueue<Any>
                val value = c as ProviderValue<Any>
                synchronized(queue) {
                    // A null values list means the provider is parked in pendingProviders. Once
                    // the list exists, the provider is resolved with get() at once, still inside
                    // the lock.
                    if (queue.values == null) {
                        queue.pendingProviders.add(value)
                    } else {
                        queue.values.add(value.get())
                    }
                }
            }
            5 -> {
                val threadConfig = b as ThreadConfig
                val runnable = c as Runnable
                // Priority and StrictMode policy are set on the current thread before the
                // runnable, so it runs under them. Nothing here resets them afterwards, so the
                // thread keeps them when the runnable returns.
                Process.setThreadPriority(threadConfig.threadPriority)
                // A null policy leaves the thread's existing StrictMode policy in place.
                threadConfig.threadPolicy?.let { threadPolicy -> StrictMode.setThreadPolicy(threadPolicy) }
                runnable.run()
            }
            6 -> {
                val callable = b as Callable<Any?>
                val task = c as x_2<*>
                // The future is read from the task's b field. A normal return completes it with
                // the call's value, null included, and any Exception fails it instead of escaping
                // run.
                val future = task.b as TaskFuture<Any?>
                try {
                    future.complete(callable.call())
                } catch (e: Exception) {
                    future.fail(e)
                }
            }
            7 -> {
                val guard = b as ThreadPolicyGuard
                val runnable = c as Runnable
                // The finally block releases the guard even when the runnable throws, and the
                // exception still propagates out of run.
                try {
                    runnable.run()
                } finally {
                    guard.release()
                }
            }
            9 -> (b as TrackSource<*>).update(c as String, false)
            11 -> {
                // The hub's state is read again for each listener, so each one sees the state as
                // it stands at its turn. An empty list does nothing.
                for (listener in c as List<ProgressListener>) {
                    listener.onUpdate((b as EventHub).state)
                }
            }
            12 -> {
                val task = b as LatchTask
                val latch = c as CountDownLatch
                // Any Exception from getting the transport, building the context or uploading is
                // swallowed. The latch is therefore counted down whether the upload worked or not,
                // unless an Error escapes.
                try {
                    val handle = task.transport
                    val priority = ThreadPriority.HIGHEST
                    val context = (handle.context as DeliveryContext).withPriority(priority)
                    TransportService.getInstance().uploader.upload(context, 1)
                } catch (ignore: Exception) {
                }
                latch.countDown()
            }
            13 -> {
                val accountManager = b as AccountManager
                val leaderboard = c as LeaderboardManager
                // There are three outcomes. A signed-in user who differs from the leaderboard's
                // user triggers a profile fetch. The same user with both profiles present sends
                // only the changed fields. No signed-in user while the leaderboard still holds one
                // clears its session.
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
                        // The display name is compared case-sensitively but the email ignores
                        // case, so an email that differs only in letter case adds nothing.
                        if (currentUserInfo.getString("display_name") != info.getString("display_name")) {
                            dictionary.put(AppPrefs.getString("display_name"), "display_name")
                        }
                        if (!currentUserInfo.getString("email_address").equals(info.getString("email_address"), ignoreCase = true)) {
                            dictionary.put(AppPrefs.getString("email_address"), "email_address")
                        }
                        // When neither field changed, no update is sent.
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
                // The delegate list lives in the map itself and is cleared at the end, so each
                // delegate is called once for this response.
                val delegates = responseMap["delegates"] as ArrayList<FeedListener>
                // The array must hold at least one element; only its first entry is read.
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
                    // Each match of the pattern becomes one space. The find() call skips the
                    // replacement when nothing matches.
                    if (ResponseCache.whitespacePattern.matcher(responseText).find()) {
                        responseText = ResponseCache.whitespacePattern.matcher(responseText).replaceAll(" ")
                    }
                    // Only text that is neither JSON nor CDATA gets bare "& " escaped, e.g. "A &
                    // B" becomes "A &amp; B".
                    if (!responseText.startsWith("{") && !responseText.contains("<![CDATA[")) {
                        responseText = responseText.replace("& ", "&amp; ")
                    }
                    // lastUpdate and data are stored before any delegate is called, so a delegate
                    // that reads the map sees this response.
                    responseMap["lastUpdate"] = Date()
                    responseMap["data"] = responseText
                    var index = 0
                    val count = delegates.size
                    while (index < count) {
                        val delegate = delegates[index]
                        index++
                        try {
                            delegate.onData(responseText, responseMap["url"] as String?)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Both outcomes end here, by emptying the delegate list and dropping the
                // connection and loadError entries.
                delegates.clear()
                responseMap.remove("connection")
                responseMap.remove("loadError")
            }
            15 -> {
                val manager = b as TrackLogManager
                val handler = c as Handler
                // Both season bounds are inclusive, because only before and after exclude a log. A
                // log dated exactly on the primary date is kept.
                for (logName in TrackLogManager.logFileNames) {
                    val logDate = TrackLogManager.parseLogDate(logName as String)
                    // only logs inside the current season are collected
                    if (logDate.before(ResortApplication.dataStore!!.currentSeason.primary as Date) || logDate.after(ResortApplication.dataStore!!.currentSeason.secondary as Date)) {
                        continue
                    }

                    // The cache is read under TrackLogManager.lock, and names missing from the
                    // cache are skipped rather than loaded.
                    synchronized(TrackLogManager.lock) {
                        val track = manager.logCache.get(logName) as Dictionary?
                        if (track != null) {
                            manager.seasonLogs?.add(track)
                        }
                    }
                }
                // The refresh is posted only after every log has been checked, and it runs on the
                // handler's thread.
                handler.post(LogRefreshTask(manager, 0))
            }
            // Selectors 8 and 10 are WorkManager tasks (listener notification, timed stop) whose
            // library parts are not public in the served WorkManager, and 16 is the push
            // extension's hand-off to the main thread; no app code builds them. The task held in
            // b runs.
            8, 10, 16 -> (b as Runnable).run()
            else -> {
                // Every selector without its own branch lands here, including 17 and above. c must
                // be a UUID, whose string form is the key for the sink in EventRegistry.
                val handler = b as EventSink
                val eventId = (c as UUID).toString()
                EventRegistry.register(eventId, handler)
            }
        }
    }
}
