/*
 * Stores tracking logs in Google Drive's app-data folder, acting as the cloud-sync backend. A
 * lazily created singleton builds the sign-in client and listens for network-on broadcasts.
 * showSaveDialog chooses between asking whether to use Drive, asking the user to sign in, or
 * calling initDriveService directly, which builds the Drive client and lists the remote files.
 * Every Drive call runs through Tasks.call on one single-thread executor, so listing, create,
 * upload and delete requests run one at a time in submission order. Their results go to callback
 * objects that receive this manager.
 */
package app.lifts;

import android.accounts.Account;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.drive.DriveTaskCallable;
import app.home.MainActivity;
import app.receivers.MultiActionReceiver;
import app.sync.CloudSync;
import app.tasks.TaskListener;
import app.touch.Dispatcher2;
import com.welriria.apis.LeaderboardDialogClickListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import model.JsonArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriveSyncManager extends CloudSync {
    public GoogleSignInClient signInClient;
    /**
     * Shared instance: getInstance creates it on the first call and returns the same object
     * afterwards.
     */
    public static DriveSyncManager instance = null;
    /**
     * Read as a map from a remote log name to its Drive file id. A name missing from the map makes
     * readLogs create a new remote file instead of uploading to a known id.
     */
    public final java.util.HashMap fileIds = new java.util.HashMap();
    public Date lastSyncDate = new Date(0);
    /**
     * A single worker thread, so queued Drive requests never overlap and finish in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public GoogleSignInAccount account;
    public Drive driveClient;
    public boolean signingIn;
    /** Names of the logs on Drive, from the last listing. */
    public final ArrayList remoteFileNames = new ArrayList();
    public static boolean mirrorStarted = false;

    public static DriveSyncManager getInstance() {
        if (DriveSyncManager.instance == null) {
            DriveSyncManager.instance = new DriveSyncManager();
        }
        return DriveSyncManager.instance;
    }

    @Override
    public final void signOut() {
        // The completion listener is registered together with the current activity, which ties the
        // listener to that activity's lifecycle.
        this.signInClient.signOut().addOnCompleteListener(ResortApplication.currentActivity, new Dispatcher2(this, 15));
    }

    @Override
    public final void deleteRemoteFile(String fileName) {
        // The Drive id is looked up by name, so a name that was never listed passes null to the
        // delete task.
        com.google.firebase.messaging.DriveDeleteTask callable = new com.google.firebase.messaging.DriveDeleteTask(this, (String) this.fileIds.get(fileName), 3);
        Tasks.call(this.executor, callable).addOnSuccessListener(new DriveListCallback(this, 1)).addOnFailureListener(new TaskListener(11));
    }

    @Override
    public final void readLogs(JsonArray data, String remoteName) {
        String fileId = (String) this.fileIds.get(remoteName);
        ExecutorService executor = this.executor;
        // A missing id means the log is not yet known on Drive, so a create task runs. Otherwise
        // the upload task is given the known id.
        if (fileId == null) {
            Tasks.call(executor, new DriveTaskCallable(this, data, remoteName, 3)).addOnSuccessListener(new DriveListCallback(this, 3)).addOnFailureListener(new TaskListener(13));
        } else {
            Tasks.call(executor, new DriveUploadTask(this, data, remoteName, fileId)).addOnSuccessListener(new TaskListener(14)).addOnFailureListener(new TaskListener(15));
        }
    }

    public final void fetchFiles() {
        // Lists the remote files on the worker thread and hands the result to the list callback.
        Tasks.call(this.executor, new DriveFileListCallable(this, 1)).addOnSuccessListener(new DriveListCallback(this, 0)).addOnFailureListener(new TaskListener(10));
    }

    public final void showSaveDialog() {
        String msg;
        String title;
        // Until the cloudFirstRun preference is set, the user is asked whether to use Drive at
        // all, with wording that depends on whether any local log files exist. Once it is set, a
        // remembered Google account skips straight to building the client.
        if (!AppPrefs.getBool("cloudFirstRun")) {
            if (TrackLogManager.listLogFiles().isEmpty()) {
                title = "Storing Tracking Logs";
                msg = "Should Tracking Logs be saved on Google Drive and made available on all your Android devices?";
            } else {
                title = "Google Drive Storage is Available";
                msg = "Should Tracking Logs be copied to Google Drive and made available on all your Android devices?";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, 2132017469).setTitle(title);
            builder.setIcon(2131755008);
            builder.setPositiveButton("Use Google Drive", new SignInClickListener(this, 2));
            builder.setNegativeButton("Use This Device", new LeaderboardDialogClickListener(24));
            builder.setMessage(msg);
            ResortApplication.currentActivity.showAlert(builder.create(), "DriveAlert", false, true);
        } else {
            GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(ResortApplication.appContext);
            this.account = signedIn;
            // With no last signed-in account the user must sign in first, and both dialog buttons
            // pass control to SignInClickListener.
            if (signedIn != null) {
                this.initDriveService();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, 2132017469).setTitle("Saving Logs on Google Drive");
                builder.setIcon(2131755008);
                builder.setMessage("To save your tracking data on Google Drive you must sign-in with your Google Account. The app uses account information only to access tracking data.");
                builder.setNegativeButton("Cancel", new SignInClickListener(this, 1));
                builder.setPositiveButton("Sign In", new SignInClickListener(this, 0));
                ResortApplication.currentActivity.showAlert(builder.create(), "DriveSaveAlert", false, false);
            }
        }
    }

    /**
     * Requires account to be set, as showSaveDialog does just before calling it. Builds an OAuth
     * credential for the app-data scope, creates the Drive client and starts the first remote
     * listing.
     */
    public final void initDriveService() {
        ResortApplication.showSpinner("Updating Tracking Logs…");
        MainActivity activity = ResortApplication.currentActivity;

        Collection collection = Collections.singleton("https://www.googleapis.com/auth/drive.appdata");
        boolean hasScopes;
        // The singleton collection always has exactly one element, so the precondition below
        // passes.
        hasScopes = collection != null && collection.iterator().hasNext();
        Preconditions.checkArgument(hasScopes);
        char separator = ' ';
        Joiner joiner = Joiner.on(separator);
        // With a single scope the joiner adds no separators, so the string is the prefix followed
        // directly by the one scope URL.
        String scope = "oauth2: " + joiner.join(collection);
        GoogleAccountCredential credential = new GoogleAccountCredential(activity, scope);
        String accountName = this.account.getEmail();
        Account account = null;
        String noAccountName = null;
        // If the sign-in account has no email, the selected account stays null.
        if (accountName != null) {
            account = new Account(accountName, "com.google");
        }
        credential.setSelectedAccount(account);
        NetHttpTransport transport = new NetHttpTransport();
        GsonFactory backOff = GsonFactory.getDefaultInstance();
        Drive.Builder driveBuilder = new Drive.Builder(transport, backOff, credential).setApplicationName("Google Drive");
        // With the local server set, Drive is reached through it like every other host.
        String serverUrl = System.getProperty("server.url");
        if (serverUrl != null) {
            driveBuilder.setRootUrl(serverUrl + "/www.googleapis.com/");
        }
        this.driveClient = driveBuilder.build();
        // Starts an initial listing on the worker. Unlike fetchFiles, the success and failure
        // callbacks here both receive this manager.
        Tasks.call(this.executor, new DriveFileListCallable(this, 0)).addOnSuccessListener(new DriveListCallback(this, 2)).addOnFailureListener(new TaskListener(this, 12));
    }

    public DriveSyncManager() {
        super();
        // Sign-in setup failures are logged and swallowed, so the receiver below is still
        // registered and signInClient stays null.
        try {
            // Add drive.appdata scope
            Scope driveAppDataScope = new Scope("https://www.googleapis.com/auth/drive.appdata");
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(driveAppDataScope).build();

            MainActivity activity = ResortApplication.currentActivity;
            this.signInClient = GoogleSignIn.getClient(activity, options);
        }
        catch (Exception exc) {
            Log.e("RTDriveMirrorManager", "exception", exc);
        }

        IntentFilter networkOnFilter = new IntentFilter(".networkOn");
        MultiActionReceiver receiver = new MultiActionReceiver(this, 11);
        // Registering on the app event bus routes network-on broadcasts to this manager through
        // the receiver.
        ResortApplication.eventBus.registerReceiver(receiver, networkOnFilter);
    }
}
