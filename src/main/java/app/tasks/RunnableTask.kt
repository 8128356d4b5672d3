/*
 * Runs one of many small deferred actions, chosen by the integer kind given at construction, with
 * target cast to whatever type that kind's branch expects. Most branches hand a single step to an
 * AndroidX, Material, Google Play services or Sceneform object. Kind 24 runs the home screen's
 * chain of prompts in a fixed order: notification permission, then an update check or background
 * location permission, then a season switch or review request. Each prompt stores its next check
 * date in AppPrefs. Kind 25 hides the bars, and kinds 26 and above, plus the default branch, step
 * through Google measurement objects.
 */
package app.tasks

import O0.q

import android.animation.ValueAnimator
import android.content.ComponentName
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.Toolbar
import androidx.collection.SimpleArrayMap
import androidx.core.content.ContextCompat
import androidx.fragment.app.ListFragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.room.InvalidationTracker

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.H_2
import com.google.android.gms.common.api.internal.V_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.textfield.TextInputLayout
import com.google.ar.sceneform.rendering.TextureInternalData
import com.welriria.activity.MasterViewController
import com.welriria.apis.HomeViewController
import com.welriria.apis.LeaderboardDialogClickListener

import java.io.IOException
import java.util.Date

import androidx.appcompat.app.AlertDialog
import app.home.AlertActionListener
import app.home.MainActivity
import app.ui.BarController

import t3.D_2
import t3.a0_2
import t3.d1_2
import t3.g1
import t3.h1_2
import t3.n1_2
import t3.o1_2
import t3.p1_2

import app.lifts.DataUtils
import app.lifts.LocationTracker
import app.lifts.AppPrefs
import app.lifts.ResortApplication

/**
 * target is checked only when run: a value that does not match the type its branch casts to throws
 * ClassCastException inside run(), not here. Any kind above 28 reaches the else branch, which
 * expects an n1_2.
 */
class RunnableTask(val target: Any, val kind: Int) : Runnable {

    /**
     * The Boolean flag is neither stored nor read, so every instance built this way runs branch
     * 26, which casts target back to a0_2.
     */
    constructor(target: a0_2, flag: Boolean) : this(target, 26)

    override fun run() {
        // Each branch finishes the whole run. Only branch 24 returns early, from inside its chain
        // of checks.
        when (kind) {
            // Kinds 0 to 23 and 26 and above are library runnables that R8 merged into this class
            // (bottom sheet settling, preference dialogs, RecyclerView helpers, Room invalidation,
            // list auto-scroll, Google API connections, texture release, drawer peeking,
            // Analytics). No app code builds them. Where an AndroidX or Material library keeps the
            // step private, the library's own runnable, held as target, does it; where it offers
            // the step publicly, it is called here.
            0 -> {
                // BottomSheetBehavior's settle step.
                (target as Runnable).run()
            }
            1 -> {
                // An EditText preference dialog shows the keyboard for its field.
                val editText = target as View
                // Focus is checked at run time, so a field that lost focus before this ran gets no
                // keyboard. The !! throws if no InputMethodManager is returned.
                if (editText.isFocused) {
                    ContextCompat.getSystemService(editText.context, InputMethodManager::class.java)!!
                        .showSoftInput(editText, 0)
                }
            }
            2 -> {
                val list = (target as ListFragment).listView
                // listView throws if the fragment's content view is not created yet, so this must
                // run after the fragment has built its view.
                list.focusableViewAvailable(list)
            }
            3 -> {
                // PreferenceGroup's cache of preference ids is cleared.
                val cache = target as SimpleArrayMap<*, *>
                // The lock is this RunnableTask instance, not the map, so it only orders clears
                // made through this object.
                synchronized(this) {
                    cache.clear()
                }
            }
            4 -> {
                // PreferenceGroupAdapter's sync of its preference list.
                (target as Runnable).run()
            }
            5 -> {
                // The fast scroller fades out over 500 ms from where its animator stands.
                val animator = target as ValueAnimator
                animator.cancel()
                // The fade starts from the current value, so an animator standing at 0.6 animates
                // 0.6 to 0 rather than jumping back to 1. The cast fails if animatedValue is not a
                // Float.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.duration = 500
                animator.start()
            }
            6 -> {
                // ItemTouchHelper's scroll while an item is dragged near an edge.
                (target as Runnable).run()
            }
            7 -> {
                val layoutManager = target as StaggeredGridLayoutManager
                // The idle scroll state (0) runs the layout manager's check for gaps.
                layoutManager.onScrollStateChanged(0)
            }
            8 -> {
                // Room's invalidation tracker refreshes which tables have changed.
                (target as InvalidationTracker).refreshVersionsAsync()
            }
            9 -> {
                (target as Runnable).run()
            }
            10 -> {
                // A list view's auto-scroll step.
                (target as Runnable).run()
            }
            11 -> {
                val timeout = IOException("TIMEOUT")
                // trySetException returns false when the task has already completed, so the
                // warning is logged only when the timeout actually decides the result.
                if ((target as TaskCompletionSource<*>).trySetException(timeout)) {
                    Log.w("Rpc", "No response")
                }
            }
            12 -> {
                val layout = target as TextInputLayout
                // The !! throws if the layout has no end icon view. The click runs the icon's
                // normal handler, and jumpDrawablesToCurrentState then skips the pressed-state
                // animation.
                val iconView = layout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!
                iconView.performClick()
                iconView.jumpDrawablesToCurrentState()
            }
            13 -> {
                // LiveData's posted value is delivered on the main thread.
                (target as Runnable).run()
            }
            14 -> {
                val connection = target as H_2
                connection.g()
            }
            15 -> {
                val holder = target as q
                val connection = holder.b as H_2
                val client = connection.b
                // The disconnect message is built from the client's runtime class name.
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            16 -> {
                val connection = target as V_2
                connection.k.f(ConnectionResult(4))
            }
            17 -> {
                // D4.a_2.a() is called before the counter is read. The texture's m() runs only
                // once its b count, after being lowered by one, is zero or below; a count of 1
                // reaches 0 and runs it.
                D4.a_2.a()
                val texture = target as TextureInternalData
                if (--texture.b <= 0) {
                    texture.m()
                }
            }
            18 -> {
                // ViewDragHelper goes idle.
                (target as Runnable).run()
            }
            19 -> {
                // The toolbar action bar rebuilds its options menu.
                (target as Runnable).run()
            }
            20 -> {
                // ViewPager's end of scroll.
                (target as Runnable).run()
            }
            21 -> {
                // DrawerLayout lets a drawer peek.
                (target as Runnable).run()
            }
            22 -> {
                // A drop-down list clears its hover state.
                (target as Runnable).run()
            }
            23 -> {
                val toolbar = target as Toolbar
                // Opens the toolbar's overflow menu as if its button had been tapped.
                toolbar.showOverflowMenu()
            }
            24 -> {
                val activity = target as MainActivity
                // The location request and the prompt chain below are independent, so both can run
                // in the same pass. The request is made only when the popup flag is on, the season
                // is not summer, and isStillValid rejects the stored runTrackCheck date.
                if (ResortApplication.trackPopupEnabled && !ResortApplication.dataStore!!.summerSeason && !DataUtils.isStillValid(
                        null,
                        AppPrefs.getDate("runTrackCheck")
                    )
                ) {
                    // locationMode is set before the request so the activity has it when the
                    // location result arrives.
                    activity.locationMode = 5
                    LocationTracker.getInstance().requestLocation(activity, false)
                }
                // Prompts only when notificationStatus is non-zero and the check date is null or
                // passed. The next check is 14 days ahead for status −1 and one day otherwise.
                // Returning keeps this run to one prompt.
                if (!ResortApplication.offlineMode && (activity.getVisibleFragment() is HomeViewController) && activity.activeAlert == null && !activity.paused) {
                    val notificationStatus = AppPrefs.getInt("notificationStatus")
                    if (notificationStatus != 0) {
                        val notificationCheckDate = AppPrefs.getDate("notificationCheckDate")
                        if ((notificationCheckDate == null) || notificationCheckDate.before(Date())) {
                            activity.requestPermissionIfNeeded("android.permission.POST_NOTIFICATIONS")
                            // The next check is now plus days times sessionTimeout. Status −1
                            // stores now + 14 × sessionTimeout, and any other non-zero status, for
                            // example 2, stores now + 1 × sessionTimeout.
                            val days = if (notificationStatus == -1) 14 else 1
                            val now = System.currentTimeMillis()
                            AppPrefs.putDate(
                                "notificationCheckDate",
                                Date(ResortApplication.sessionTimeout * days + now)
                            )
                            return
                        }
                    }
                    val versionCheckDate = AppPrefs.getDate("versionCheckDate")
                    // A null or passed versionCheckDate goes straight to the update check and
                    // skips the remaining checks.
                    if ((versionCheckDate != null) && !versionCheckDate.before(Date())) {
                        // notificationStatus is read again here. The background location prompt
                        // applies only when it is 0, so it and the notification prompt never both
                        // apply in one pass. A non-zero status whose check date has not passed
                        // falls through to the season and review checks.
                        if (AppPrefs.getInt("notificationStatus") == 0 && ContextCompat.checkSelfPermission(
                                activity,
                                "android.permission.ACCESS_BACKGROUND_LOCATION"
                            ) != 0
                        ) {
                            // Unlike the notification check, a null date here never prompts; only
                            // a stored date in the past does. The next check is 10 days ahead. A
                            // result other than 0 (PERMISSION_GRANTED) means the permission is
                            // missing.
                            val locationCheckDate = AppPrefs.getDate("backGroundLocCheckDate")
                            if ((locationCheckDate != null) && locationCheckDate.before(Date())) {
                                activity.requestPermissionIfNeeded("android.permission.ACCESS_BACKGROUND_LOCATION")
                                val now = System.currentTimeMillis()
                                AppPrefs.putDate(
                                    "backGroundLocCheckDate",
                                    Date(ResortApplication.sessionTimeout * 10L + now)
                                )
                                return
                            }
                        }
                        // The !! throws if dataStore is null. Above, it was dereferenced only when
                        // trackPopupEnabled was true.
                        val resort = ResortApplication.dataStore!!
                        // The season alert takes precedence over the review alert. In summer
                        // it offers Winter, otherwise Summer. A null seasonCheckDate never shows
                        // it, and each showing defers the next by 7 days.
                        if (resort.summerSeason != resort.isInSeason()) {
                            val seasonCheckDate = AppPrefs.getDate("seasonCheckDate")
                            if ((seasonCheckDate != null) && seasonCheckDate.before(Date())) {
                                val builder = AlertDialog.Builder(
                                    activity,
                                    2132017469
                                )
                                val title: String
                                val message: String
                                if (resort.summerSeason) {
                                    title = "Switch to Winter Season?"
                                    message = "%s is set for the Summer season. Would you like it set for the Winter season?"
                                } else {
                                    title = "Switch to Summer Season?"
                                    message = "%s is set for the Winter season. Would you like it set for the Summer season?"
                                }
                                builder.setIcon(2131231355)
                                val titledBuilder = builder.setTitle(title)
                                // %s receives the resort's display name.
                                val text = String.format(message, resort.getDisplayName())
                                titledBuilder.setMessage(text)
                                titledBuilder.setIcon(2131755008)
                                // AlertActionListener with kind 3 handles "Yes"; the review dialog
                                // below uses the same class with kind 4.
                                titledBuilder.setPositiveButton("Yes", AlertActionListener(activity, 3))
                                titledBuilder.setNegativeButton("No", LeaderboardDialogClickListener(13))
                                activity.showAlert(
                                    builder.create(),
                                    "SeasonAlert",
                                    false,
                                    true
                                )
                                // The date is pushed back as soon as the dialog is shown, whatever
                                // button is pressed later, so dismissing it still waits 7 ×
                                // sessionTimeout.
                                val now = System.currentTimeMillis()
                                AppPrefs.putDate(
                                    "seasonCheckDate",
                                    Date(ResortApplication.sessionTimeout * 7L + now)
                                )
                            }
                        } else if (!AppPrefs.getBool("declinedToRate") && AppPrefs.getDate("lastReviewedDate") == null) {
                            // Asked only if the user has not declined and no review date is
                            // stored. A null reviewCheckDate never shows the dialog, and each
                            // showing defers the next by 7 days.
                            val reviewCheckDate = AppPrefs.getDate("reviewCheckDate")
                            if ((reviewCheckDate != null) && reviewCheckDate.before(Date())) {
                                val builder = AlertDialog.Builder(activity, 2132017469)
                                builder.setIcon(2131231355)
                                val titledBuilder = builder.setTitle("Rate " + resort.getDisplayName() + "?")
                                titledBuilder.setMessage("Please consider reviewing the app.")
                                titledBuilder.setIcon(2131755008)
                                titledBuilder.setPositiveButton("Rate", AlertActionListener(activity, 4))
                                // The three buttons use separate listeners: "Rate" goes to the
                                // activity with kind 4, while "Later" and "No Thanks" use
                                // LeaderboardDialogClickListener kinds 20 and 19.
                                val laterAction = LeaderboardDialogClickListener(20)
                                titledBuilder.setNeutralButton("Later", laterAction)
                                titledBuilder.setNegativeButton("No Thanks", LeaderboardDialogClickListener(19))
                                activity.showAlert(
                                    builder.create(),
                                    "ReviewAlert",
                                    false,
                                    true
                                )
                                // As with the season alert, the deferral is stored on showing,
                                // before any answer.
                                val now = System.currentTimeMillis()
                                AppPrefs.putDate(
                                    "reviewCheckDate",
                                    Date(ResortApplication.sessionTimeout * 7L + now)
                                )
                            }
                        }
                    } else {
                        // checkForUpdate(false) takes the place of every later prompt in this
                        // pass.
                        activity.checkForUpdate(false)
                    }
                }
            }
            25 -> {
                // The declared type MainActivity accepts a MasterViewController, so the controller
                // is used through MainActivity's fragmentManager and bottomBarController.
                val controller: MainActivity = target as MasterViewController
                val fragment = controller.fragmentManager.findFragmentById(2131362205)
                // If the fragment in that container is missing or is not a BarController, nothing
                // is hidden.
                if (fragment is BarController) {
                    controller.bottomBarController.hide()
                    fragment.showBars(false)
                }
            }
            26 -> {
                val holder = target as a0_2
                // a0_2's a member has N() called on it, with nothing else done in this branch.
                holder.a.N()
            }
            27 -> {
                // The context comes from the o0_2 behind the service's a_4, and F is passed a
                // component for the measurement service class by name.
                val service = (target as h1_2).c
                val context = (service.a_4 as t3.o0_2).a
                service.F(
                    ComponentName(
                        context, "com.google.android.gms.measurement.AppMeasurementService"
                    )
                )
            }
            28 -> {
                val holder = target as B3.c_2
                val service = (holder.c as h1_2).c
                val scheduler = (service.a_4 as t3.o0_2).g
                // o0_2.l is called on the scheduler before it is used, as it is on logger further
                // down, each time before that object is touched.
                t3.o0_2.l(scheduler)
                scheduler.D(g1(service, 0))
            }
            else -> {
                // task supplies three values: c leads to the p1_2 manager, b is passed to
                // tracker.a, and a is logged as the background timestamp.
                val task = target as n1_2
                val manager = task.c.b as p1_2
                manager.u()
                val app = manager.a_4 as t3.o0_2
                val logger = app.f
                val context = app.a
                t3.o0_2.l(logger)
                logger.m.a("Application going to the background")
                val prefs = app.e
                t3.o0_2.j(prefs)
                // The first log line and the prefs update come before manager.d is set to true.
                // u() is called again just before that assignment.
                prefs.s.b(true)
                manager.u()
                manager.d = true
                val config = app.d
                // tracker.a(false, false, elapsed) and the o1_2 c() call run only when config.I()
                // is false.
                if (!config.I()) {
                    val elapsed = task.b
                    val tracker = manager.f
                    tracker.a(
                        false,
                        false,
                        elapsed
                    )
                    (tracker.c as o1_2).c()
                }
                val timestamp = task.a
                t3.o0_2.l(logger)
                // The timestamp from task.a is logged after the tracker step, whatever config.I()
                // returned.
                logger.l.b(
                    timestamp,
                    "Application backgrounded at: timestamp_millis"
                )
                val lifecycle = app.m
                t3.o0_2.k(lifecycle)
                lifecycle.u()
                val owner = lifecycle.a_4 as t3.o0_2
                lifecycle.v()
                val client = owner.o()
                client.u()
                client.v()
                // sendEvent stays true unless client.B() holds and utils.a0() is below 242600. In
                // that case no d1_2 built with 2 is passed to I().
                var sendEvent = true
                if (client.B()) {
                    val utils = (client.a_4 as t3.o0_2).i
                    t3.o0_2.j(utils)
                    if (utils.a0() < 242600) {
                        sendEvent = false
                    }
                }
                if (sendEvent) {
                    val backgroundClient = owner.o()
                    backgroundClient.u()
                    backgroundClient.v()
                    // K(true) builds the value passed into the d1_2, and it is taken from a second
                    // o() call rather than the client checked above.
                    val parcel = backgroundClient.K(true)
                    backgroundClient.I(
                        d1_2(
                            backgroundClient,
                            parcel,
                            2
                        )
                    )
                }
                // The batch upload is scheduled only when config.E accepts D_2.N0. Latency starts
                // at 1000 ms and is replaced by config.B's value for D_2.E when utils.U rejects
                // the package name.
                if (config.E(
                        null,
                        D_2.N0
                    )) {
                    val utils = app.i
                    t3.o0_2.j(utils)
                    var latency = 1000L
                    if (!utils.U(context.packageName, config.c)) {
                        latency = config.B(
                            context.packageName,
                            D_2.E
                        )
                    }
                    t3.o0_2.l(logger)
                    logger.n.b(
                        latency,
                        "[sgtm] Scheduling batch upload with minimum latency in millis"
                    )
                    // app.u goes through o0_2.i before y receives the chosen latency, matching the
                    // call made before each other object is used.
                    t3.o0_2.i(app.u)
                    app.u.y(latency)
                }
            }
        }
    }
}
