package app.lifts

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.widget.Toast
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.a_2
import androidx.lifecycle.e_2
import androidx.lifecycle.u_2
import app.home.MainActivity
import broadcast.BroadcastBus
import callbacks.CompletionCallback
import cloud.CloudSync
import com.google.ar.core.ArCoreApk
import com.google.firebase.analytics.FirebaseAnalytics
import com.pushwoosh.i_2
import com.welriria.apis.AccessDialogFragment
import com.welriria.apis.DeferredTask
import com.welriria.apis.LeaderboardDialogClickListener
import com.welriria.apis.MessageFragment
import com.welriria.apis.RequestCallback
import com.welriria.apis.SheetDialog
import dialogs.AlertBuilder
import model.Dictionary
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.connection.RealCall
import registry.AppRegistry
import security.TokenFetchContinuation
import security.TokenProvider
import shortcuts.ShortcutBuilder
import util.CollectionUtils
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The companion holds Activity and Context references statically.
 */
@SuppressLint("StaticFieldLeak")
class ResortApplication(c: Context) : ContextWrapper(c), e_2, Application.ActivityLifecycleCallbacks {
    /**
     * Only MainActivity becomes currentActivity; onActivityDestroyed clears it again.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity is MainActivity) {
            currentActivity = activity
        }
    }

    /**
     * Runs only for the current MainActivity. If the stored version equals versionCode, the email
     * dialog may appear. Otherwise the new-version sheet is shown and the version is stored, so
     * the sheet shows once per version.
     */
    override fun onActivityStarted(activity: Activity) {
        if (activity == currentActivity) {
            if (Prefs.getInt("versionNumber") == versionCode) {
                val addressCollectionDictionary = (dataStore!!.config.objectForKey("addressCollectionDictionary") as Dictionary?)
                // Needs all three: address collection configured, no recent email check, and no
                // email provided.
                if (addressCollectionDictionary != null && !DataUtils.isRecent(
                        null,
                        Prefs.getDate("emailCheckDate")
                    ) && !Prefs.getBoolean("providedEmail")
                ) {
                    val fragment = AccessDialogFragment()
                    val bundle = Bundle()
                    fragment.arguments = bundle
                    bundle.putString("pageTitle", "")
                    currentActivity!!.pushFragment(fragment, "dialog")
                    return
                }
                return
            }
            if (!offlineMode) {
                // Tells the sheet whether any version was stored before.
                val sheet = SheetDialog.createIfNeeded(Prefs.preferences.contains("versionNumber"))
                if (sheet != null) {
                    currentActivity!!.pushFragment(sheet, "obvc")
                    Prefs.setDate("pagesDate", sheet.pagesDate)
                }
            }
            // Arguments are value first, then key.
            Prefs.setInt(versionCode, "versionNumber")
            Prefs.remove("configurationValidDate_1")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Holds resumed activities in resume order, without duplicates; onActivityPaused removes
        // them.
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity)
        }
        CollectionUtils.elementFromEnd(1, startedActivities)
    }

    override fun onActivityPaused(activity: Activity) {
        startedActivities.remove(activity)
        if (!startedActivities.isEmpty()) {
            CollectionUtils.elementFromEnd(1, startedActivities)
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPostResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            currentActivity = null
        }
    }

    /**
     * Marks the app foreground and starts a new location track. Cloud sync is restarted only if
     * "cloudFirstRun" exists and no handler is set yet.
     */
    override fun l() {
        foreground = true
        LocationTracker.Companion.instance.beginNewTrack()
        if (Prefs.preferences.contains("cloudFirstRun")) {
            if (ResortApplication.cloudHandler == null) {
                setUseCloud(Prefs.getStringAsInt("pref_useCloud"))
            }
        }
        RegionManager.getInstance().refresh()
        broadcastIntent(".appToForeground")
    }

    /**
     * Clears the foreground flag and suspends location tracking before broadcasting.
     */
    override fun b(owner: u_2?) {
        foreground = false
        LocationTracker.Companion.instance.suspendTracking(2)
        broadcastIntent(".appToBackground")
    }

    override fun w(owner: u_2?) {
        // One-time setup on the first lifecycle callback.
        if (!lifecycleInitialized) {
            // Push registration is skipped in offline mode.
            if (!offlineMode) {
                val pushManager = PushManager.getInstance()
                pushManager.pushwoosh.registerForPushNotificationsWithoutPermission(PushRegistrationCallback(pushManager, 1))
            }
            RegionManager.getInstance().refresh()
            if (themeId == 17) {
                TicketManager.initialize()
            }
            // Companion flag, so this block runs once per process.
            lifecycleInitialized = true
        }
    }

    override fun o(owner: u_2?) {
        firstRun = false
    }

    companion object {
        val transparentColor = ColorDrawable(0)
        var arSupported = false
        var analytics: FirebaseAnalytics? = null
        var appContext: Context? = null
        var connectivityManager: ConnectivityManager? = null
        var resources: Resources? = null
        var dataStore: ResortMap? = null
        var cloudHandler: CloudSync? = null
        var httpCache: ResponseCache? = null
        var packageName: String? = ""
        var versionName: String? = ""
        var buildName: String? = ""
        var authId: String? = ""
        var resortName: String? = null
        var versionCode = 0
        var resourcePackage: String? = ""
        var cacheDir: File? = null
        var density = 0f
        var configDict: Dictionary? = null
        var themeId = 1
        var flagB = false
        var flagC = false
        var flagD = false
        var flagD2 = 0
        var flagE = false
        var flagE2 = false
        var flagF = false
        var flagH = false
        var lifecycleInitialized = false
        var flagY = false
        var flagZ = false
        /**
         * 86,400,000 ms = 24 hours.
         */
        const val sessionTimeout: Long = 86400000
        var instance: ResortApplication? = null
        var resortConfigCall: RealCall? = null
        var spinnerFragment: MessageFragment? = null
        var currentActivity: MainActivity? = null
        var offlineMode = false
        var eventBus: BroadcastBus? = null
        val startedActivities = ArrayList<Activity?>(3)
        var userEmail: String? = null
        val activityTracker = NetworkMonitor()
        var foreground = false
        @Volatile
        var running = false
        var firstRun = true
        val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Appends a fixed "Check for Update" shortcut after the given ones and publishes the list
         * on a new single-thread executor.
         */
        fun addShortcut(vararg shortcuts: ShortcutBuilder?) {
            val arrayList: ArrayList<ShortcutBuilder?> = ArrayList<ShortcutBuilder?>(listOf<ShortcutBuilder?>(*shortcuts))
            val context = appContext
            val shortcut = ShortcutBuilder()
            shortcut.context = context
            shortcut.id = "id1"
            shortcut.label = "Check for Update"
            shortcut.icon = IconCompat.createWithResource(context!!, 2131231669)
            shortcut.intents = arrayOf<Intent>(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(stringByName("app_urlScheme") + "://shortcut/update")
                )
            )
            // Both checks pass for the values set just above.
            if (TextUtils.isEmpty(shortcut.label)) {
                throw IllegalArgumentException("Shortcut must have a non-empty label")
            }
            val intents = shortcut.intents
            if (intents == null || intents.size == 0) {
                throw IllegalArgumentException("Shortcut must have an intent")
            }
            arrayList.add(shortcut)
            Executors.newSingleThreadExecutor().execute(i_2(arrayList, 9))
        }

        /**
         * At most one config request while resortConfigCall is set. If enqueueing throws, it stays
         * null so the next call retries.
         */
        fun fetchResortConfig() {
            if (resortConfigCall == null) {
                val url = "https://config.app-backend.example/getResortConfig?resortId=" + dataStore!!.getContactsId()
                val callback = RequestCallback(1)
                var call: RealCall?
                try {
                    val builder = Request.Builder()
                    builder.url(url)
                    val cacheControl = CacheControl.o
                    val headerValue = cacheControl.toString()
                    if (headerValue.isEmpty()) {
                        builder.headers.removeAll("Cache-Control")
                    } else {
                        builder.header("Cache-Control", headerValue)
                    }
                    val request = Request(builder)
                    request.a()
                    call = ResponseCache.enqueueCall(0, request, callback)
                } catch (e: Exception) {
                    e.printStackTrace()
                    call = null
                }
                resortConfigCall = call
            }
        }

        /**
         * Gravity <= 0 keeps the default toast position. Duration 0 is Toast.LENGTH_SHORT. Without
         * currentActivity nothing is shown.
         */
        fun showToast(gravity: Int, str: String?) {
            val activity = currentActivity
            if (activity != null) {
                val makeText = Toast.makeText(
                    activity,
                    Html.fromHtml("<font color='#ff0000' size='+2'><b>$str</b></font>", 0),
                    0
                )
                if (gravity > 0) {
                    makeText.setGravity(gravity, 0, 0)
                }
                makeText.show()
            }
        }

        /**
         * A non-null message shows a spinner only if none is showing and the app is in the
         * foreground. A null message removes the current one. A second message while one is
         * showing is ignored.
         */
        fun showSpinner(str: String?) {
            var transaction: a_2? = null
            if (currentActivity != null) {
                val supportFragmentManager = currentActivity!!.supportFragmentManager
                if (str != null) {
                    if (spinnerFragment == null && foreground) {
                        transaction = a_2(supportFragmentManager)
                        val fragment = MessageFragment()
                        fragment.setArguments(Bundle())
                        fragment.message = str
                        spinnerFragment = fragment
                        transaction.b = android.R.anim.fade_in
                        transaction.c = android.R.anim.fade_out
                        transaction.d = android.R.anim.fade_in
                        transaction.e = android.R.anim.fade_out
                        transaction.d(R.id.screen, fragment, "spinner", 1)
                        transaction.f(true)
                    }
                } else if (spinnerFragment != null) {
                    transaction = a_2(supportFragmentManager)
                    transaction.h(spinnerFragment)
                    transaction.f(true)
                    spinnerFragment = null
                }
            }
        }

        fun broadcastIntent(str: String?) {
            broadcastIntent(str, -1, null)
        }

        /**
         * noteIndex is always set; the tag only when non-null. flush runs only when post returns
         * true. eventBus must be set before the first broadcast.
         */
        fun broadcastIntent(str: String?, noteIndex: Int, serializable: Serializable?) {
            val intent = Intent(str)
            intent.putExtra("noteIndex", noteIndex)
            if (serializable != null) {
                intent.putExtra("noteTag", serializable)
            }
            val bus = eventBus
            if (bus!!.post(intent)) {
                bus.flush()
            }
        }

        /**
         * forceRefresh skips the stored token. Otherwise a token dated within sessionTimeout is
         * reused, so one 23 hours old is kept and one 25 hours old is replaced. An unparsable date
         * also fetches a new token.
         */
        fun authenticate(forceRefresh: Boolean, callback: CompletionCallback?) {
            if (!forceRefresh) {
                val token = Prefs.getString("appAuthToken")
                val tokenDate = Prefs.getString("appAuthTokenDate")
                if (token != null && tokenDate != null) {
                    val parseIsoDate = IsoDates.parseIsoDate(tokenDate)
                    // A stored token younger than one day is reused.
                    if (parseIsoDate != null && parseIsoDate.after(
                            Date(
                                System.currentTimeMillis() - sessionTimeout
                            )
                        )) {
                        // Both arguments are null on the reuse path.
                        callback?.onComplete(null, null)
                        return
                    }
                }
            }
            val tokenProvider = AppRegistry.getInstance().getComponent(TokenProvider::class.java) as TokenProvider
            tokenProvider.pendingTask.continueWithTask(tokenProvider.executor, TokenFetchContinuation(tokenProvider, 0))
                .addOnCompleteListener(AuthTokenListener(callback, 0))
        }

        /**
         * POSTs an empty JSON body. headers() replaces the whole header set, and the signature
         * header is added only when given.
         */
        fun authenticateWithSignature(str: String?, callback: CompletionCallback?) {
            val appId = dataStore!!.getContactsId()
            val url =
                "https://api.app-backend.example/api/v1/auth?app_id=$appId&auth_id=$authId"
            val builder: Request.Builder = Request.Builder()
            builder.url(url)
            builder.method(
                "POST",
                "".toRequestBody("application/json;charset=UTF-8".toMediaType())
            )
            if (str != null) {
                val builder2: Headers.Builder = Headers.Builder()
                builder2.add("RT-Signature", str)
                builder.headers(builder2.build())
            }
            val request: Request = Request(builder)
            ResponseCache.fetch(request, AuthResponseCallback(callback, 0))
        }

        fun tintedDrawable(drawableResId: Int, color: Int): Drawable? {
            val drawable: Drawable = instance!!.getDrawable(drawableResId)!!
            drawable.setColorFilter(
                BlendModeColorFilter(
                    color,
                    BlendMode.SRC_ATOP
                )
            )
            return drawable
        }

        /**
         * Returns null when the name resolves to no drawable (id 0).
         */
        fun tintedDrawableByName(color: Int, str: String?): Drawable? {
            val drawableId = drawableId(str)
            if (drawableId > 0) {
                val drawable: Drawable = instance!!.getDrawable(drawableId)!!
                drawable.setColorFilter(
                    BlendModeColorFilter(
                        color,
                        BlendMode.SRC_ATOP
                    )
                )
                return drawable
            }
            return null
        }

        fun drawableByName(str: String?): Drawable? {
            val drawableId = drawableId(str)
            return if (drawableId > 0) instance!!.getDrawable(drawableId) else null
        }

        /**
         * Falls back to the name itself when no string resource matches.
         */
        fun stringByName(str: String?): String? {
            val identifier = resources!!.getIdentifier(str, "string", resourcePackage)
            return if (identifier != 0) resources!!.getString(identifier) else str
        }

        /**
         * Names are lowercased before lookup; null gives 0.
         */
        fun drawableId(str: String?): Int {
            return if (str == null) {
                0
            } else resources!!.getIdentifier(str.lowercase(Locale.getDefault()), "drawable", resourcePackage)
        }

        fun logScreenView(str: String, str2: String) {
            val bundle = Bundle(2)
            bundle.putString("screen_class", str)
            bundle.putString("screen_name", str2)
            logEvent(bundle, "screen_view")
        }

        /**
         * No-op in offline mode; analytics must be set otherwise.
         */
        fun logEvent(bundle: Bundle, str: String) {
            if (!offlineMode) {
                analytics!!.a.zzh(str, bundle)
            }
        }

        fun logGpsEvent(str: String) {
            val bundle = Bundle(1)
            bundle.putString("app_gps_event_type", str)
            logEvent(bundle, "app_gps_event")
        }

        /**
         * Order matters: stores are cleared, all OkHttp calls are cancelled under the dispatcher
         * lock, ftp executors are stopped, then the entry list is replaced.
         */
        fun resetSession() {
            dataStore!!.reset()
            Prefs.clearSession()
            DataUtils.clearCache()
            val cache = httpCache!!
            val dispatcher = ResponseCache.client!!.dispatcher
            // Cancel every queued, running and synchronous call.
            synchronized(dispatcher) {
                for (asyncCall in dispatcher.readyAsyncCalls) {
                    asyncCall.call.cancel()
                }
                for (asyncCall in dispatcher.runningAsyncCalls) {
                    asyncCall.call.cancel()
                }
                for (call in dispatcher.runningSyncCalls) {
                    call.cancel()
                }
            }
            // ftp loads run on executors, not OkHttp, so the cancel loops above miss them.
            for (entry in cache.entries) {
                val connection: Any? = entry["connection"]
                if (connection is ExecutorService) {
                    connection.shutdownNow()
                }
            }
            // A new list, so callbacks still holding an old entry map write to a map no longer
            // reachable.
            cache.entries = ArrayList()
            try {
                ResponseCache.client!!.k.a()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            broadcastIntent(".switchSeason")
            LocationTracker.Companion.instance.updateTrackingMode(31)
            TrackLogManager.Companion.refreshSeasons()
        }

        /**
         * Title is the exception message; the cause's message becomes the body when a cause
         * exists.
         */
        fun showErrorAlert(e: Exception) {
            if (currentActivity != null) {
                val alertBuilder =
                    AlertBuilder(currentActivity, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(e.message)
                alertBuilder2.params.iconId = 2131231355
                alertBuilder2.setDismissButton("OK", LeaderboardDialogClickListener(21))
                if (e.cause != null) {
                    alertBuilder.params.message = e.cause!!.message
                }
                currentActivity!!.showAlert(alertBuilder.create(), "ErrorAlert", false, false)
            }
        }

        fun showWarnAlert(str: String?, str2: String?) {
            if (currentActivity != null) {
                val alertBuilder =
                    AlertBuilder(currentActivity, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(str)
                alertBuilder2.params.iconId = 2131231355
                alertBuilder2.setDismissButton("OK", LeaderboardDialogClickListener(22))
                if (str2 != null) {
                    alertBuilder.params.message = str2
                }
                currentActivity!!.showAlert(alertBuilder.create(), "WarnAlert", false, false)
            }
        }

        /**
         * Any active network counts, whether or not it reaches the internet.
         */
        fun isNetworkAvailable(): Boolean {
            return connectivityManager!!.activeNetwork != null
        }

        fun setUseCloud(mode: Int) {
            // && binds tighter than ||. Local mode applies when offline, or when mode != 1 and
            // there is no network or cloudFirstRun is true. Example: mode 1 while not offline
            // always opens the save dialog.
            if (offlineMode || mode != 1 && (!isNetworkAvailable() || Prefs.getBoolean("cloudFirstRun"))) {
                val handler = cloudHandler
                // The running handler is stopped unless it is already the local one.
                if (handler != null && handler.javaClass != EmptyActionCallback::class.java) {
                    handler.stop()
                }
                if (EmptyActionCallback.instance == null) {
                    EmptyActionCallback.instance = EmptyActionCallback()
                }
                val localHandler: CloudSync? = EmptyActionCallback.instance
                if (offlineMode) {
                    try {
                        TrackLogManager.Companion.stopCloudSync()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                localHandler!!.active = false
                cloudHandler = localHandler
                // The preference is stored as the string "0".
                Prefs.preferences.edit().putString("pref_useCloud", Integer.toString(0)).apply()
                CloudSync.notifyChanged()
                return
            }
            DriveSyncManager.getInstance().showSaveDialog()
        }

        /**
         * str5 and str6 are passed to the button listeners. The dismiss button exists only when
         * str4 is non-null.
         */
        fun showConfirmAlert(
            str: String?,
            str2: String?,
            str3: String?,
            str4: String?,
            str5: String?,
            str6: String?
        ) {
            val h1 = currentActivity
            if (h1 != null) {
                val alertBuilder =
                    AlertBuilder(h1, 2132017469)
                alertBuilder.params.iconId = 2131755008
                alertBuilder.setTitle(str).params.message = str2
                alertBuilder.setConfirmButton(str3, AlertActionListener(str5, 0))
                if (str4 != null) {
                    alertBuilder.setDismissButton(str4, AlertActionListener(str6, 1))
                }
                h1.showAlert(alertBuilder.create(), "TrackingAlert", false, true)
            }
        }

        /**
         * The config is stored only if it parses to a Dictionary, and its valid date is cleared. A
         * parse error is logged and the previous config is kept.
         */
        fun loadConfiguration(config: String?) {
            try {
                (DataUtils.parse(config) as Dictionary?)?.let { configDict = it; Prefs.setString("configurationDictionary_1", config); Prefs.setDate("configurationValidDate_1", null as Date?) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showNoInternetAlert(str: String?) {
            // Calls off the main thread are dropped silently.
            if (currentActivity != null && Looper.getMainLooper().isCurrentThread) {
                val alertBuilder =
                    AlertBuilder(currentActivity, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(str)
                alertBuilder2.params.iconId = 2131231355
                alertBuilder2.setDismissButton("OK", LeaderboardDialogClickListener(23))
                alertBuilder.params.message = "There is no internet connection"
                currentActivity!!.showAlert(
                    alertBuilder.create(),
                    "ReachableAlert",
                    true,
                    true
                )
            }
        }

        fun checkArAvailability() {
            val availability = ArCoreApk.getInstance().checkAvailability(appContext)
            // A transient result posts a deferred task after 200 ms.
            if (availability.isTransient) {
                mainHandler.postDelayed(DeferredTask(5), 200)
            }
            arSupported = availability.isSupported && themeId != 10 && themeId != 18
        }
    }
}
