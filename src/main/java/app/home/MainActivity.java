/*
 * Acts as the shared base screen for the app. It turns pageRegistry entries into fragments or into
 * launches of outside apps, shows alerts and bottom sheets through the fragment manager, and walks
 * the user through runtime permission requests. A denial that onRequestPermissionsResult records
 * in AppPrefs sends later requests toward system settings rather than the system prompt. onResume
 * checks the remote configuration for required updates, replays pending notifications, and handles
 * each new launch intent once, routing deep links to tickets, Strava authorization, leaderboard
 * groups or tracking shortcuts. Location fixes arrive in onLocationChanged and are handled
 * according to locationMode.
 */
package app.home;

import app.receivers.MultiActionReceiver;

import app.tasks.RunnableTask;

import app.touch.Dispatcher2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.welriria.apis.AcknowledgementsViewController;
import com.welriria.apis.ActionClickListener;
import com.welriria.apis.LeaderboardDialogClickListener;
import com.welriria.apis.SettingsFragment;
import com.welriria.apis.SheetDialog;
import com.welriria.apis.WebViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import n.PopupTouchListener;

import Strings.NameBuilder;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.DriveListCallback;
import app.lifts.DriveSyncManager;
import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;
import app.lifts.StravaUploader;
import app.lifts.TicketManager;
import app.lifts.TrackerTask;

import app.callbacks.MultiListener;
import model.Dictionary;
import model.JsonArray;
import geo.Coordinate;
import app.text.TextUtils2;
import app.ui.BarController;

/**
 * The activity is itself the LocationListener, so every fix reaches onLocationChanged, and
 * locationMode decides what is done with it. Subclasses supply isTrackingAllowed.
 */
public abstract class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, LocationListener {
    /**
     * The five permission arrays are parallel: a permission's index in PERMISSIONS selects its
     * entry in the rationale, title, denied-title and denied-message arrays. Adding or reordering
     * one entry means changing all five together. Coarse location is left out because
     * requestPermission asks for it alongside fine location.
     */
    public static final String[] PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.READ_CONTACTS",
            "android.permission.CAMERA",
            "android.permission.POST_NOTIFICATIONS"};
    /**
     * The second rationale is built when the class is initialized, so ResortApplication.dataStore
     * must already be set before MainActivity is first loaded, and the resort name is fixed at
     * that moment.
     */
    public static final String[] PERMISSION_RATIONALES = new String[]{
            "To show your location on the trail map, track your location during runs, share your location at the resort with " +
                    "friends, or receive location-specific alerts, the app needs access to your precise location.",
            NameBuilder.join3("Would you like to receive special messages while you are at ", ResortApplication.dataStore.getResortName(), "? " +
                    "To receive these messages you must allow access to your location all the time so that the app knows when " +
                    "you are at the resort.\n\nWhen you allow access all the time, the app ignores your location outside the resort."),
            "The app needs your permission to access Contacts for phone numbers and email addresses of friends. The app uses contact information only " +
                    "when you invite friends to share locations or to join leaderboard groups.",
            "To access the camera.",
            "To alert you when GPS tracking starts and stops, and when the resort has sent you a message, the app needs your " +
                    "permission to display notifications."};
    public static final String[] PERMISSION_TITLES = new String[]{
            "Location Access",
            "Resort Notifications",
            "Contacts Access",
            "Camera Access",
            "Receive Notifications"};
    public static final String[] PERMISSION_DENIED_TITLES = new String[]{
            "Location Unavailable",
            "Location Unavailable",
            "Contacts Unavailable",
            "Camera access is disallowed",
            "Notifications are disabled"};
    /**
     * Each entry completes the sentence built in requestPermissionIfNeeded; for index 2 it reads
     * "… is not authorized to see your contacts. Please go to your device settings to grant
     * permission."
     */
    public static final String[] PERMISSION_DENIED_MESSAGES = new String[]{
            "see your precise location",
            "see your location",
            "see your contacts",
            "use the camera",
            "show notifications"};

    public FragmentManager fragmentManager;
    public IntentFilter intentFilter;
    /**
     * Registered in onCreate with both the system and ResortApplication.eventBus using
     * intentFilter, and removed from both in onDestroy; the two registrations must stay paired.
     */
    public MultiActionReceiver blockStateReceiver;
    public ActionBar bottomBarController;
    public Handler handler;
    /**
     * Posted by hideBarsDelayed five seconds after the bars are shown; hideBarsDelayed and
     * toggleBars both cancel it before changing the bars.
     */
    public RunnableTask hideBarsRunnable;
    /**
     * Kept after onLocationChanged builds it even while the app is in the background, so that
     * onResume can show it later; each new fix dismisses and replaces it.
     */
    public PopupWindow locationPopup;
    /**
     * Selects the branch in onLocationChanged: 5 checks whether the user is on the resort grid, 1
     * and 4 show the coordinate popup, 2 composes an SMS and 3 an email.
     */
    public int locationMode;
    /**
     * Holds the last dialog built by promptTracking.
     */
    public AlertDialog activeAlert;
    public Fragment mainFragment;
    public Fragment secondaryFragment;
    public Toolbar toolbar;
    /**
     * Indexed by openPage; each element is a Dictionary that describes one page.
     */
    public JsonArray pageRegistry;

    /**
     * Color that tintMenuIcons applies with SRC_ATOP blending.
     */
    public int tintColor;
    public boolean paused;
    /**
     * Set once onResume pushes an update or unavailability sheet; while it is true, later online
     * resumes return before notifications and intents are processed.
     */
    public boolean updateShown;
    /**
     * Identity hash of the last intent onResume handled, so each intent is acted on only once.
     */
    public int lastIntentHash;

    public abstract boolean isTrackingAllowed();

    /**
     * Asks Play for update info; the result shows the update alert (or, with z, that the app is up
     * to date).
     */
    public final void checkForUpdate(boolean z) {
        // The update info request is asynchronous, so this method returns before either listener
        // runs. The next-check date below is written right away, whether the request later
        // succeeds or fails.
        Task task = AppUpdateManagerFactory.create(this).getAppUpdateInfo();
        task.addOnSuccessListener(new com.google.firebase.messaging.t_2(1, this, z));
        task.addOnFailureListener(new MultiListener(4));
        // Next check is due four hours from now
        AppPrefs.putDate("versionCheckDate", new Date(System.currentTimeMillis() + 14400000L));
    }

    /**
     * Returns true only when str is already granted; every other path shows some UI and returns
     * false, so callers retry their action after the user responds. Branches are tried in order:
     * granted; a denial already recorded under str in AppPrefs with no rationale pending and not
     * background location, meaning the system prompt would no longer appear; background location;
     * a notifications request that reaches neither earlier branch; and the generic rationale
     * alert.
     */
    public final boolean requestPermissionIfNeeded(String str) {
        if (ContextCompat.checkSelfPermission(this, str) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (AppPrefs.prefs.contains(str) && !ActivityCompat.shouldShowRequestPermissionRationale(this, str)
                && !str.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            // Notifications get a sheet for repeat requests instead of the settings alert used for
            // the other permissions.
            if (str.equals("android.permission.POST_NOTIFICATIONS")) {
                Dictionary pageSet = (Dictionary) DataUtils.loadResource(null, "Permission_NotificationsRepeatCall");
                SheetDialog sheetDialog = new SheetDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("rotatable", false);
                bundle.putString("pageSet", pageSet.serialize());
                sheetDialog.setArguments(bundle);
                pushFragment(sheetDialog, "obvc");
                return false;
            }

            // str must be an entry of PERMISSIONS, or indexOf gives -1 and the array lookup
            // throws. Example: READ_CONTACTS gives index 2, so the title is "Contacts
            // Unavailable".
            int iIndexOf = Arrays.asList(MainActivity.PERMISSIONS).indexOf(str);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 2132017469);
            mBuilder.setIcon(2131231355);
            AlertDialog.Builder titledBuilder = mBuilder.setTitle(MainActivity.PERMISSION_DENIED_TITLES[iIndexOf]);
            String message = ResortApplication.dataStore.getDisplayName() + " is not authorized to " + MainActivity.PERMISSION_DENIED_MESSAGES[iIndexOf]
                    + ". Please go to your device settings to grant permission.";
            titledBuilder.setMessage(message);
            titledBuilder.setIcon(2131755008);
            titledBuilder.setPositiveButton("Settings…", new PermissionClickListener(this, str, 1));
            titledBuilder.setNegativeButton("Cancel", new LeaderboardDialogClickListener(16));
            // With the last flag false, an existing PermissionAlert is not dismissed, and the
            // alert cannot be cancelled by tapping outside.
            showAlert(mBuilder.create(), "PermissionAlert", false, false);
            return false;
        } else if (str.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            // Background location always goes through a sheet and never through the settings
            // alert. The page set depends on whether fine location is already granted, since
            // Android grants background access only on top of foreground access.
            Dictionary pageSet = (Dictionary) DataUtils.loadResource(null,
                    ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    ? "Permission_LocAlways" : "Permission_LocInUse");
            SheetDialog sheetDialog = new SheetDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("rotatable", false);
            bundle.putString("pageSet", pageSet.serialize());
            sheetDialog.setArguments(bundle);
            // All sheets share the tag obvc and are added through pushFragment, without a back
            // stack entry.
            pushFragment(sheetDialog, "obvc");
            return false;
        } else if (str.equals("android.permission.POST_NOTIFICATIONS")) {
            // Reached when no denial is recorded for notifications, or when the system still
            // allows a rationale.
            Dictionary pageSet = (Dictionary) DataUtils.loadResource(null, "Permission_NotificationsFirstCall");
            SheetDialog sheetDialog = new SheetDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("rotatable", false);
            bundle.putString("pageSet", pageSet.serialize());
            sheetDialog.setArguments(bundle);
            pushFragment(sheetDialog, "obvc");
            return false;
        } else {
            // Fine location, contacts and camera end here with their rationale text. Example:
            // ACCESS_FINE_LOCATION is index 0, which gives the title "Location Access".
            int iIndexOf2 = Arrays.asList(MainActivity.PERMISSIONS).indexOf(str);
            AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(this, 2132017469);
            mBuilder2.setIcon(2131231355);
            AlertDialog.Builder titledBuilder2 = mBuilder2.setTitle(MainActivity.PERMISSION_TITLES[iIndexOf2]);
            String rationale = MainActivity.PERMISSION_RATIONALES[iIndexOf2];
            titledBuilder2.setMessage(rationale);
            titledBuilder2.setIcon(2131755008);
            titledBuilder2.setPositiveButton("Continue…", new PermissionClickListener(this, str, 0));
            titledBuilder2.setNegativeButton("Not Now", new LeaderboardDialogClickListener(15));
            showAlert(mBuilder2.create(), "PermissionAlert", false, false);
            return false;
        }
    }

    /**
     * Tints every menu item that has an icon, except items whose ids appear in iArr. The linear
     * search ends with i11 == iArr.length only when no id matched. Example: with iArr holding one
     * id R, item R keeps its own color and every other icon gets tintColor; with no ids passed,
     * every icon is tinted.
     */
    public final void tintMenuIcons(Menu menu, int... iArr) {
        int size = menu.size();
        for (int i10 = 0; i10 < size; i10++) {
            MenuItem item = menu.getItem(i10);
            Drawable icon = item.getIcon();
            if (icon != null) {
                int itemId = item.getItemId();
                int i11 = 0;
                while (i11 < iArr.length && iArr[i11] != itemId) {
                    i11++;
                }
                if (i11 == iArr.length) {
                    BlendMode mode = BlendMode.SRC_ATOP;
                    icon.setColorFilter(new BlendModeColorFilter(tintColor, mode));
                }
            }
        }
    }


    public final Fragment openPage(int i10) {
        Dictionary dictionary = (Dictionary) pageRegistry.get(i10);
        String controllerName = dictionary.getString("controllerName");
        Fragment fragment = null;
        if (controllerName.equals("WebViewController")) {
            String url = dictionary.getString("url");
            // Either key being present is enough; their values are not read.
            if (dictionary.getString("handoff") != null || dictionary.getString("openInApp") != null) {
                try {
                    List emptyList = Collections.EMPTY_LIST;
                    // Custom Tabs are used when getPackageName is non-null; otherwise a plain VIEW
                    // intent is sent. Any failure on either path ends in a toast and a null
                    // return.
                    if (CustomTabsClient.getPackageName(this, null) != null) {
                        CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                        // The OR with -16777216 (0xFF000000) sets the alpha byte to full, so the
                        // toolbar color is always opaque.
                        CustomTabColorSchemeParams colorOptions = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(ResortApplication.instance.getColor(2131099684) | -16777216)
                                .setSecondaryToolbarColor(ResortApplication.instance.getColor(2131099685))
                                .build();
                        tabsBuilder.setDefaultColorSchemeParams(colorOptions);
                        tabsBuilder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
                        tabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                        tabsBuilder.setShowTitle(true);
                        CustomTabsIntent customTabs = tabsBuilder.build();
                        Uri uri = Uri.parse(url);
                        Intent launchIntent = customTabs.intent;
                        launchIntent.setData(uri);
                        // The intent carries the Custom Tabs extras set up by the builder; only
                        // its data is set here.
                        ContextCompat.startActivity(this, launchIntent, customTabs.startAnimationBundle);
                        return null;
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(url));
                    startActivity(intent2);
                    return null;
                } catch (Exception e11) {
                    Toast.makeText(this, "Unable to Open URL", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
            if (url.startsWith("dynamic://")) {
                if (url.substring(10).equals("maps")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // Builds a Google Maps driving-directions request to the resort's
                        // directionsBase. If the activity cannot start, a toast is shown instead
                        // of throwing.
                        intent.setData(Uri.parse("https://www.google.com/maps/dir/?api=1&destination="
                                + ResortApplication.dataStore.resortData.getString("directionsBase")
                                + "&travelmode=driving"));
                        startActivity(intent);
                    } catch (Exception e10) {
                        ResortApplication.showToast(0, "Unable to Open URL");
                    }
                }
                return null;
            }
            // A textMessage flag opens an SMS composer for the entry's sms value through
            // DataUtils.smsIntent.
            if (dictionary.getBoolean("textMessage")) {
                startActivity(DataUtils.smsIntent(dictionary.get("sms")));
                return null;
            }
            // With a package name, the installed app is launched directly, or after a Third Party
            // App alert when thirdPartyWarning is present. When no launch intent exists, a Missing
            // App alert offers to install it.
            if (dictionary.getString("package") != null) {
                Intent launchIntentForPackage = getPackageManager()
                        .getLaunchIntentForPackage(dictionary.getString("package"));
                // getLaunchIntentForPackage returns null when the package is not installed, is not
                // visible to this app, or has no launcher activity.
                if (launchIntentForPackage != null) {
                    if (dictionary.get("thirdPartyWarning") != null) {
                        AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(this, 2132017469);
                        AlertDialog.Builder titledBuilder2 = mBuilder2.setTitle("Third Party App");
                        titledBuilder2.setIcon(2131231355);
                        titledBuilder2.setMessage(
                                NameBuilder.join3("You will be taken to “", dictionary.getString("appName"),
                                        ",” a separate app from a different provider."
                                ));
                        titledBuilder2.setPositiveButton("Open", new ActionClickListener(this,
                                launchIntentForPackage, 3));
                        titledBuilder2.setNegativeButton("Cancel",
                                new LeaderboardDialogClickListener(17));
                        // The alert replaces any open alert with the same tag.
                        showAlert(mBuilder2.create(), "ThirdPartyAlert", false, true);
                        return null;
                    }
                    startActivity(launchIntentForPackage);
                    return null;
                }
                AlertDialog.Builder mBuilder3 = new AlertDialog.Builder(this, 2132017469);
                AlertDialog.Builder titledBuilder3 = mBuilder3.setTitle("Missing App");
                titledBuilder3.setIcon(2131231355);
                titledBuilder3.setMessage(
                        NameBuilder.join3("To use this feature you must install the “", dictionary.getString("appName"), "” app."
                        ));
                titledBuilder3.setPositiveButton("Install", new ContactActionListener(this,
                        dictionary, 1));
                titledBuilder3.setNegativeButton("Cancel",
                        new LeaderboardDialogClickListener(18));
                showAlert(mBuilder3.create(), "MissingAppAlert", false, true);
                return null;
            }
        }
        // The class has to be in com.welriria.apis, extend Fragment and have a public static
        // newInstance(Dictionary). A class that is not a Fragment returns null without a message; a
        // missing class or method shows a toast.
        String className = "com.welriria.apis.".concat(controllerName);
        try {
            Class<Fragment> fragmentClass = Fragment.class;
            Class pageClass = Class.forName(className);
            if (fragmentClass.isAssignableFrom(pageClass)) {
                // newInstance is static, so invoke is given a null receiver. The returned fragment
                // must already carry an arguments Bundle, because the title is written straight
                // into it.
                fragment = (Fragment) pageClass.getMethod("newInstance", Dictionary.class).invoke(null, dictionary);
                fragment.getArguments().putString("pageTitle",
                        dictionary.getString("fragmentTitle"));
                return fragment;
            }
            return null;
        } catch (Exception e13) {
            e13.printStackTrace();
            ResortApplication.showToast(0, "Class not Found: " + className);
            // fragment is still null unless the failure came after newInstance returned, for
            // example from a missing arguments Bundle; in that case the toast is shown and that
            // fragment is returned anyway.
            return fragment;
        }
    }

    /**
     * Dismisses the dialog tagged str if there is one, even after state is saved. The tag must
     * belong to a DialogFragment, or the cast fails. onResume uses this to close TrackingAlert
     * before running a shortcut.
     */
    public final void dismissFragment(String str) {
        DialogFragment fullscreenFragment = (DialogFragment) fragmentManager.findFragmentByTag(str);
        if (fullscreenFragment != null) {
            fullscreenFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Adds fragment on top of whatever is already in the container instead of replacing it, so
     * earlier pages stay underneath and Back pops the top one. The back stack entry is named after
     * the fragment's simple class name, and popping reuses the same slide animations.
     */
    public final void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.add(2131362205, fragment, null);
        transaction.commit();
    }

    /**
     * fragment must already have an arguments Bundle; the title is written into it before the
     * transaction.
     */
    public final void showFragmentWithTitle(Fragment fragment, String str) {
        fragment.getArguments().putString("pageTitle", str);
        showFragment(fragment);
    }

    /**
     * onRequestPermissionsResult ignores the request code and reads the permission names instead.
     */
    public final void requestPermission(String str) {
        int iIndexOf = Arrays.asList(MainActivity.PERMISSIONS).indexOf(str);
        // After a recorded denial, when no rationale is to be shown, the app details settings screen is
        // opened instead of a runtime request. The position in PERMISSIONS is passed on as the
        // request code.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, str)
                && AppPrefs.prefs.contains(str)) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else
            if (str.equals("android.permission.ACCESS_FINE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                        }, iIndexOf);
            } else if (str.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                "android.permission.ACCESS_BACKGROUND_LOCATION"
                        }, iIndexOf);
            } else if (str.equals("android.permission.READ_CONTACTS")) {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                "android.permission.READ_CONTACTS"
                        }, iIndexOf);
            } else if (str.equals("android.permission.POST_NOTIFICATIONS")) {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                "android.permission.POST_NOTIFICATIONS"
                        }, iIndexOf);
            }
    }

    /**
     * Phones get the fixed value 5 unless the fragment's arguments set rotatable. Tablets and
     * rotatable fragments use the fragment's orientation argument, which defaults to 4. The
     * arguments must be non-null.
     */
    public final void applyOrientation(Fragment viewController) {
        int iDefaultOrientation;
        if (ResortApplication.isTablet || viewController.getArguments().getBoolean("rotatable", false)) {
            iDefaultOrientation = viewController.getArguments().getInt("orientation", 4);
        } else {
            iDefaultOrientation = 5;
        }
        setRequestedOrientation(iDefaultOrientation);
    }

    @Override
    public final void onActivityResult(int i10, int i11, Intent intent) {
        // Codes 103 and 104 complete the Google sign-in and Drive steps on DriveSyncManager, and
        // 151 reports an update result. Only other codes reach super, so fragments never see these
        // three.
        if (i10 == 103) {
            DriveSyncManager driveSyncManager = DriveSyncManager.getInstance();
            Task task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            task.addOnSuccessListener(new DriveListCallback(driveSyncManager, 4)).addOnFailureListener(new MultiListener(driveSyncManager, 9));
        } else if (i10 == 104) {
            // -1 is Activity.RESULT_OK. Any other result shows a warning and turns cloud use off,
            // so logs stay local.
            if (i11 == -1) {
                DriveSyncManager.getInstance().initDriveService();
            } else {
                DriveSyncManager.getInstance();
                ResortApplication.showWarnAlert("Unable to Connect with Google Drive", "Logs will be stored locally.");
                ResortApplication.setUseCloud(0);
            }
        } else if (i10 != 151) {
            super.onActivityResult(i10, i11, intent);
        } else if (i11 == 1) {
            ResortApplication.showWarnAlert("Update Failed", "Unable to install update.");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The splash screen library requires installation before super.onCreate.
        SplashScreen.installSplashScreen(this);
        // Passing null instead of bundle restores no saved fragment state, so after recreation the
        // fragment manager starts empty.
        super.onCreate(null);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        // Back stack changes are reported to this activity as its OnBackStackChangedListener.
        supportFragmentManager.addOnBackStackChangedListener(this);

        // One receiver instance listens for the system app-block-state broadcast and for the
        // settings and logging actions added below.
        this.blockStateReceiver = new MultiActionReceiver(this, 5);
        IntentFilter intentFilter = new IntentFilter("android.app.action.APP_BLOCK_STATE_CHANGED");
        this.intentFilter = intentFilter;
        intentFilter.addAction(SettingsFragment.settingsChangedAction);
        this.intentFilter.addAction(LocationTracker.startLoggingAction);
        this.intentFilter.addAction(LocationTracker.stopLoggingAction);
        this.intentFilter.addAction(LocationTracker.restoreGpsAction);
        // API 33 and later use the registerReceiver overload that takes a flags argument, here 4.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.blockStateReceiver, this.intentFilter, 4);
        } else {
            registerReceiver(this.blockStateReceiver, this.intentFilter);
        }
        // The same receiver and filter are also registered on the in-app event bus, so actions
        // broadcast inside the app reach it too.
        ResortApplication.eventBus.registerReceiver(this.blockStateReceiver, this.intentFilter);

        // The insets listener is attached only on API 35 and later.
        if (Build.VERSION.SDK_INT >= 35) {
            View decorView = getWindow().getDecorView();
            MultiListener insetsListener = new MultiListener(3);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
        }

        // In offline mode no account or leaderboard work is scheduled. Otherwise a task holding
        // both manager instances is posted on the main handler two seconds after creation.
        if (!ResortApplication.offlineMode) {
            final LeaderboardManager leaderboardManager = LeaderboardManager.getInstance();
            final AccountManager accountManager = AccountManager.getInstance();
            ResortApplication.mainHandler.postDelayed(new com.pushwoosh.internal.event.b_2(accountManager, leaderboardManager, 13), 2000L);
        }
    }

    @Override
    public final void onDestroy() {
        // Removes the receiver from both places that onCreate registered it.
        unregisterReceiver(blockStateReceiver);
        ResortApplication.eventBus.unregisterReceiver(blockStateReceiver);
        super.onDestroy();
    }

    @Override
    public final void onLocationChanged(Location location) {
        ResortApplication.showSpinner(null);

        // Mode 5 only decides whether to offer tracking, and it ignores a null location silently;
        // the other modes show a warning instead.
        if (this.locationMode == 5) {
            if (location != null) {
                Coordinate coordinate = new Coordinate(location);
                // A positive x and y on the resort grid counts as being at the resort. The prompt
                // is skipped while runTrackCheck is still valid, and the date is refreshed each
                // time the prompt appears.
                PointF point = ResortApplication.dataStore.findGridIndex(coordinate).point;
                if (point.x > 0.0f && point.y > 0.0f
                        && !DataUtils.isStillValid(null,
                        AppPrefs.getDate("runTrackCheck"))) {
                    promptTracking();
                    AppPrefs.putDate("runTrackCheck", new Date());
                    return;
                }
                return;
            }
            return;
        }

        if (location == null) {
            ResortApplication.showWarnAlert("Location Unavailable", "Unable to find your location.");
            return;
        }

        // Every remaining mode needs an emergency contact, the coordinate popup included, even
        // though the popup does not use it.
        final Dictionary emergencyContactList = ContactsManager.getInstance().findEmergencyContact();
        if (emergencyContactList == null) {
            ResortApplication.showWarnAlert("Location not Available", "There was an error retrieving your location.");
            return;
        }

        // The pattern gives an abbreviated month, the day, a 12-hour time with AM/PM and the zone
        // name, using the default locale and time zone.
        String timeStr = new SimpleDateFormat("MMM d, h:mm a z").format(Long.valueOf(location.getTime()));
        int i10 = this.locationMode;
        if (i10 == 1 || i10 == 4) {
            View viewInflate = getLayoutInflater().inflate(2131558680, null);
            TextView textView = (TextView) viewInflate.findViewById(2131362309);
            TextView textView2 = (TextView) viewInflate.findViewById(2131362364);
            TextView textView3 = (TextView) viewInflate.findViewById(2131362596);
            // Six decimals: 46.1234567 is shown as "46.123457".
            textView.setText(String.format("%.6f", Double.valueOf(location.getLatitude())));
            textView2.setText(String.format("%.6f", Double.valueOf(location.getLongitude())));
            textView3.setText(timeStr);
            PopupWindow popupWindow2 = this.locationPopup;
            // Only one coordinate popup exists at a time; the previous one is dismissed first.
            if (popupWindow2 != null) {
                popupWindow2.dismiss();
            }
            PopupWindow popupWindow3 = new PopupWindow(viewInflate, -2, -2);
            this.locationPopup = popupWindow3;
            popupWindow3.setOutsideTouchable(false);
            this.locationPopup.setElevation(30.0f);
            this.locationPopup.setTouchInterceptor(new PopupTouchListener(this, 1));
            // In the background the popup is built but not shown; onResume shows a stored popup
            // that is not showing.
            if (ResortApplication.foreground) {
                this.locationPopup.showAtLocation((View) findViewById(2131362205), 17, 0, -200);
                return;
            }
            return;
        }

        Object[] objArr = new Object[4];
        objArr[0] = location.getLatitude();
        objArr[1] = location.getLongitude();
        objArr[2] = timeStr;
        GregorianCalendar calendar = DataUtils.calendar;
        // Locale.US makes the link use a dot as the decimal separator whatever the device locale.
        objArr[3] = String.format(Locale.US, "https://www.google.com/maps/search/?api=1&query=%6f,%6f", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
        // The link in objArr[3] fills the last %s; latitude and longitude print with six decimals.
        String strFormat = String.format("Last known location:\nLatitude: %.6f Longitude %.6f\nRecorded: %s\n\n%s\n", objArr);

        int i11 = this.locationMode;
        Intent intentChooser = null;
        // Mode 2 addresses the contact's sms value and puts the text in sms_body; mode 3 sends
        // plain-text email to the contact's mailto address. Both open through a chooser titled
        // Emergency Message.
        if (i11 == 2) {
            intentChooser = DataUtils.smsIntent(emergencyContactList.get("sms"));
            intentChooser.putExtra("sms_body", strFormat);
        } else if (i11 == 3) {
            intentChooser = new Intent("android.intent.action.SEND");
            intentChooser.putExtra("android.intent.extra.EMAIL", new String[]{emergencyContactList.getString("mailto")});
            intentChooser.putExtra("android.intent.extra.SUBJECT", "Emergency Message");
            intentChooser.putExtra("android.intent.extra.TEXT", strFormat);
            intentChooser.setType("text/plain");
        }
        startActivity(Intent.createChooser(intentChooser, "Emergency Message"));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent. onResume runs after this, and the new
        // intent's different identity hash lets it pass the lastIntentHash check.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 2131362409) {
            showEmergencyAlert();
            return true;
        }
        if (itemId == 2131362416) {
            showFragment(SettingsFragment.newInstance("preferences_main"));
            return true;
        }
        // One help id shows the data store's help content as text; the other two load a bundled
        // asset page, either the resort help file or GPS.
        if (itemId == 2131362248 || itemId == 2131362249 || itemId == 2131362252) {
            if (itemId == 2131362252) {
                showFragment(WebViewController.newInstanceWithString(ResortApplication.dataStore.getHelpContent(), item.getTitle().toString()));
            } else {
                showFragment(WebViewController.newInstance("file:///android_asset/help/" + (itemId == 2131362248 ? ResortApplication.dataStore.getHelpFileName() : "GPS") + ".html", item.getTitle().toString()));
            }
            return true;
        } else if (itemId == 2131362250) {
            // This item falls through to return false after pushing the sheet, unlike the other
            // handled items.
            SheetDialog sheetDialog9 = SheetDialog.create(false);
            if (sheetDialog9 != null) {
                pushFragment(sheetDialog9, "obvc");
            }
        } else {
            if (itemId == 2131361812) {
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", new String[]{ResortApplication.dataStore.resortData.getString("contactEmail")});
                // The subject carries the resort name, app version, device model and Android
                // release.
                intent.putExtra("android.intent.extra.SUBJECT", "About " + ResortApplication.resortName + " V " + ResortApplication.versionName + " [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "]");
                startActivity(Intent.createChooser(intent, "Message To Peak Studio"));
                return true;
            } else if (itemId == 2131361813) {
                showFragment(WebViewController.newInstance("http://www.peakstudio.example", "Peak Studio"));
                return true;
            } else if (itemId == 2131361816) {
                // The store link is wrapped in HTML and converted with Html.fromHtml, so mail apps
                // can render it as a link.
                Intent intent2 = new Intent("android.intent.action.SEND", Uri.parse("mailto:"));
                String str = "https://play.google.com/store/apps/details?id=" + ResortApplication.resourcePackage;
                String strM = NameBuilder.join5("<p>Check out this Android app:</p><p><a href=\"", str, "\">", str, "</a></p>");
                intent2.putExtra("android.intent.extra.SUBJECT", "About " + ResortApplication.resortName);
                intent2.putExtra("android.intent.extra.TEXT", Html.fromHtml(strM, 0));
                intent2.setType("text/html");
                startActivity(Intent.createChooser(intent2, "About " + ResortApplication.resortName));
                return true;
            } else if (itemId == 2131361817) {
                Intent intent3 = new Intent("android.intent.action.VIEW");
                intent3.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ResortApplication.resourcePackage));
                // The intent is limited to the Play Store package.
                intent3.setPackage("com.android.vending");
                startActivity(intent3);
                return true;
            } else if (itemId == 2131361811) {
                // The title is put straight into the arguments, so AcknowledgementsViewController
                // must create its Bundle when it is constructed.
                Fragment tViewController3 = new AcknowledgementsViewController();
                tViewController3.getArguments().putString("pageTitle", "Acknowledgements");
                showFragment(tViewController3);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // After the first run, RunnableTask 24 is posted half a second after resume.
        if (!ResortApplication.firstRun) {
            ResortApplication.mainHandler.postDelayed(new RunnableTask(this, 24), 500L);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i10, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i10, strArr, iArr);
        // The request code is ignored; each permission is handled by its own result, so one
        // callback can cover fine and coarse location together. A denial is stored under the
        // permission's name, and later code checks only whether that key exists, not its value.
        for (int i11 = 0; i11 < strArr.length; i11++) {
            if (iArr[i11] == PackageManager.PERMISSION_GRANTED) {
                if (strArr[i11].equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    // Geofences are registered as soon as background location is granted.
                    RegionManager.getInstance().addGeofences();
                } else if (strArr[i11].equals("android.permission.ACCESS_FINE_LOCATION")) {
                    LocationTracker locationTracker = LocationTracker.getInstance();
                    // When the tracker is waiting to start (pendingMode is non-zero) and fine
                    // location is granted, TrackerTask 3 is posted one second later on the
                    // tracker's handler. Geofences are registered either way.
                    if (locationTracker.pendingMode != 0 && ContextCompat.checkSelfPermission(ResortApplication.appContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        TrackerTask trackerTask = new TrackerTask(locationTracker, 3);
                        locationTracker.handler.postDelayed(trackerTask, 1000L);
                    }
                    RegionManager.getInstance().addGeofences();
                } else if (strArr[i11].equals("android.permission.POST_NOTIFICATIONS")) {
                }
            } else if (iArr[i11] == PackageManager.PERMISSION_DENIED) {
                // Remember that the permission was denied
                AppPrefs.putBool(strArr[i11], false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean zY;
        // Offline mode skips the configuration and update checks and goes straight to
        // notifications and intents.
        if (ResortApplication.offlineMode) {
            zY = false;
        } else {
            // A stale configuration is fetched again and the update check is skipped on this
            // resume; a fresh one counts only if it has entries.
            if (!DataUtils.isStillValid(null, AppPrefs.getDate("configurationValidDate_1"))) {
                zY = false;
                ResortApplication.fetchResortConfig();
            } else {
                zY = !ResortApplication.configDict.map.isEmpty();
            }
            // updateConfig must be present, or the reads below throw. Once a sheet has been shown,
            // this block is not entered again.
            if (zY && !updateShown) {
                Dictionary dictionary = ResortApplication.configDict;
                Dictionary updateConfig = (Dictionary) dictionary.get("updateConfig");
                int self = updateConfig.getInt("appVersionAndroid");
                Dictionary dictionary2 = new Dictionary();
                dictionary2.put("icon512", "image");
                SheetDialog sheetDialog1 = null;
                // Newer means appVersionAndroid is above versionCode, for example 120 against 118,
                // and applies only when enableUpdate is set or the season has ended. If the OS
                // meets minOSVersionAndroid an update sheet is shown; otherwise, with
                // requireOSUpdateIfNeeded set or the season ended, an OS-update sheet with no
                // button. With no newer version but the season ended, an unavailability sheet is
                // shown.
                if (self > ResortApplication.versionCode && (dictionary.getBoolean("enableUpdate") || ResortApplication.dataStore.isEnded())) {
                    if (updateConfig.getInt("minOSVersionAndroid") <= Build.VERSION.SDK_INT) {
                        String headline = updateConfig.getString("headline");
                        if (headline != null && !headline.isEmpty()) {
                            dictionary2.put(headline, "headline");
                        } else {
                            dictionary2.put(NameBuilder.join3("Update ", ResortApplication.dataStore.getDisplayName(), " to the Latest Version"), "headline");
                        }
                        String message = updateConfig.getString("message");
                        if (message == null || message.isEmpty()) {
                            message = NameBuilder.join3("This version of ", ResortApplication.dataStore.getDisplayName(), " is out of date. The app must be updated before you can continue.\n\nTap ‘Update…’ to install the latest version.");
                        }
                        dictionary2.put(message, "body");
                        String buttonTitle = updateConfig.getString("buttonTitle");
                        // An empty or missing buttonTitle falls back to "Update…".
                        sheetDialog1 = SheetDialog.withPage(dictionary2, (buttonTitle == null || buttonTitle.isEmpty()) ? "Update…" : buttonTitle);
                    } else if (dictionary.getBoolean("requireOSUpdateIfNeeded") || ResortApplication.dataStore.isEnded()) {
                        int self2 = updateConfig.getInt("minOSVersionAndroid");
                        // Maps API levels to Android release names: 30 gives 11, 31 and 32 give
                        // 12, 33 to 36 give 13 to 16. Any other level stays as "API n", so 29
                        // gives "API 29".
                        String strQ = String.format("API %d", Integer.valueOf(self2));
                        if (self2 != 31 && self2 != 32) {
                            if (self2 == 33) {
                                strQ = "13";
                            } else if (self2 == 34) {
                                strQ = "14";
                            } else if (self2 == 35) {
                                strQ = "15";
                            } else if (self2 == 30) {
                                strQ = "11";
                            } else if (self2 == 36) {
                                strQ = "16";
                            }
                        } else {
                            strQ = "12";
                        }
                        dictionary2.put(ResortApplication.dataStore.getDisplayName() + " Needs To Be Updated", "headline");
                        dictionary2.put(NameBuilder.join5("This version of ", ResortApplication.dataStore.getDisplayName(), " is out of date. Before you can install the new version your device must be running Android version ", strQ, " or higher.\n\nPlease update your version of Android then update the app."), "body");
                        sheetDialog1 = SheetDialog.withPage(dictionary2, null);
                    }
                } else if (ResortApplication.dataStore.isEnded()) {
                    String headline = updateConfig.getString("headline");
                    if (headline != null && !headline.isEmpty()) {
                        dictionary2.put(headline, "headline");
                    } else {
                        dictionary2.put(TextUtils2.concat(ResortApplication.dataStore.getDisplayName(), " Is Temporarily Unavailable"), "headline");
                    }
                    String message = updateConfig.getString("message");
                    if (message == null || message.isEmpty()) {
                        message = "An update for the new season will soon be available.\n\nDo not delete the app.\n\nPlease accept our apologies for the inconvenience.";
                    }
                    dictionary2.put(message, "body");
                    sheetDialog1 = SheetDialog.withPage(dictionary2, null);
                }
                // updateShown now makes this and later online resumes return before notifications
                // and intents are handled.
                if (sheetDialog1 != null) {
                    pushFragment(sheetDialog1, "obvc");
                    updateShown = true;
                }
            }
            if (updateShown) {
                return;
            }
        }
        // Active notifications are replayed into the UI and then cancelled one at a time.
        Dispatcher2.getInstance();
        StatusBarNotification[] activeNotifications = Dispatcher2.manager.getActiveNotifications();
        List list = activeNotifications == null ? new ArrayList() : Arrays.asList(activeNotifications);
        int size = list.size();
        for (int i10 = 0; i10 < size; i10++) {
            StatusBarNotification statusBarNotification = (StatusBarNotification) list.get(i10);
            Notification notification = statusBarNotification.getNotification();
            int id = statusBarNotification.getId();

            String channelId = notification.getChannelId();
            // On the .tracking channel, ids 2 and 3 show a status alert with the notification's
            // title and text, and id 4 asks about tracking through the current activity.
            if (channelId.equals(".tracking")) {
                if (id == 3 || id == 2) {
                    LocationTracker.getInstance();
                    String string = notification.extras.getString("android.title");
                    String string2 = notification.extras.getString("android.text");
                    LocationTracker.showStatusAlert(id, string, string2);
                } else if (id == 4) {
                    ResortApplication.currentActivity.promptTracking();
                }
            } else {
                try {
                    // Other notifications resend their content intent only if posted less than
                    // four hours ago. Failures are ignored, so one bad intent does not stop the
                    // loop.
                    if (System.currentTimeMillis() - notification.when < 14400000L) {
                        notification.contentIntent.send();
                    }
                } catch (Exception e10) {
                }
            }
            // Every replayed notification is cancelled, whether or not it was acted on.
            Dispatcher2.getChannelHelper().cancel(null, id);
        }
        Dispatcher2.getInstance();
        Dispatcher2.syncNotificationStatus();
        PopupWindow popupWindow = this.locationPopup;
        // Shows a coordinate popup that was built while the app was in the background.
        if (popupWindow != null && !popupWindow.isShowing()) {
            this.locationPopup.showAtLocation((View) findViewById(2131362205), 17, 0, -200);
        }

        Intent intent = getIntent();
        int iHashCode = intent.hashCode();
        // Intent does not override hashCode, so this compares identities: the same intent seen
        // again on a later resume is skipped.
        if (iHashCode != this.lastIntentHash) {
            this.lastIntentHash = iHashCode;
            // noteType uses the same values as the notification ids above: 2 or 3 shows a status
            // alert, 4 prompts for tracking.
            if (LocationTracker.manageLoggingAction.equals(intent.getAction())) {
                int intExtra = intent.getIntExtra("noteType", 0);
                String stringExtra = intent.getStringExtra("title");
                String stringExtra2 = intent.getStringExtra("message");
                if (intExtra == 3 || intExtra == 2) {
                    LocationTracker.getInstance();
                    LocationTracker.showStatusAlert(intExtra, stringExtra, stringExtra2);
                } else if (intExtra == 4) {
                    promptTracking();
                }
            } else {
                Uri data = intent.getData();
                if (data != null) {
                    String host = data.getHost();
                    // Links whose scheme is the app's package name are routed by host. The
                    // intent's data is cleared first, so the link is not read again.
                    if (ResortApplication.packageName.equals(data.getScheme())) {
                        getIntent().setData(null);
                        if (("mobileticket".equals(host))) {
                            TicketManager ticketManager = TicketManager.getInstance();
                            ticketManager.openTicket(data.getQueryParameter("ticketcode"));
                        } else if ("peakstudio.example".equals(host)) {
                            StravaUploader stravaUploader = StravaUploader.getInstance();
                            String queryParameter = data.getQueryParameter("code");
                            String state = AppPrefs.getString("stravaAuthState");
                            // The code is accepted only when the returned state matches the one
                            // saved in stravaAuthState, which is removed once used. A missing
                            // code, a missing saved state or a mismatch broadcasts an
                            // authorization error instead. The token request uses the
                            // authorization_code grant with the uploader's client credentials and
                            // the URI-encoded code.
                            if (queryParameter != null && state != null && state.equals(data.getQueryParameter("state"))) {
                                AppPrefs.remove("stravaAuthState");
                                String str = "?client_id=" + stravaUploader.clientId;
                                String str2 = "&client_secret=" + stravaUploader.clientSecret;
                                String str3 = "https://www.strava.com/oauth/token" + str + str2 + "&code=" + Uri.encode(queryParameter) + "&grant_type=authorization_code";
                                stravaUploader.sendRequest("", str3);
                            } else {
                                Exception excD = DataUtils.makeError("Strava Connection Error", "Cannot authorize with Strava");
                                ResortApplication.broadcastIntent(StravaUploader.ERROR_ACTION, -1, excD);
                            }
                        } else if ("leaderboard".equals(host)) {
                            LeaderboardManager.getInstance().joinGroupFromUri(data, new LeaderboardResultListener(this, 0));
                        } else if ("shortcut".equals(host)) {
                            String encodedPath = data.getEncodedPath();
                            // Any open tracking prompt is closed before a shortcut runs.
                            dismissFragment("TrackingAlert");
                            if ("/update".equals(encodedPath)) {
                                checkForUpdate(true);
                            } else {
                                if ("/start_tracking".equals(encodedPath)) {
                                    // /start_tracking passes 4 and /stop_tracking passes 20 to
                                    // updateTrackingMode; any other path does nothing.
                                    LocationTracker.getInstance().updateTrackingMode(4);
                                } else if ("/stop_tracking".equals(encodedPath)) {
                                    LocationTracker.getInstance().updateTrackingMode(20);
                                }
                            }
                        }
                    } else if ("peakstudio.example".equals(host)) {
                        // Web links on this host are matched by a substring of the path, so any
                        // path containing mobileticket or leaderboard triggers that action; paths
                        // containing open do nothing.
                        if (data.getPath().contains("mobileticket")) {
                            TicketManager ticketManager2 = TicketManager.getInstance();
                            ticketManager2.openTicket(data.getQueryParameter("ticketcode"));
                        } else if (data.getPath().contains("leaderboard")) {
                            LeaderboardManager.getInstance().joinGroupFromUri(data, new LeaderboardResultListener(this, 1));
                        } else if (data.getPath().contains("open")) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Despite the name, true shows the system bars and the bottom bar, and false hides both.
     * Nothing happens when there is no insets controller.
     */
    public final void setFullscreen(boolean z) {
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), decorView);
        if (insetsController != null) {
            if (z) {
                insetsController.show(WindowInsetsCompat.Type.systemBars());
                bottomBarController.show();
                return;
            }
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            bottomBarController.hide();
        }
    }

    public final void showAlert(AlertDialog alertDialog, String str, boolean cancelable, boolean z) {
        // When isStateSaved() is true the alert is dropped without being shown. With z set,
        // an existing alert under the same tag is dismissed first, so only one alert per tag is
        // visible.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        if (z) {
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(str);
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
        // Wrapping the AlertDialog in AlertFragment puts it under the fragment manager with tag
        // str, which is how dismissFragment and the z flag find it later.
        AlertFragment alertFragment = new AlertFragment(0);
        alertFragment.alert = alertDialog;
        alertFragment.setCancelable(cancelable);
        FragmentManager fragmentManager = this.fragmentManager;
        try {
            alertFragment.show(fragmentManager, str);
        } catch (Exception e10) {
            // A failure to show is only logged; the caller is not told.
            Log.e("Alert Failure", "");
        }
    }

    /**
     * Restarts the auto-hide timer: any pending hide is cancelled and the bars are shown. A hide
     * is scheduled five seconds later only when the fragment in the container is a BarController.
     * handler, hideBarsRunnable and bottomBarController must be non-null.
     */
    public final void hideBarsDelayed() {
        handler.removeCallbacks(hideBarsRunnable);
        bottomBarController.show();
        Fragment currentFragment = fragmentManager.findFragmentById(2131362205);
        if (currentFragment instanceof BarController) {
            ((BarController) currentFragment).showBars(true);
            handler.postDelayed(hideBarsRunnable, 5000L);
        }
    }

    /**
     * Shown under TrackingAlert, replacing any open one, so the shortcut handling in onResume can
     * dismiss it by that tag. The wording depends on summerSeason.
     */
    public final void promptTracking() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 2132017469);
        mBuilder.setIcon(2131231355);
        AlertDialog.Builder titledBuilder = mBuilder.setTitle("You seem to be at " + ResortApplication.dataStore.getDisplayName());
        String message = ResortApplication.dataStore.summerSeason ? "Would you like to track your activity?" : "Would you like to track your runs?";
        titledBuilder.setMessage(message);
        titledBuilder.setIcon(2131755008);
        titledBuilder.setPositiveButton("Start Tracking",
                new AlertActionListener(this, 0));
        titledBuilder.setNegativeButton("Not Now",
                new AlertActionListener(this, 1));
        AlertDialog alertDialog = mBuilder.create();
        this.activeAlert = alertDialog;
        showAlert(alertDialog, "TrackingAlert", false, true);
    }

    /**
     * Unlike pushFragment, this adds a back stack entry, so Back removes the dialog. The commit
     * goes through DialogFragment.show, which schedules the transaction rather than running it at
     * once.
     */
    public final void showDialog(DialogFragment dialogFragment, String name) {
        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        dialogFragment.show(transaction, name);
    }

    /**
     * Does nothing when there is no emergency contact. Tablets get "Please call" text, an OK
     * button and no send option. Phones get the contact's message, a Call button and one neutral
     * button: SMS when sms is set, otherwise email when mailto is set.
     */
    public final void showEmergencyAlert() {
        final Dictionary emergencyContact = ContactsManager.getInstance().findEmergencyContact();
        if (emergencyContact != null) {
            String strFormat = ResortApplication.isTablet ? String.format("Please call %s", emergencyContact.get("number")) : emergencyContact.getString("message");
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 2132017469);
            AlertDialog.Builder titledBuilder = mBuilder.setTitle(emergencyContact.getString("name"));
            titledBuilder.setIcon(2131755008);
            titledBuilder.setMessage(strFormat);
            titledBuilder.setPositiveButton("Show Latitude, Longitude", new EmergencyClickListener(this, 3));
            titledBuilder.setNegativeButton(ResortApplication.isTablet ? "OK" : "Call", new ContactActionListener(this, emergencyContact, 0));
            String sms = emergencyContact.getString("sms");
            if (sms != null && !ResortApplication.isTablet) {
                EmergencyClickListener smsClickListener = new EmergencyClickListener(this, 4);
                mBuilder.setNeutralButton("Send Location by SMS", smsClickListener);
            } else if (emergencyContact.getString("mailto") != null && !ResortApplication.isTablet) {
                EmergencyClickListener emailClickListener = new EmergencyClickListener(this, 5);
                mBuilder.setNeutralButton("Send Location by Email", emailClickListener);
            }
            showAlert(mBuilder.create(), "EmergencyAlert", true, true);
        }
    }

    /**
     * A null authentication shows excT as an error alert. Otherwise excT and its cause must be
     * non-null: excT's message becomes the title and the cause's message the body. The button
     * reads Sign In when a user id exists and Sign Up otherwise.
     */
    public final void handleSignInResult(Object authentication, Exception excT) {
        if (authentication == null) {
            ResortApplication.showErrorAlert(excT);
            return;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 2132017469);
        mBuilder.setIcon(2131755008);
        AlertDialog.Builder titledBuilder = mBuilder.setTitle(excT.getMessage());
        String message = excT.getCause().getMessage();
        titledBuilder.setMessage(message);
        mBuilder.setPositiveButton(AccountManager.getInstance().getUserId() != null ? "Sign In" : "Sign Up", new AlertActionListener(this, 2));
        mBuilder.setNegativeButton("Later", new DialogCancelListener(0));
        showAlert(mBuilder.create(), "Signin Alert", false, true);
    }

    /**
     * Adds the dialog without a back stack entry. commitNowAllowingStateLoss also works after
     * state is saved, whereas showAlert drops its alert in that case.
     */
    public final void pushFragment(DialogFragment dialog, String str) {
        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, str);
        // Runs the transaction right away instead of scheduling it
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Shows view in a focusable popup placed against the container view with vertical offset i10,
     * sets a foreground drawable on a second view while it is open, and attaches a dismiss
     * listener.
     */
    public final void showPopup(View view, int i10) {
        PopupWindow popupWindow = new PopupWindow(view, -2, -2);
        popupWindow.setFocusable(true);
        popupWindow.setElevation(5.0f);
        popupWindow.showAtLocation((View) findViewById(2131362205), 17, 0, i10);
        findViewById(2131362620).setForeground(ResortApplication.instance.getDrawable(2131231314));
        popupWindow.setOnDismissListener(new m.PopupDismissListener(this, 1));
    }

    /**
     * Flips bar visibility based on bottomBarController and keeps a BarController fragment in
     * step. The pending auto-hide from hideBarsDelayed is cancelled, so the state set here lasts
     * until the next call.
     */
    public final void toggleBars() {
        handler.removeCallbacks(hideBarsRunnable);
        boolean barsShowing = bottomBarController.isShowing();
        Fragment fragmentContainer = fragmentManager.findFragmentById(2131362205);
        if (barsShowing) {
            bottomBarController.hide();
            if (fragmentContainer instanceof BarController) {
                ((BarController) fragmentContainer).showBars(false);
            }
        } else {
            bottomBarController.show();
            if (fragmentContainer instanceof BarController) {
                ((BarController) fragmentContainer).showBars(true);
            }
        }
    }

    /**
     * Searches the manager's fragment list from the end and returns the first visible fragment.
     * Without window focus, for example while a dialog holds focus, it returns null. Example: for
     * A visible, B hidden, C visible it returns C; if none is visible, null.
     */
    public final Fragment getVisibleFragment() {
        if (hasWindowFocus()) {
            List list = fragmentManager.getFragments();
            int size = list.size();
            while (true) {
                int i10 = size - 1;
                if (i10 < 0) {
                    break;
                }
                Fragment fragment = (Fragment) list.get(i10);
                if (fragment.isVisible()) {
                    return fragment;
                }
                size = i10;
            }
        }
        return null;
    }
}
