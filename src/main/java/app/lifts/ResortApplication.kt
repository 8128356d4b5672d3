/*
 * Holds app-wide state and helpers as companion fields and functions, and reacts to both
 * per-activity callbacks and process lifecycle events. The activity callbacks keep the live
 * MainActivity in currentActivity and keep a list of resumed activities. The process events set
 * foreground, start or suspend location tracking, re-add geofences and broadcast foreground and
 * background intents on eventBus. When the main activity starts, the stored version number decides
 * between an access dialog (same version) and an update sheet followed by saving the new version.
 * Most helpers dereference statics such as dataStore, resources, eventBus, analytics and instance
 * with !!, so these must be set before the helpers run.
 */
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.callbacks.Callback2
import app.home.MainActivity
import app.sync.CloudSync
import com.google.android.gms.tasks.Task
import com.google.ar.core.ArCoreApk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appcheck.FirebaseAppCheck
import com.pushwoosh.ShortcutPublisher
import com.welriria.app.R
import com.welriria.apis.AccessDialogFragment
import com.welriria.apis.DeferredTask
import com.welriria.apis.LeaderboardDialogClickListener
import com.welriria.apis.MessageFragment
import com.welriria.apis.RequestCallback
import com.welriria.apis.SheetDialog
import model.Dictionary
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.connection.RealCall
import util.CollectionUtils
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("StaticFieldLeak")
class ResortApplication(c: Context) : ContextWrapper(c), LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Only a MainActivity becomes currentActivity; the dialog, toast, spinner and alert helpers
     * below do nothing or return early while it is null.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity is MainActivity) {
            currentActivity = activity
        }
    }

    /**
     * Acts only for the tracked main activity. If the stored versionNumber equals versionCode, it
     * may show the access dialog and returns either way. Otherwise it offers a sheet when online,
     * then saves versionCode and drops configurationValidDate_1. For example, stored 41 with
     * versionCode 42 takes the update path once, and the next start sees 42 == 42.
     */
    override fun onActivityStarted(activity: Activity) {
        if (activity == currentActivity) {
            if (AppPrefs.getInt("versionNumber") == versionCode) {
                // dataStore must already be loaded here, or the !! throws during activity start.
                val addressCollectionDictionary = (dataStore!!.resortData.get("addressCollectionDictionary") as Dictionary?)
                // All three conditions are needed: the resort data has an address collection
                // dictionary, the last email check is not recent, and the user has not provided an
                // email.
                if (addressCollectionDictionary != null && !DataUtils.isRecent(
                        null,
                        AppPrefs.getDate("emailCheckDate")
                    ) && !AppPrefs.getBool("providedEmail")
                ) {
                    val fragment = AccessDialogFragment()
                    val bundle = Bundle()
                    fragment.arguments = bundle
                    // The string is put after the bundle is assigned, but it still reaches the
                    // fragment because both refer to the same Bundle object.
                    bundle.putString("pageTitle", "")
                    currentActivity!!.pushFragment(fragment, "dialog")
                    return
                }
                // Both branches return, so the version bookkeeping below runs only when the stored
                // version differs or is missing.
                return
            }
            if (!offlineMode) {
                // Passes whether any versionNumber was ever stored, so a fresh install and an
                // update can be told apart; a null result means no sheet is shown.
                val sheet = SheetDialog.createIfNeeded(AppPrefs.prefs.contains("versionNumber"))
                if (sheet != null) {
                    currentActivity!!.pushFragment(sheet, "obvc")
                    AppPrefs.putDate("pagesDate", sheet.pagesDate)
                }
            }
            // The value comes first and the key second in this call.
            AppPrefs.putInt(versionCode, "versionNumber")
            AppPrefs.remove("configurationValidDate_1")
        }
    }

    /**
     * Keeps resumed activities in resume order without duplicates; the element looked up from the
     * end is not used here.
     */
    override fun onActivityResumed(activity: Activity) {
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity)
        }
        CollectionUtils.elementFromEnd(1, startedActivities)
    }

    /**
     * Removes the paused activity, and only looks at the list when something is left in it.
     */
    override fun onActivityPaused(activity: Activity) {
        startedActivities.remove(activity)
        if (!startedActivities.isEmpty()) {
            CollectionUtils.elementFromEnd(1, startedActivities)
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPostResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    /**
     * Clears currentActivity when any MainActivity is destroyed, whether or not it is the one
     * stored.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            currentActivity = null
        }
    }

    /**
     * ProcessLifecycleOwner's events: create once, start = foreground, stop = background, pause.
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        // ON_RESUME, ON_DESTROY and ON_ANY fall through to the empty branch and are ignored.
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate(owner)
            Lifecycle.Event.ON_START -> onStart(owner)
            Lifecycle.Event.ON_STOP -> onStop(owner)
            Lifecycle.Event.ON_PAUSE -> onPause(owner)
            else -> {}
        }
    }

    /**
     * Runs on each return to the foreground: it starts a new track and refreshes geofences. It
     * re-applies the cloud preference only when cloudFirstRun has been stored and no cloud handler
     * exists yet, then tells listeners through a synchronous broadcast.
     */
    fun onStart(owner: LifecycleOwner?) {
        foreground = true
        LocationTracker.getInstance().beginNewTrack()
        if (AppPrefs.prefs.contains("cloudFirstRun")) {
            if (ResortApplication.cloudHandler == null) {
                // The preference is stored as a string, for example "1", which becomes mode 1 for
                // setUseCloud.
                setUseCloud(AppPrefs.getIntFromString("pref_useCloud"))
            }
        }
        RegionManager.getInstance().addGeofences()
        broadcastIntent(".appToForeground")
    }

    fun onStop(owner: LifecycleOwner?) {
        foreground = false
        // Tracking is suspended rather than stopped, so onStart can begin a new track later.
        LocationTracker.getInstance().suspendTracking(2)
        broadcastIntent(".appToBackground")
    }

    /**
     * The lifecycleInitialized flag keeps push registration, geofence setup and the TicketManager
     * start to one run for as long as the flag stays true.
     */
    fun onCreate(owner: LifecycleOwner?) {
        // One-time setup on the first lifecycle callback.
        if (!lifecycleInitialized) {
            if (!offlineMode) {
                val pushManager = PushManager.getInstance()
                // Registration is skipped in offline mode, so no push token is requested without a
                // network.
                pushManager.pushwoosh.registerForPushNotificationsWithoutPermission(PushCallback(pushManager, 1) as com.pushwoosh.function.Callback<String>)
            }
            RegionManager.getInstance().addGeofences()
            // TicketManager is started only when themeId is 17.
            if (themeId == 17) {
                TicketManager.initialize()
            }
            lifecycleInitialized = true
        }
    }

    /**
     * firstRun is cleared on the first process pause; nothing in this code sets it back to true.
     */
    fun onPause(owner: LifecycleOwner?) {
        firstRun = false
    }

    companion object {
        @JvmField
        val transparentColor = ColorDrawable(0)
        @JvmField
        var arSupported = false
        @JvmField
        var analytics: FirebaseAnalytics? = null
        @JvmField
        var appContext: Context? = null
        @JvmField
        var connectivityManager: ConnectivityManager? = null
        @JvmField
        var resources: Resources? = null
        @JvmField
        var dataStore: ResortMap? = null
        @JvmField
        var cloudHandler: CloudSync? = null
        @JvmField
        var httpCache: ResponseCache? = null
        @JvmField
        var packageName: String? = ""
        @JvmField
        var versionName: String? = ""
        @JvmField
        var buildName: String? = ""
        @JvmField
        var authId: String? = ""
        /**
         * The app's display name (R.string.isActive), used in mail subjects and share texts.
         */
        @JvmField
        var resortName: String? = null
        @JvmField
        var versionCode = 0
        @JvmField
        var resourcePackage: String? = ""
        @JvmField
        var cacheDir: File? = null
        @JvmField
        var density = 0f
        /**
         * Screen width in pixels, set at start-up.
         */
        @JvmField
        var screenWidthPx = 0
        /**
         * No voice calls or no SIM, or wider than 600 dp: phone actions are left out.
         */
        @JvmField
        var isTablet = false
        @JvmField
        var configDict: Dictionary? = null
        @JvmField
        var themeId = 1
        var flagB = false
        var flagC = false
        var flagD = false
        var flagD2 = 0
        var flagE = false
        var flagE2 = false
        var flagF = false
        var flagH = false
        @JvmField
        var lifecycleInitialized = false
        var flagY = false
        var flagZ = false
        /**
         * Per-resort features, set from themeId in RTConfigManagerInitializer.
         */
        @JvmField
        var stravaEnabled = false
        /**
         * Offer run tracking when the user is at the base area.
         */
        @JvmField
        var trackPopupEnabled = false
        @JvmField
        var waitTimesEnabled = false
        @JvmField
        var useNewTrackParameters = false
        @JvmField
        var workerDisabled = false
        @JvmField
        var leaderboardEnabled = false
        @JvmField
        var hideSpeed = false
        @JvmField
        var useAltAccountText = false
        /**
         * Set when cloud storage was just switched on, so the local logs are uploaded once.
         */
        @JvmField
        var uploadLocalLogs = false
        /**
         * One day in milliseconds (24 × 60 × 60 × 1000); authenticate reuses a stored token only
         * while it is younger than this.
         */
        const val sessionTimeout: Long = 86400000
        @JvmField
        var instance: ResortApplication? = null
        @JvmField
        var resortConfigCall: RealCall? = null
        @JvmField
        var spinnerFragment: MessageFragment? = null
        @JvmField
        var currentActivity: MainActivity? = null
        @JvmField
        var offlineMode = false
        @JvmField
        var eventBus: LocalBroadcastManager? = null
        /**
         * Holds the currently resumed activities, oldest first, and is maintained by
         * onActivityResumed and onActivityPaused.
         */
        @JvmField
        val startedActivities = ArrayList<Activity?>(3)
        /**
         * Base URL of the app's API (leaderboard, users, groups, trails).
         */
        @JvmField
        var apiBaseUrl: String? = null
        @JvmField
        val activityTracker = NetworkMonitor()
        @JvmField
        var foreground = false
        /**
         * Marked volatile so that a write on one thread is seen by reads on others.
         */
        @Volatile
        @JvmField
        var running = false
        @JvmField
        var firstRun = true
        /**
         * Posts work to the main thread, for example the failure callback in fetchUrl and the
         * delayed AR re-check.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The pages come from dataStore.seasonData, which applyTheme may have replaced: the
         * current activity is rebuilt so it reads them again.
         */
        @JvmStatic
        fun reloadViews() {
            // Does nothing when no main activity is tracked.
            currentActivity?.recreate()
        }

        @JvmStatic
        fun addShortcut(vararg shortcuts: ShortcutInfoCompat) {
            val arrayList: ArrayList<ShortcutInfoCompat> = ArrayList<ShortcutInfoCompat>(listOf<ShortcutInfoCompat>(*shortcuts))
            val context = appContext
            val builder = ShortcutInfoCompat.Builder(context!!, "id1")
            builder.setShortLabel("Check for Update")
            builder.setIcon(IconCompat.createWithResource(context, 2131231669))
            builder.setIntents(arrayOf<Intent>(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(stringByName("app_urlScheme") + "://shortcut/update")
                )
            ))
            val shortcut = builder.build()
            // The label and intent were both set just above, so these checks pass for this
            // shortcut.
            if (TextUtils.isEmpty(shortcut.shortLabel)) {
                throw IllegalArgumentException("Shortcut must have a non-empty label")
            }
            val intents = shortcut.intents
            if (intents == null || intents.size == 0) {
                throw IllegalArgumentException("Shortcut must have an intent")
            }
            arrayList.add(shortcut)
            Executors.newSingleThreadExecutor().execute(ShortcutPublisher(arrayList, 9))
        }

        @JvmStatic
        fun fetchResortConfig() {
            if (resortConfigCall == null) {
                val url = "https://config.app-backend.example/getResortConfig?resortId=" + dataStore!!.getContactsId()
                val callback = RequestCallback(1)
                var call: RealCall?
                try {
                    val builder = Request.Builder()
                    builder.url(url)
                    // FORCE_NETWORK renders as a non-empty no-cache directive, so the header is
                    // set and the request skips any cached copy.
                    val cacheControl = CacheControl.FORCE_NETWORK
                    val headerValue = cacheControl.toString()
                    if (headerValue.isEmpty()) {
                        builder.removeHeader("Cache-Control")
                    } else {
                        builder.header("Cache-Control", headerValue)
                    }
                    val request = builder.build()
                    call = ResponseCache.enqueueCall(0, request, callback)
                } catch (e: Exception) {
                    e.printStackTrace()
                    call = null
                }
                resortConfigCall = call
            }
        }

        @JvmStatic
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

        @JvmStatic
        fun showSpinner(str: String?) {
            var transaction: FragmentTransaction? = null
            if (currentActivity != null) {
                val supportFragmentManager = currentActivity!!.supportFragmentManager
                if (str != null) {
                    if (spinnerFragment == null && foreground) {
                        transaction = supportFragmentManager.beginTransaction()
                        val fragment = MessageFragment()
                        fragment.setArguments(Bundle())
                        fragment.message = str
                        spinnerFragment = fragment
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        transaction.add(R.id.screen, fragment, "spinner")
                        transaction.commitAllowingStateLoss()
                    }
                } else if (spinnerFragment != null) {
                    transaction = supportFragmentManager.beginTransaction()
                    transaction.remove(spinnerFragment!!)
                    transaction.commitAllowingStateLoss()
                    spinnerFragment = null
                }
            }
        }

        @JvmStatic
        fun broadcastIntent(str: String?) {
            broadcastIntent(str, -1, null)
        }

        /**
         * noteIndex is always set; the tag only when non-null. Receivers run before this returns.
         * eventBus must be set before the first broadcast.
         */
        @JvmStatic
        fun broadcastIntent(str: String?, noteIndex: Int, serializable: Serializable?) {
            // The text becomes the intent action, for example ".appToForeground".
            val intent = Intent(str)
            intent.putExtra("noteIndex", noteIndex)
            if (serializable != null) {
                intent.putExtra("noteTag", serializable)
            }
            val bus = eventBus
            bus!!.sendBroadcastSync(intent)
        }

        @JvmStatic
        fun authenticate(forceRefresh: Boolean, callback: Callback2?) {
            if (!forceRefresh) {
                val token = AppPrefs.getString("appAuthToken")
                val tokenDate = AppPrefs.getString("appAuthTokenDate")
                if (token != null && tokenDate != null) {
                    val parseIsoDate = IsoDates.parseIsoDate(tokenDate)
                    // A stored token younger than one day is reused.
                    if (parseIsoDate != null && parseIsoDate.after(
                            Date(
                                System.currentTimeMillis() - sessionTimeout
                            )
                        )) {
                        callback?.onResult(null, null)
                        return
                    }
                }
            }
            (FirebaseAppCheck.getInstance().getAppCheckToken(false) as Task<Any?>)
                .addOnCompleteListener(TaskResultListener(callback, 0))
        }

        @JvmStatic
        fun authenticateWithSignature(str: String?, callback: Callback2?) {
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
            val request: Request = builder.build()
            // This is app.lifts.RequestCallback, a different class from the imported com.welriria
            // RequestCallback used in fetchResortConfig.
            ResponseCache.fetch(request, app.lifts.RequestCallback(callback, 0))
        }

        @JvmStatic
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

        @JvmStatic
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

        @JvmStatic
        fun drawableByName(str: String?): Drawable? {
            val drawableId = drawableId(str)
            return if (drawableId > 0) instance!!.getDrawable(drawableId) else null
        }

        @JvmStatic
        fun stringByName(str: String?): String? {
            val identifier = resources!!.getIdentifier(str, "string", resourcePackage)
            return if (identifier != 0) resources!!.getString(identifier) else str
        }

        @JvmStatic
        fun drawableId(str: String?): Int {
            return if (str == null) {
                0
            } else resources!!.getIdentifier(str.lowercase(Locale.ROOT), "drawable", resourcePackage)
        }

        @JvmStatic
        fun logScreenView(str: String, str2: String) {
            val bundle = Bundle(2)
            bundle.putString("screen_class", str)
            bundle.putString("screen_name", str2)
            logEvent(bundle, "screen_view")
        }

        @JvmStatic
        fun logEvent(bundle: Bundle, str: String) {
            if (!offlineMode) {
                analytics!!.logEvent(str, bundle)
            }
        }

        @JvmStatic
        fun logGpsEvent(str: String) {
            val bundle = Bundle(1)
            bundle.putString("app_gps_event_type", str)
            logEvent(bundle, "app_gps_event")
        }

        @JvmStatic
        fun resetSession() {
            dataStore!!.reset()
            AppPrefs.clearStale()
            DataUtils.clearCache()
            val cache = httpCache!!
            val dispatcher = ResponseCache.client!!.dispatcher
            // Cancel every queued, running and synchronous call.
            synchronized(dispatcher) {
                for (asyncCall in dispatcher.queuedCalls()) {
                    asyncCall.cancel()
                }
                for (call in dispatcher.runningCalls()) {
                    call.cancel()
                }
            }
            for (entry in cache.entries) {
                // FTP loads store their executor under "connection"; HTTP loads store a call
                // there, which was already cancelled above.
                val connection: Any? = entry["connection"]
                if (connection is ExecutorService) {
                    connection.shutdownNow()
                }
            }
            cache.entries = ArrayList()
            // A missing OkHttp cache throws at the !! and is caught here, so the reset still
            // continues.
            try {
                ResponseCache.client!!.cache!!.evictAll()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            broadcastIntent(".switchSeason")
            LocationTracker.getInstance().updateTrackingMode(31)
            TrackLogManager.INSTANCE.refreshSeasons()
        }

        @JvmStatic
        fun showErrorAlert(e: Exception) {
            if (currentActivity != null) {
                val alertBuilder =
                    AlertDialog.Builder(currentActivity!!, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(e.message)
                alertBuilder2.setIcon(2131231355)
                alertBuilder2.setNegativeButton("OK", LeaderboardDialogClickListener(21))
                if (e.cause != null) {
                    alertBuilder.setMessage(e.cause!!.message)
                }
                currentActivity!!.showAlert(alertBuilder.create(), "ErrorAlert", false, false)
            }
        }

        @JvmStatic
        fun showWarnAlert(str: String?, str2: String?) {
            if (currentActivity != null) {
                val alertBuilder =
                    AlertDialog.Builder(currentActivity!!, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(str)
                alertBuilder2.setIcon(2131231355)
                alertBuilder2.setNegativeButton("OK", LeaderboardDialogClickListener(22))
                if (str2 != null) {
                    alertBuilder.setMessage(str2)
                }
                currentActivity!!.showAlert(alertBuilder.create(), "WarnAlert", false, false)
            }
        }

        @JvmStatic
        fun isNetworkAvailable(): Boolean {
            return connectivityManager!!.activeNetwork != null
        }

        @JvmStatic
        fun setUseCloud(mode: Int) {
            if (offlineMode || mode != 1 && (!isNetworkAvailable() || AppPrefs.getBool("cloudFirstRun"))) {
                val handler = cloudHandler
                // A real cloud handler is signed out before being replaced; the shared local
                // handler is not.
                if (handler != null && handler.javaClass != EmptyActionCallback::class.java) {
                    handler.signOut()
                }
                // Creates the shared EmptyActionCallback once and reuses it on later calls.
                if (EmptyActionCallback.instance == null) {
                    EmptyActionCallback.instance = EmptyActionCallback()
                }
                val localHandler: CloudSync? = EmptyActionCallback.instance
                if (offlineMode) {
                    try {
                        TrackLogManager.INSTANCE.stopCloudSync()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                localHandler!!.active = false
                cloudHandler = localHandler
                // Stored as the string "0" because the preference is read back with
                // getIntFromString.
                AppPrefs.prefs.edit().putString("pref_useCloud", Integer.toString(0)).apply()
                CloudSync.notifyChanged()
                return
            }
            DriveSyncManager.getInstance().showSaveDialog()
        }

        @JvmStatic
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
                    AlertDialog.Builder(h1, 2132017469)
                alertBuilder.setIcon(2131755008)
                alertBuilder.setTitle(str).setMessage(str2)
                alertBuilder.setPositiveButton(str3, AlertActionListener(str5, 0))
                if (str4 != null) {
                    alertBuilder.setNegativeButton(str4, AlertActionListener(str6, 1))
                }
                h1.showAlert(alertBuilder.create(), "TrackingAlert", false, true)
            }
        }

        @JvmStatic
        fun loadConfiguration(config: String?) {
            try {
                (DataUtils.parse(config) as Dictionary?)?.let { configDict = it; AppPrefs.putString("configurationDictionary_1", config); AppPrefs.putDate("configurationValidDate_1", null as Date?) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun showNoInternetAlert(str: String?) {
            if (currentActivity != null && Looper.getMainLooper().isCurrentThread) {
                val alertBuilder =
                    AlertDialog.Builder(currentActivity!!, 2132017469)
                val alertBuilder2 = alertBuilder.setTitle(str)
                alertBuilder2.setIcon(2131231355)
                alertBuilder2.setNegativeButton("OK", LeaderboardDialogClickListener(23))
                alertBuilder.setMessage("There is no internet connection")
                currentActivity!!.showAlert(
                    alertBuilder.create(),
                    "ReachableAlert",
                    true,
                    true
                )
            }
        }

        @JvmStatic
        fun checkArAvailability() {
            val availability = ArCoreApk.getInstance().checkAvailability(appContext)
            if (availability.isTransient) {
                mainHandler.postDelayed(DeferredTask(5), 200)
            }
            arSupported = availability.isSupported && themeId != 10 && themeId != 18
        }
    }
}
