/*
 * Watches child views being added to or removed from a view group, and which constructor built it
 * decides how it reacts. In mode 0 it wraps a CoordinatorLayout. A removal first tells the
 * layout's dependent views, then passes the event to the optional forwarded listener, and an
 * addition is only forwarded. In mode 1 it watches the main activity's decor view for a splash
 * screen view. Once one is added, it runs an inset computation on that view's root and then
 * unregisters itself from the decor view.
 */
package app.hierarchy

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.home.MainActivity

class InsetsHierarchyListener : ViewGroup.OnHierarchyChangeListener {
    /**
     * The layout's own hierarchy listener, which the events are passed on to.
     */
    constructor(coordinatorLayout: CoordinatorLayout, forward: ViewGroup.OnHierarchyChangeListener?) {
        mode = 0
        host = coordinatorLayout
        this.forward = forward
    }

    /**
     * The splash screen argument is not stored. Only the activity is kept as host, so mode 1 casts
     * host back to MainActivity.
     */
    constructor(splashScreen: Any?, mainActivity: MainActivity) {
        mode = 1
        host = mainActivity
        forward = null
    }

    private fun onChildChange(parent: View, child: View) {
        when (mode) {
            0 ->  {}
            1 ->  {}
        }
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        when (mode) {
            0 -> {
                val onHierarchyChangeListener = forward
                onHierarchyChangeListener?.onChildViewAdded(parent, child)
            }

            1 -> {
                // In mode 1, any child that is not a splash screen view is ignored, and the
                // listener stays registered.
                if (child is SplashScreenView) {
                    // Lets the splash screen's root view compute the system window insets it consumes; the result is not kept.
                    val windowInsets = WindowInsets.Builder().build()
                    val rootView = child.rootView
                    val rect = Rect()
                    // Sets every side of the rect to the widest Int bound, from Int.MIN_VALUE to
                    // Int.MAX_VALUE.
                    rect[Int.MIN_VALUE, Int.MIN_VALUE, Int.MAX_VALUE] = Int.MAX_VALUE
                    if (windowInsets === rootView.computeSystemWindowInsets(windowInsets, rect)) {
                        rect.isEmpty()
                    }
                    ((host as MainActivity).window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
                }
            }
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        when (mode) {
            0 -> {
                val coordinatorLayout = host as CoordinatorLayout
                // The layout's dependent views hear of the change before the forwarded listener.
                if (child != null) {
                    coordinatorLayout.dispatchDependentViewsChanged(child)
                }
                val onHierarchyChangeListener = forward
                onHierarchyChangeListener?.onChildViewRemoved(parent, child)
            }

            1 -> {}
        }
    }

    val mode: Int

    val host: KeyEvent.Callback

    val forward: ViewGroup.OnHierarchyChangeListener?
}
