package com.welriria.core

import remoteconfig.RemoteConfigHolder
import remoteconfig.RemoteConfigService

import settings.PrefDefaults

import a2.b_2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import androidx.lifecycle.H_2

import com.google.firebase.analytics.FirebaseAnalytics

import measurement.AnalyticsConfig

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
import okhttp3.internal._UtilJvmKt

import actions.ActionCallback

import app.lifts.DataUtils
import app.lifts.UserAgentInterceptor
import app.lifts.ResponseCache
import app.lifts.AppPrefs
import app.lifts.ResortApplication
import app.lifts.ResortMap
import app.lifts.IsoDates

import appcore.FirebaseAppHolder
import bus.EventBusFactory
import connector.ConfigBridge
import metrics.AnalyticsHolder

import model.Dictionary
import model.JsonNumber

open class RTConfigManagerInitializer : b_2 {
  final override fun a(): List<*> {
    // An empty list is returned.
    return Collections.EMPTY_LIST
  }

  @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
  final override fun b(context: Context): Any {
    // Static application fields are set first because every later step reads appContext or
    // resources.
    val appState = ResortApplication(context)
    ResortApplication.instance = appState
    ResortApplication.appContext = context
    ResortApplication.resources = context.resources
    H_2.h.f.a(appState)
    (ResortApplication.appContext as Application).registerActivityLifecycleCallbacks(appState)
    val metrics = appState.resources.displayMetrics
    ResortApplication.density = metrics.density
    ResortApplication.screenWidthPx = metrics.widthPixels
    ResortApplication.eventBus = EventBusFactory.create(ResortApplication.appContext)
    val mgr = appState.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    ResortApplication.connectivityManager = mgr
    ResortApplication.networkAvailable = ResortApplication.isNetworkAvailable()
    // resort identifier configured in the app resources
    val resortName = appState.getString(R.string.resortName)
    // A missing name throws NullPointerException; an unknown name throws IllegalArgumentException
    // from the when below.
    if (resortName == null) {
      throw NullPointerException("Name is null")
    }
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
    // The AR check runs only on GLES 3.0 or newer, and its failures are ignored.
    if (info.glEsVersion.toDouble() >= 3.0) {
      try {
        ResortApplication.checkArAvailability()
      } catch (e: Exception) {
      }
    }
    ResortApplication.apiBaseUrl = "https://api.slopeguide.example/api/v1/"
    // Theme 18 (RUSSELLLANDS) turns off track editing, standard and optional features.
    ResortApplication.trackViewEditing = ResortApplication.themeId != 18
    ResortApplication.trackEditing = ResortApplication.themeId != 18
    ResortApplication.groupFeatureEnabled = when (ResortApplication.themeId) {
      2, 5, 13, 6, 20, 24, 26, 22, 23 -> true
      else -> false
    }
    ResortApplication.standardFeatureEnabled = ResortApplication.themeId != 18
    ResortApplication.defaultFeatureEnabled = true
    ResortApplication.extendedFeatureEnabled = when (ResortApplication.themeId) {
      2, 17, 3, 21, 25, 24, 26, 22, 23, 27, 16, 20, 18, 7, 19, 5, 13, 6, 28 -> true
      else -> false
    }
    ResortApplication.optionalFeatureEnabled = ResortApplication.themeId != 18
    ResortApplication.packageName = appState.getString(R.string.packageName)
    ResortApplication.authId = appState.getString(R.string.authID)
    val appContext = ResortApplication.appContext
    val prefs = AppPrefs.prefs
    PrefDefaults.load(appContext, 2132148227)
    PrefDefaults.load(appContext, 2132148229)
    PrefDefaults.load(appContext, 2132148228)
    AppPrefs.linkKey("leaderboardHideName", "LeaderParameters")
    AppPrefs.linkKey("stravaWinterType", "StravaWinterParameters")
    AppPrefs.linkKey("stravaSummerType", "StravaSummerParameters")
    // Defaults are written only when the key is absent, so user choices survive restarts.
    if (!prefs.contains("localPushEnabled")) {
      AppPrefs.putBoolean("localPushEnabled", true)
    }
    if (!prefs.contains("notificationStatus")) {
      AppPrefs.putInt(1, "notificationStatus")
    }
    if (!prefs.contains("notificationCheckDate")) {
      // The first notification check is scheduled five minutes after the first launch.
      val date = Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5L))
      AppPrefs.putDate("notificationCheckDate", date)
    }
    if (AppPrefs.getInt("prefsPatchLevel") < 1) {
      AppPrefs.putInt(1, "prefsPatchLevel")
    }
    DataUtils.unitsPref = AppPrefs.readBoolean("pref_units")

    ResortApplication.resourcePackage = appState.packageName
    val manager = appState.packageManager
    manager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    val telephonyManager = ResortApplication.appContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    ResortApplication.isTablet = telephonyManager != null && (!telephonyManager.isVoiceCapable || telephonyManager.simState == 1) || ResortApplication.screenWidthPx / ResortApplication.density > 600f
    try {
      val packageInfo = manager.getPackageInfo(ResortApplication.resourcePackage, PackageManager.GET_META_DATA)
      // On NameNotFoundException, offlineMode and versionCode keep their previous values and only
      // versionName is set.
      ResortApplication.offlineMode = packageInfo.applicationInfo.metaData.getBoolean("com.welriria.is_sdk")
      ResortApplication.versionName = packageInfo.versionName
      ResortApplication.versionCode = packageInfo.longVersionCode.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
      ResortApplication.versionName = "Unknown"
    }

    // SDK builds keep their documents in a separate directory
    if (ResortApplication.offlineMode) {
      // mkdir creates one level, which works because filesDir already exists.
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
    // The client is built once per process; later calls reuse the static client.
    if (ResponseCache.client == null) {
      val f = File(ResortApplication.cacheDir!!.path, "okhttp3Cache")
      if (!f.exists()) {
        f.mkdir()
      }
      val cache = Cache(f)
      // TLS specs with all enabled TLS versions and cipher suites
      val specBuilder = ConnectionSpec.Builder(ConnectionSpec.g)
      val tls = specBuilder.a
      if (!tls) {
        throw IllegalArgumentException("no TLS versions for cleartext connections")
      }
      specBuilder.c = null
      if (!tls) {
        throw IllegalArgumentException("no cipher suites for cleartext connections")
      }
      specBuilder.b = null
      val spec = specBuilder.a()
      val secondSpecBuilder = ConnectionSpec.Builder(ConnectionSpec.h)
      val secondTls = secondSpecBuilder.a
      if (!secondTls) {
        throw IllegalArgumentException("no TLS versions for cleartext connections")
      }
      secondSpecBuilder.c = null
      if (!secondTls) {
        throw IllegalArgumentException("no cipher suites for cleartext connections")
      }
      secondSpecBuilder.b = null
      val specs = arrayOfNulls<ConnectionSpec>(3)
      specs[0] = spec
      specs[1] = secondSpecBuilder.a()
      val clientBuilder = OkHttpClient.Builder()
      specs[2] = ConnectionSpec.i
      val list = Arrays.asList(*specs)
      list.equals(clientBuilder.p)
      clientBuilder.p = _UtilJvmKt.i(list)
      clientBuilder.d.add(UserAgentInterceptor())
      clientBuilder.l = cache
      ResponseCache.client = OkHttpClient(clientBuilder)
      val dispatcher = ResponseCache.client.a
      synchronized(dispatcher) { dispatcher.a = 12 }
      dispatcher.d()
      Logger.getLogger(OkHttpClient::class.java.name).level = Level.FINE
    }

    // check for version change
    ResortApplication.httpCache = httpCache
    // Whenever the stored versionNumber differs from versionCode, prefs are reset and
    // ResortMap.initialized is set, which forces pref_season to be rewritten below.
    if (AppPrefs.getInt("versionNumber")
            != ResortApplication.versionCode) {
      AppPrefs.reset()
      try {
        ResponseCache.client.k.a()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      ResortMap.initialized = true
      if (!ResortApplication.offlineMode) {
        val lastReviewed = AppPrefs.getDate("lastReviewedDate")
        if (lastReviewed != null) {
          // lastReviewedDate is dropped once it is older than sessionTimeout * 60 ms.
          if (ResortApplication.sessionTimeout * 60L + lastReviewed.time < System.currentTimeMillis()) {
            AppPrefs.remove("lastReviewedDate")
          }
        }
        AppPrefs.remove("declinedToRate")
        // The next review check is set to sessionTimeout * 3 ms from now.
        AppPrefs.putDate("reviewCheckDate", Date(ResortApplication.sessionTimeout * 3L + System.currentTimeMillis()))
      }
    }
    // check for saved resortDictionary
    ResortApplication.configDict = DataUtils.parse(AppPrefs.getRaw("configurationDictionary_1")) as Dictionary? ?: Dictionary()
    val resort = ResortMap()
    val resortData = DataUtils.loadData(null, "Resort") as Dictionary
    resort.rtData = resortData
    resort.hasSeasons = resortData.getBoolean("seasonsEnabled")
    resort.hasEndDate = resortData.getBoolean("logoEnabled")
    resort.wrapsYear = resortData.getBoolean("hemisphere")
    // time zone of the resort
    val timeZone = TimeZone.getTimeZone(resortData.getString("timeZone"))
    // This changes the process-wide default zone, so it must run before isInSeason and any date
    // formatting.
    TimeZone.setDefault(timeZone)
    resort.zone = timeZone.toZoneId()
    IsoDates.zoneId = timeZone.toZoneId()
    DataUtils.dateFormat.timeZone = timeZone
    // scale for corrective lateral mapping
    resort.scale = Math.abs(Math.cos(Math.toRadians((resortData.get("latitude") as JsonNumber).doubleValue())) * 111111.0)
    // pref_season is rewritten only after a version-change reset.
    if (ResortMap.initialized) {
      val season = if (resort.isInSeason()) 1 else 0
      AppPrefs.prefs.edit().putString("pref_season", season.toString()).apply()
    }
    resort.applyTheme()
    ResortApplication.dataStore = resort
    // The season follows the calendar unless pref_manualseason is set; "1" is stored when
    // summerSeason is false, and the theme is then reapplied.
    if (ResortApplication.dataStore.summerSeason != ResortApplication.dataStore.isInSeason() && !AppPrefs.readFlag("pref_manualseason")) {
      val manual = if (!ResortApplication.dataStore.summerSeason) 1 else 0
      AppPrefs.prefs.edit().putString("pref_season", manual.toString()).apply()
      ResortApplication.dataStore.applyTheme()
    }
    ResortApplication.fetchResortConfig()
    // Start monitoring network state
    try {
      // A registration failure is logged and startup continues.
      ResortApplication.connectivityManager!!.registerDefaultNetworkCallback(ResortApplication.networkCallback!!)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    ResortApplication.screenName = appState.getString(R.string.isActive)
    DataUtils.setup()
    FirebaseAppHolder.initialize(ResortApplication.appContext!!)
    val lock = RemoteConfigHolder.lock
    (FirebaseAppHolder.instance().getComponent(RemoteConfigService::class.java) as RemoteConfigHolder).loadAsync().addOnCompleteListener(ActionCallback(7))
    val analyticsHolder = FirebaseAppHolder.instance().getComponent(AnalyticsHolder::class.java) as AnalyticsHolder
    analyticsHolder.container.ensureActive()
    analyticsHolder.connector = analyticsHolder.container.getComponent(AnalyticsConfig::class.java) as ConfigBridge
    val analytics = FirebaseAnalytics.getInstance(appState)
    ResortApplication.analytics = analytics
    val analyticsEnabled = AppPrefs.readBoolean("pref_analytics")
    // Analytics collection follows the pref_analytics setting.
    analytics.a.zzq(analyticsEnabled)
    ResortApplication.authenticate(false, ActionCallback(8))
    return appState
  }
}
