/*
 * Sets up process-wide application state at startup as an AndroidX App Startup initializer with no
 * dependencies. create() builds the application object and then fills its static fields in a fixed
 * order: lifecycle hooks, display and connectivity, a theme id from a string resource, feature
 * flags derived from that id, default preferences, package info, the cache directory, a shared
 * HTTP client, version-change cleanup, resort data with its time zone and season, and then network
 * monitoring, Firebase and authentication. Later steps read fields set by earlier ones: the flags
 * need themeId, the HTTP cache needs cacheDir, and the cleanup needs versionCode and the client.
 */
package com.welriria.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.startup.Initializer

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.welriria.app.R

import java.io.File
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import actions.ActionCallback

import app.lifts.DataUtils
import app.lifts.UserAgentInterceptor
import app.lifts.ResponseCache
import app.lifts.AppPrefs
import app.lifts.ResortApplication
import app.lifts.ResortMap
import app.lifts.IsoDates

import model.Dictionary
import model.JsonNumber

/**
 * The class is open, but dependencies and create are final, so a subclass cannot change either of
 * them.
 */
open class RTConfigManagerInitializer : Initializer<Any> {
  /**
   * An empty list lets this initializer run without waiting for any other.
   */
  final override fun dependencies(): List<Class<out Initializer<*>>> {
    return Collections.emptyList()
  }

  @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
  final override fun create(context: Context): Any {
    // The instance and context are published before anything else, because the steps below read
    // ResortApplication.instance and appContext.
    val appState = ResortApplication(context)
    ResortApplication.instance = appState
    ResortApplication.appContext = context
    ResortApplication.resources = context.resources
    // The same object observes the process lifecycle and, on the next line, activity lifecycles.
    // The cast to Application requires create to receive the application context.
    ProcessLifecycleOwner.get().lifecycle.addObserver(appState)
    (ResortApplication.appContext as Application).registerActivityLifecycleCallbacks(appState)
    val metrics = appState.resources.displayMetrics
    ResortApplication.density = metrics.density
    ResortApplication.screenWidthPx = metrics.widthPixels
    ResortApplication.eventBus = LocalBroadcastManager.getInstance(ResortApplication.appContext!!)
    val mgr = appState.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    ResortApplication.connectivityManager = mgr
    // This depends on connectivityManager, which is set just above.
    ResortApplication.running = ResortApplication.isNetworkAvailable()
    // resort identifier configured in the app resources
    val resortName = appState.getString(R.string.resortName)
    if (resortName == null) {
      throw NullPointerException("Name is null")
    }
    // Each known name maps to a fixed id from 1 to 28, and the flags below test these ids. An
    // unknown name throws IllegalArgumentException and stops startup.
    ResortApplication.themeId = when (resortName) {
      "NO_RESORT" -> 1
      "JH" -> 2
      "SMUGGS" -> 3
      "MAMMOTH" -> 4
      "PERISHER" -> 5
      "HOTHAM" -> 6
      "BULLER" -> 7
      "SUGARBUSH" -> 8
      "MTSNOW" -> 9
      "STEVENSPASS" -> 10
      "FSJH" -> 11
      "CRYSTAL" -> 12
      "FALLSCREEK" -> 13
      "STEAMBOAT" -> 14
      "STOWE" -> 15
      "SNOWKING" -> 16
      "SUNSHINE" -> 17
      "RUSSELLLANDS" -> 18
      "THREDBO" -> 19
      "TELLURIDE" -> 20
      "YELLOWSTONE" -> 21
      "PGRWINTERGREEN" -> 22
      "PGRWISP" -> 23
      "PGRMTWASHINGTON" -> 24
      "PGRPOWDERHORN" -> 25
      "PGRRAGGEDMTN" -> 26
      "PGRJAYPEAK" -> 27
      "CRANMORE" -> 28
      else -> throw IllegalArgumentException("No enum constant com.welriria.app.ResortID.$resortName")
    }
    val info = (ResortApplication.appContext!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo
    // glEsVersion is read as a number, so "3.2" passes and "2.0" skips the AR check. Any exception
    // from the check is ignored.
    if (info.glEsVersion.toDouble() >= 3.0) {
      try {
        ResortApplication.checkArAvailability()
      } catch (e: Exception) {
      }
    }
    ResortApplication.apiBaseUrl = "https://api.slopeguide.example/api/v1/"
    // Theme 18 (RUSSELLLANDS) turns off Strava, the run-tracking prompt, the new track
    // parameters, and shows no speeds.
    ResortApplication.stravaEnabled = ResortApplication.themeId != 18
    ResortApplication.trackPopupEnabled = ResortApplication.themeId != 18
    // Wait times are on only for the nine ids listed. For example, id 2 gives true and id 3 gives
    // false.
    ResortApplication.waitTimesEnabled = when (ResortApplication.themeId) {
      2, 5, 13, 6, 20, 24, 26, 22, 23 -> true
      else -> false
    }
    ResortApplication.useNewTrackParameters = ResortApplication.themeId != 18
    ResortApplication.workerDisabled = false
    // The leaderboard is on for the nineteen ids listed. For example, id 4 gives false.
    ResortApplication.leaderboardEnabled = when (ResortApplication.themeId) {
      2, 17, 3, 21, 25, 24, 26, 22, 23, 27, 16, 20, 18, 7, 19, 5, 13, 6, 28 -> true
      else -> false
    }
    ResortApplication.hideSpeed = ResortApplication.themeId == 18
    ResortApplication.packageName = appState.getString(R.string.packageName)
    ResortApplication.authId = appState.getString(R.string.authID)
    val appContext = ResortApplication.appContext
    val prefs = AppPrefs.prefs
    PreferenceManager.setDefaultValues(appContext!!, 2132148227, false)
    // readAgain: the first call marks the defaults as set, which would skip the other two screens.
    PreferenceManager.setDefaultValues(appContext, 2132148229, true)
    PreferenceManager.setDefaultValues(appContext, 2132148228, true)
    AppPrefs.seedIfMissing("leaderboardHideName", "LeaderParameters")
    AppPrefs.seedIfMissing("stravaWinterType", "StravaWinterParameters")
    AppPrefs.seedIfMissing("stravaSummerType", "StravaSummerParameters")
    // Each default below is written only when its key is absent, so stored user values survive
    // every start.
    if (!prefs.contains("localPushEnabled")) {
      AppPrefs.putBool("localPushEnabled", true)
    }
    if (!prefs.contains("notificationStatus")) {
      AppPrefs.putInt(1, "notificationStatus")
    }
    if (!prefs.contains("notificationCheckDate")) {
      // For example, a first start at 10:00 stores 10:05.
      val date = Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5L))
      AppPrefs.putDate("notificationCheckDate", date)
    }
    // Values below 1 are raised to 1, and higher values are left as they are.
    if (AppPrefs.getInt("prefsPatchLevel") < 1) {
      AppPrefs.putInt(1, "prefsPatchLevel")
    }
    // The units preference is read after the defaults above have been applied.
    DataUtils.metric = AppPrefs.getBoolFromString("pref_units")

    ResortApplication.resourcePackage = appState.packageName
    val manager = appState.packageManager
    manager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    val telephonyManager = ResortApplication.appContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    ResortApplication.isTablet = telephonyManager != null && (!telephonyManager.isVoiceCapable || telephonyManager.simState == 1) || ResortApplication.screenWidthPx / ResortApplication.density > 600f
    try {
      val packageInfo = manager.getPackageInfo(ResortApplication.resourcePackage!!, PackageManager.GET_META_DATA)
      // A missing flag reads as false, which selects the online paths below.
      ResortApplication.offlineMode = packageInfo.applicationInfo!!.metaData.getBoolean("com.welriria.is_sdk")
      ResortApplication.versionName = packageInfo.versionName
      ResortApplication.versionCode = packageInfo.longVersionCode.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
      // On a failed lookup only versionName is set, and offlineMode and versionCode keep their
      // previous values.
      ResortApplication.versionName = "Unknown"
    }

    // SDK builds keep their documents in a separate directory
    if (ResortApplication.offlineMode) {
      // Offline builds create the subdirectory if it is missing, while other builds use filesDir
      // directly.
      ResortApplication.cacheDir = File(appState.filesDir.path, "RTDocuments")
      if (!ResortApplication.cacheDir!!.exists()) {
        ResortApplication.cacheDir!!.mkdir()
      }
    } else {
      ResortApplication.cacheDir = appState.filesDir
    }

    // init HTTP Cache
    var httpCache = ResponseCache()
    httpCache.entries = ArrayList()
    // The client is built once per process. If it already exists, it is kept together with its
    // cache and interceptors, and only httpCache is replaced.
    if (ResponseCache.client == null) {
      val f = File(ResortApplication.cacheDir!!.path, "okhttp3Cache")
      if (!f.exists()) {
        f.mkdir()
      }
      // This is a 10 MiB disk cache under cacheDir, so cacheDir must already be set.
      val cache = Cache(f, 10L * 1024L * 1024L)
      // TLS specs with all enabled TLS versions and cipher suites
      val specBuilder = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
      val tls = ConnectionSpec.MODERN_TLS.isTls
      if (!tls) {
        throw IllegalArgumentException("no TLS versions for cleartext connections")
      }
      specBuilder.allEnabledTlsVersions()
      if (!tls) {
        throw IllegalArgumentException("no cipher suites for cleartext connections")
      }
      specBuilder.allEnabledCipherSuites()
      val spec = specBuilder.build()
      val secondSpecBuilder = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
      val secondTls = ConnectionSpec.COMPATIBLE_TLS.isTls
      if (!secondTls) {
        throw IllegalArgumentException("no TLS versions for cleartext connections")
      }
      secondSpecBuilder.allEnabledTlsVersions()
      if (!secondTls) {
        throw IllegalArgumentException("no cipher suites for cleartext connections")
      }
      secondSpecBuilder.allEnabledCipherSuites()
      // Listing CLEARTEXT alongside the two TLS specs lets the client make plain HTTP requests as
      // well.
      val specs = arrayOfNulls<ConnectionSpec>(3)
      specs[0] = spec
      specs[1] = secondSpecBuilder.build()
      val clientBuilder = OkHttpClient.Builder()
      specs[2] = ConnectionSpec.CLEARTEXT
      val list = Arrays.asList(*specs)
      clientBuilder.connectionSpecs(list.filterNotNull())
      // As a network interceptor, it does not run for responses served from the cache.
      clientBuilder.addNetworkInterceptor(UserAgentInterceptor())
      clientBuilder.cache(cache)
      // With -Dserver.url=<base> every request goes to <base>/<host>/<path>?<query> (the local
      // server that stands in for all backends and feeds).
      val server = System.getProperty("server.url")
      if (server != null) {
        // For example, base B/ and a request to host H with path /p and query q=1 become
        // B/H/p?q=1. The trailing slash is trimmed, so only one slash joins the parts, and the
        // scheme of the base replaces the request's scheme.
        clientBuilder.addInterceptor { chain ->
          val url = chain.request().url
          val query = if (url.encodedQuery != null) "?" + url.encodedQuery else ""
          // read per request: the client outlives a server started again in the same process
          val base = System.getProperty("server.url") ?: server
          chain.proceed(chain.request().newBuilder().url(base.trimEnd('/') + "/" + url.host + url.encodedPath + query).build())
        }
      }
      ResponseCache.client = clientBuilder.build()
      // Up to 12 requests to the same host may run at once.
      ResponseCache.client!!.dispatcher.maxRequestsPerHost = 12
      // Raises the logging level of OkHttp's java.util.logging logger to FINE.
      Logger.getLogger(OkHttpClient::class.java.name).level = Level.FINE
    }

    // check for version change
    ResortApplication.httpCache = httpCache
    // On any mismatch, stale preferences and the whole disk cache are cleared. A failure to evict
    // is printed and startup goes on. Setting ResortMap.initialized here is what later allows
    // pref_season to be written.
    if (AppPrefs.getInt("versionNumber")
            != ResortApplication.versionCode) {
      AppPrefs.clearStale()
      try {
        ResponseCache.client!!.cache!!.evictAll()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      ResortMap.initialized = true
      if (!ResortApplication.offlineMode) {
        val lastReviewed = AppPrefs.getDate("lastReviewedDate")
        if (lastReviewed != null) {
          // The product is added to a millisecond timestamp. For example, a sessionTimeout of 1000
          // drops the date once one minute has passed.
          if (ResortApplication.sessionTimeout * 60L + lastReviewed.time < System.currentTimeMillis()) {
            AppPrefs.remove("lastReviewedDate")
          }
        }
        AppPrefs.remove("declinedToRate")
        // reviewCheckDate becomes the current time plus sessionTimeout times 3 milliseconds.
        AppPrefs.putDate("reviewCheckDate", Date(ResortApplication.sessionTimeout * 3L + System.currentTimeMillis()))
      }
    }
    // check for saved resortDictionary
    ResortApplication.configDict = DataUtils.parse(AppPrefs.getString("configurationDictionary_1")) as Dictionary? ?: Dictionary()
    val resort = ResortMap()
    // The cast is to a non-null Dictionary, so a null result throws here.
    val resortData = DataUtils.loadData(null, "Resort") as Dictionary
    resort.resortData = resortData
    resort.hasSeasons = resortData.getBoolean("seasonsEnabled")
    resort.hasEndDate = resortData.getBoolean("logoEnabled")
    resort.wrapsYear = resortData.getBoolean("hemisphere")
    // time zone of the resort
    val timeZone = TimeZone.getTimeZone(resortData.getString("timeZone"))
    // This changes the default time zone for the whole process, so later date handling uses the
    // resort's zone rather than the device's.
    TimeZone.setDefault(timeZone)
    resort.zone = timeZone.toZoneId()
    IsoDates.zoneId = timeZone.toZoneId()
    DataUtils.dateFormat.timeZone = timeZone
    // scale for corrective lateral mapping
    resort.scale = Math.abs(Math.cos(Math.toRadians((resortData.get("latitude") as JsonNumber).doubleValue())) * 111111.0)
    // pref_season is written here only after a version change: "1" when the resort is in season
    // and "0" otherwise.
    if (ResortMap.initialized) {
      val season = if (resort.isInSeason()) 1 else 0
      AppPrefs.prefs.edit().putString("pref_season", season.toString()).apply()
    }
    resort.applyTheme()
    ResortApplication.dataStore = resort
    // If the season flag disagrees with the date and the user has not fixed the season manually,
    // pref_season is overwritten and the theme is applied again. For example, a summerSeason of
    // false writes "1".
    if (resort.summerSeason != resort.isInSeason() && !AppPrefs.getBool("pref_manualseason")) {
      val manual = if (!resort.summerSeason) 1 else 0
      AppPrefs.prefs.edit().putString("pref_season", manual.toString()).apply()
      resort.applyTheme()
    }
    // This runs only after dataStore has been set just above.
    ResortApplication.fetchResortConfig()
    // Start monitoring network state
    try {
      // A failed registration is printed, and startup continues without network callbacks.
      ResortApplication.connectivityManager!!.registerDefaultNetworkCallback(ResortApplication.activityTracker)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    ResortApplication.resortName = appState.getString(R.string.isActive)
    DataUtils.setup()
    // Firebase must be initialized before the Installations and Analytics instances below are
    // obtained.
    FirebaseApp.initializeApp(ResortApplication.appContext!!)
    (FirebaseInstallations.getInstance().id as Task<Any?>).addOnCompleteListener(ActionCallback(7))
    val analytics = FirebaseAnalytics.getInstance(appState)
    ResortApplication.analytics = analytics
    val analyticsEnabled = AppPrefs.getBoolFromString("pref_analytics")
    analytics.setAnalyticsCollectionEnabled(analyticsEnabled)
    ResortApplication.authenticate(false, ActionCallback(8))
    // The returned object is the same instance that was stored in ResortApplication.instance.
    return appState
  }
}
