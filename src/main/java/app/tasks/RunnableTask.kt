package app.tasks

import G6.j_2

import K1.r_2
import K1.u_2

import O0.q

import R1.S_2
import R1.v_2

import S1.k_2
import S1.l_2

import android.content.ComponentName
import android.database.sqlite.SQLiteException
import android.graphics.Rect
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.C_2
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.common.api.internal.H_2
import com.google.android.gms.common.api.internal.V_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.ar.sceneform.rendering.TextureInternalData
import com.welriria.activity.MasterViewController
import com.welriria.apis.DialogButtonAction
import com.welriria.apis.HomeViewController

import E3.f_2

import h.F_2

import java.io.IOException
import java.util.Date

import m.m_2

import n.o0_2

import app.home.AlertActionListener
import app.home.MainActivity
import app.ui.BarsFragment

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
 * One Runnable type serves many callers: kind selects the branch, and target must be the type that
 * branch casts to, or run() throws ClassCastException. Any kind above 28 takes the else branch.
 */
class RunnableTask(val target: Any, val kind: Int) : Runnable {

    /**
     * Always builds kind 26; flag is ignored.
     */
    constructor(target: a0_2, flag: Boolean) : this(target, 26)

    override fun run() {
        when (kind) {
            0 -> {
                val settler = target as f_2
                settler.c = false
                val behavior = settler.e as BottomSheetBehavior<*>
                val dragHelper = behavior.M
                if (dragHelper != null && dragHelper.g()) {
                    settler.d(settler.b)
                } else if (behavior.L == 2) {
                    behavior.C(settler.b)
                }
            }
            1 -> {
                val dialog = target as K1.d_2
                val showRunnable = dialog.k
                val requestTime = dialog.l
                // Keep retrying to show the keyboard for up to a second after the request
                if (requestTime != -1L && requestTime + 1000L > SystemClock.currentThreadTimeMillis()) {
                    val editText = dialog.i
                    if (editText != null && editText.isFocused) {
                        if ((dialog.i.context.getSystemService("input_method") as InputMethodManager)
                                .showSoftInput(dialog.i, 0)) {
                            dialog.l = -1L
                        } else {
                            // Removing before posting keeps a single retry queued. At 50 ms apart,
                            // the one-second window allows about 20 attempts.
                            dialog.i.removeCallbacks(showRunnable)
                            dialog.i.postDelayed(showRunnable, 50L)
                        }
                    } else {
                        // If the field is gone or no longer focused, the request is dropped rather
                        // than retried.
                        dialog.l = -1L
                    }
                }
            }
            2 -> {
                val list = (target as r_2).c
                list.focusableViewAvailable(list)
            }
            3 -> {
                val group = target as PreferenceGroup
                synchronized(this) {
                    group.R.clear()
                }
            }
            4 -> {
                val adapter = target as u_2
                adapter.j()
            }
            5 -> {
                val scroller = target as R1.l_2
                val animator = scroller.z
                val state = scroller.A
                // State 1 cancels the running animator first, and state 2 continues from wherever
                // it stands. Any other state returns without touching the animator.
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                scroller.A = 3
                // The current animatedValue must be a Float; the fade runs from it to 0 over 500
                // ms with state set to 3.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.duration = 500
                animator.start()
            }
            6 -> {
                val helper = target as v_2
                val selected = helper.c
                if (selected != null) {
                    val now = System.currentTimeMillis()
                    // Long.MIN_VALUE in B means no scroll is in progress, so the first frame
                    // passes 0 as the elapsed time. B takes the current time on the first frame
                    // that actually scrolls.
                    val elapsed = if (helper.B == Long.MIN_VALUE) 0L else now - helper.B
                    val layoutManager: S_2 = helper.r.layoutManager
                    if (helper.A == null) {
                        helper.A = Rect()
                    }
                    val view = selected.a
                    val bounds = helper.A
                    val owner = layoutManager.b
                    if (owner == null) {
                        bounds.set(0, 0, 0, 0)
                    } else {
                        bounds.set(owner.O(view))
                    }
                    var scrollX = 0
                    val left: Int
                    if (layoutManager.d()) {
                        left = (helper.j_3 + helper.h).toInt()
                        scrollX = left - helper.A.left - helper.r.paddingLeft
                        // A negative scrollX is kept only while moving left (h < 0). While moving
                        // right, scrollX becomes the overflow past the right edge: left 900, width
                        // 200, A.right 0, r.width 1000 and no padding give 100. A negative
                        // overflow clamps to 0, and h == 0 never scrolls.
                        if ((helper.h < 0) && (scrollX < 0)) {
                            // already past the left edge
                        } else if (helper.h > 0) {
                            scrollX = left + selected.a.width + helper.A.right - (helper.r.width - helper.r.paddingRight)
                            if (scrollX < 0) {
                                scrollX = 0
                            }
                        } else {
                            scrollX = 0
                        }
                    } else {
                        left = 0
                    }
                    val top: Int
                    var scrollY = 0
                    if (layoutManager.e()) {
                        top = (helper.k + helper.i).toInt()
                        scrollY = top - helper.A.top - helper.r.paddingTop
                        // Same rule as the horizontal case, using i, top and the bottom edge.
                        if ((helper.i < 0) && (scrollY < 0)) {
                            // already past the top edge
                        } else if (helper.i > 0) {
                            scrollY = top + selected.a.height + helper.A.bottom - (helper.r.height - helper.r.paddingBottom)
                            if (scrollY < 0) {
                                scrollY = 0
                            }
                        } else {
                            scrollY = 0
                        }
                    } else {
                        top = 0
                    }
                    if (scrollX != 0) {
                        scrollX = helper.m.d(helper.r, selected.a.width, scrollX, elapsed)
                    }
                    if (scrollY != 0) {
                        scrollY = helper.m.d(helper.r, selected.a.height, scrollY, elapsed)
                    }
                    // When both deltas are zero the sentinel is restored and nothing is re-posted,
                    // which ends the per-frame loop.
                    if (scrollX == 0 && scrollY == 0) {
                        helper.B = Long.MIN_VALUE
                    } else {
                        if (helper.B == Long.MIN_VALUE) {
                            helper.B = now
                        }
                        helper.r.scrollBy(scrollX, scrollY)
                        if (helper.c !== null) {
                            helper.p(helper.c)
                        }
                        // helper.s is removed before this runnable re-posts itself, so one
                        // callback stays queued per frame while scrolling continues.
                        helper.r.removeCallbacks(helper.s)
                        helper.r.postOnAnimation(this)
                    }
                }
            }
            7 -> {
                val layoutManager = target as StaggeredGridLayoutManager
                layoutManager.E0()
            }
            8 -> {
                val tracker = target as l_2
                val lock = tracker.a.h.readLock()
                lock.lock()
                var set: Set<Int>
                try {
                    // The && chain short-circuits, so the flag in f is consumed only after
                    // tracker.a() passes, and it stays consumed even when the third check ends the
                    // run. A later run then finds it false and returns until the flag is set
                    // again.
                    if (tracker.a() && tracker.f.compareAndSet(true, false) && !tracker.a.h().q().C()) {
                        val db = tracker.a.h().q()
                        // db.o() runs in the finally block on every path. db.G() is reached only
                        // if collecting the ids did not throw.
                        db.b()
                        try {
                            set = collectInvalidatedTableIds()
                            db.G()
                        } finally {
                            db.o()
                        }
                    } else {
                        return
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException here includes the one collectInvalidatedTableIds
                    // throws when tracker.h is null. Either exception is logged and the run
                    // continues with F6.u_2.a instead of rethrowing.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    set = F6.u_2.a
                } catch (e: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    set = F6.u_2.a
                } finally {
                    lock.unlock()
                }
                // Observers are notified after the read lock is released, while holding
                // tracker.j's monitor. Each map value must be a k_2.
                if (set.isNotEmpty()) {
                    synchronized(tracker.j) {
                        val iterator = tracker.j.iterator()
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as k_2).a(set)
                        }
                    }
                }
            }
            9 -> {
                (target as V0.k_2).c()
            }
            10 -> {
                val autoScroller = target as X.d_2
                val listView = autoScroller.c
                val scroller = autoScroller.a
                // o gates the loop. m marks the first frame, which resets the start times, sets g
                // to -1 and sets h to 0.5.
                if (autoScroller.o) {
                    if (autoScroller.m) {
                        autoScroller.m = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = startTime
                        scroller.g = -1
                        scroller.f = startTime
                        scroller.h = 0.5f
                    }
                    // The loop stops once g is positive and the current time is past g + i, or
                    // when autoScroller.e() returns false.
                    if ((scroller.g > 0L) && (AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i)) {
                        autoScroller.o = false
                    } else if (!autoScroller.e()) {
                        autoScroller.o = false
                    } else {
                        // The list gets a single synthetic ACTION_CANCEL before the first
                        // programmatic scroll. The event is recycled immediately after dispatch.
                        if (autoScroller.n) {
                            autoScroller.n = false
                            val uptime = SystemClock.uptimeMillis()
                            val cancelEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            listView.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        // f is 0 only if the first-frame setup never ran.
                        if (scroller.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.a(currentTime)
                        val elapsed = currentTime - scroller.f
                        scroller.f = currentTime
                        // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5;
                        // for example 16 ms elapsed, v = 0.5 and d = 2 give 16 × 1 × 2 = 32, which
                        // toInt() truncates toward zero.
                        val delta = elapsed * (value * 4f + -4f * value * value) * scroller.d
                        autoScroller.q.scrollListBy(delta.toInt())
                        listView.postOnAnimation(this)
                    }
                }
            }
            11 -> {
                val timeout = IOException("TIMEOUT")
                // trySetException returns false when the task already completed, so the warning is
                // logged only when the timeout wins.
                if ((target as TaskCompletionSource<*>).trySetException(timeout)) {
                    Log.w("Rpc", "No response")
                }
            }
            12 -> {
                val layout = target as TextInputLayout
                val iconView = layout.c.g
                iconView.performClick()
                iconView.jumpDrawablesToCurrentState()
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val liveData = target as C_2<Any?>
                val pendingValue: Any?
                synchronized(liveData.a) {
                    // The pending value is swapped for C_2.k under liveData.a. h runs outside the
                    // lock, so a value set meanwhile is kept for a later run.
                    pendingValue = liveData.f
                    liveData.f = C_2.k
                }
                liveData.h(pendingValue)
            }
            14 -> {
                val connection = target as H_2
                connection.g()
            }
            15 -> {
                val holder = target as q
                val connection = holder.b as H_2
                val client = connection.b
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            16 -> {
                val connection = target as V_2
                connection.k.f(Z2.b_2(4))
            }
            17 -> {
                D4.a_2.a()
                val texture = target as TextureInternalData
                // Pre-decrement: m() runs when the count reaches zero or goes below. D4.a_2.a() is
                // called first on every run.
                if (--texture.b <= 0) {
                    texture.m()
                }
            }
            18 -> {
                val dragHelper = target as d0.d_2
                dragHelper.p(0)
            }
            19 -> {
                val actionBar = target as F_2
                val callback = actionBar.b
                val menu = actionBar.l0()
                val menuBuilder = if (menu is m_2) menu else null
                // w() and v() are paired through the finally block, so v() runs even if a panel
                // callback throws.
                menuBuilder?.w()
                try {
                    menu.clear()
                    // onPreparePanel is skipped when onCreatePanelMenu returns false. Either false
                    // result leaves the menu empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.v()
                }
            }
            20 -> {
                val pager = target as ViewPager
                pager.setScrollState(0)
            }
            21 -> {
                val peekTask = target as l0.e_2
                val drawer = peekTask.f
                val peekDistance = peekTask.d.o
                val gravity = peekTask.c
                // Gravity values 3 and 5 are LEFT and RIGHT.
                val isLeft = gravity == 3

                val view: View?
                val targetLeft: Int
                if (isLeft) {
                    view = drawer.d(3)
                    // A left drawer peeks with its right edge at peekDistance: width 300 and peek
                    // 20 give a target left of −280, or just 20 when the view is missing.
                    targetLeft = peekDistance + (view?.let {
                        -it.width
                    } ?: 0)
                } else {
                    view = drawer.d(5)
                    // A right drawer's left edge sits peekDistance in from the right: 1080 − 20 =
                    // 1060.
                    targetLeft = drawer.width - peekDistance
                }
                // The drawer moves only if it is further hidden than the target and drawer.g(view)
                // is 0.
                if ((view != null) && ((isLeft && view.left < targetLeft) || (!isLeft && view.left > targetLeft)) && (drawer.g(
                        view
                    ) == 0)) {
                    val layoutParams = view.layoutParams as l0.c_2
                    peekTask.d.s(view, targetLeft, view.top)
                    layoutParams.c = true
                    drawer.invalidate()
                    val otherDrawer = drawer.d(if (gravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawer.b(otherDrawer)
                    }
                    // q keeps the child cancel broadcast to a single send until q is cleared
                    // elsewhere.
                    if (!drawer.q) {
                        val uptime = SystemClock.uptimeMillis()
                        val cancelEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        val childCount = drawer.childCount
                        var index = 0
                        while (index < childCount) {
                            drawer.getChildAt(index).dispatchTouchEvent(cancelEvent)
                            ++index
                        }
                        cancelEvent.recycle()
                        drawer.q = true
                    }
                }
            }
            22 -> {
                val listView = target as o0_2
                listView.l = null
                listView.drawableStateChanged()
            }
            23 -> {
                val toolbar = target as Toolbar
                toolbar.v()
            }
            24 -> {
                val activity = target as MainActivity
                if (ResortApplication.E && !ResortApplication.m.f && !DataUtils.y(
                        null,
                        AppPrefs.d("runTrackCheck")
                    )
                ) {
                    activity.l = 5
                    LocationTracker.g().d(activity, false)
                }
                // Prompts only when notificationStatus is non-zero and the check date is null or
                // passed. The next check is c × 14 ms ahead for status −1 and c × 1 ms otherwise.
                // Returning keeps this run to one prompt.
                if (!ResortApplication.I && (activity.z() is HomeViewController) && activity.o == null && !activity.n) {
                    val notificationStatus = AppPrefs.e("notificationStatus")
                    if (notificationStatus != 0) {
                        val notificationCheckDate = AppPrefs.d("notificationCheckDate")
                        if ((notificationCheckDate == null) || notificationCheckDate.before(Date())) {
                            activity.g("android.permission.POST_NOTIFICATIONS")
                            val days = if (notificationStatus == -1) 14 else 1
                            val now = System.currentTimeMillis()
                            AppPrefs.l(
                                "notificationCheckDate",
                                Date(ResortApplication.c * days + now)
                            )
                            return
                        }
                    }
                    val versionCheckDate = AppPrefs.d("versionCheckDate")
                    // A null or passed versionCheckDate goes straight to activity.f(false) and
                    // skips the remaining checks.
                    if ((versionCheckDate != null) && !versionCheckDate.before(Date())) {
                        if (AppPrefs.e("notificationStatus") == 0 && F.a_2.checkSelfPermission(
                                activity,
                                "android.permission.ACCESS_BACKGROUND_LOCATION"
                            ) != 0
                        ) {
                            // Unlike the notification check, a null date here never prompts; only
                            // a stored date in the past does. The next check is c × 10 ms ahead. A
                            // result other than 0 (PERMISSION_GRANTED) means the permission is
                            // missing.
                            val locationCheckDate = AppPrefs.d("backGroundLocCheckDate")
                            if ((locationCheckDate != null) && locationCheckDate.before(Date())) {
                                activity.g("android.permission.ACCESS_BACKGROUND_LOCATION")
                                val now = System.currentTimeMillis()
                                AppPrefs.l(
                                    "backGroundLocCheckDate",
                                    Date(ResortApplication.c * 10L + now)
                                )
                                return
                            }
                        }
                        val resort = ResortApplication.m
                        // The season alert takes precedence over the review alert. When f is true
                        // it offers Winter, otherwise Summer. A null seasonCheckDate never shows
                        // it, and each showing defers the next by c × 7 ms.
                        if (resort.f != resort.l()) {
                            val seasonCheckDate = AppPrefs.d("seasonCheckDate")
                            if ((seasonCheckDate != null) && seasonCheckDate.before(Date())) {
                                val builder = h.g_2(
                                    activity,
                                    2132017469
                                )
                                val title: String
                                val message: String
                                if (ResortApplication.m.f) {
                                    title = "Switch to Winter Season?"
                                    message = "%s is set for the Summer season. Would you like it set for the Winter season?"
                                } else {
                                    title = "Switch to Summer Season?"
                                    message = "%s is set for the Winter season. Would you like it set for the Summer season?"
                                }
                                builder.a.c = 2131231355
                                val titledBuilder = builder.setTitle(title)
                                // %s receives the name from ResortApplication.m.d().
                                val text = String.format(message, ResortApplication.m.d())
                                val params = titledBuilder.a
                                params.g = text
                                params.c = 2131755008
                                titledBuilder.b("Yes", AlertActionListener(activity, 1))
                                titledBuilder.a("No", DialogButtonAction(13))
                                activity.q(
                                    builder.create(),
                                    "SeasonAlert",
                                    false,
                                    true
                                )
                                val now = System.currentTimeMillis()
                                AppPrefs.l(
                                    "seasonCheckDate",
                                    Date(ResortApplication.c * 7L + now)
                                )
                            }
                        } else if (!AppPrefs.a("declinedToRate") && AppPrefs.h("lastReviewedDate") == null) {
                            // Asked only if the user has not declined and no review date is
                            // stored. A null reviewCheckDate never shows the dialog, and each
                            // showing defers the next by c × 7 ms.
                            val reviewCheckDate = AppPrefs.d("reviewCheckDate")
                            if ((reviewCheckDate != null) && reviewCheckDate.before(Date())) {
                                val builder = h.g_2(activity, 2132017469)
                                builder.a.c = 2131231355
                                val titledBuilder = builder.setTitle("Rate " + ResortApplication.m.d() + "?")
                                val params = titledBuilder.a
                                params.g = "Please consider reviewing the app."
                                params.c = 2131755008
                                titledBuilder.b("Rate", AlertActionListener(activity, 0))
                                val laterAction = DialogButtonAction(20)
                                val neutralParams = titledBuilder.a
                                neutralParams.l = "Later"
                                neutralParams.m = laterAction
                                titledBuilder.a("No Thanks", DialogButtonAction(19))
                                activity.q(
                                    builder.create(),
                                    "ReviewAlert",
                                    false,
                                    true
                                )
                                val now = System.currentTimeMillis()
                                AppPrefs.l(
                                    "reviewCheckDate",
                                    Date(ResortApplication.c * 7L + now)
                                )
                            }
                        }
                    } else {
                        activity.f(false)
                    }
                }
            }
            25 -> {
                val controller: MainActivity = target as MasterViewController
                val fragment = controller.b.B(2131362205)
                if (fragment is BarsFragment) {
                    controller.c.C()
                    fragment.showBars(false)
                }
            }
            26 -> {
                val holder = target as a0_2
                holder.a.N()
            }
            27 -> {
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
                t3.o0_2.l(scheduler)
                scheduler.D(g1(service, 0))
            }
            else -> {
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
                prefs.s.b(true)
                manager.u()
                manager.d = true
                val config = app.d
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
                var sendEvent = true
                if (client.B()) {
                    val utils = (client.a_4 as t3.o0_2).i
                    t3.o0_2.j(utils)
                    // The background event is skipped only when client.B() is true and utils.a0()
                    // is below 242600.
                    if (utils.a0() < 242600) {
                        sendEvent = false
                    }
                }
                if (sendEvent) {
                    val backgroundClient = owner.o()
                    backgroundClient.u()
                    backgroundClient.v()
                    val parcel = backgroundClient.K(true)
                    backgroundClient.I(
                        d1_2(
                            backgroundClient,
                            parcel,
                            2
                        )
                    )
                }
                if (config.E(
                        null,
                        D_2.N0
                    )) {
                    val utils = app.i
                    t3.o0_2.j(utils)
                    // 1000 ms is used when utils.U passes; otherwise config.B supplies the
                    // latency.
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
                    t3.o0_2.i(app.u)
                    app.u.y(latency)
                }
            }
        }
    }

    /**
     * Collects column 0 of every row marked invalidated = 1; use closes the cursor even if reading
     * throws. tracker.h is required and its a() is called only when at least one id was found, so
     * an empty result never touches it.
     */
    fun collectInvalidatedTableIds(): j_2<Int> {
        val tracker = target as l_2
        val ids = j_2<Int>()
        val cursor = tracker.a.m(
            E0.a_2(
                "SELECT * FROM room_table_modification_log WHERE invalidated = 1;",
                3
            )
        )
        cursor.use {
            while (it.moveToNext()) {
                ids.add(it.getInt(0))
            }
        }
        val result = G.d_2.b(ids)

        if (!result.a.isEmpty()) {
            if (tracker.h == null) {
                throw IllegalStateException("Required value was null.")
            }
            val statement = tracker.h ?: throw IllegalArgumentException("Required value was null.")
            statement.a()
            return result
        } else {
            return result
        }
    }
}
