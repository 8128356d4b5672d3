package standins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stand-ins for Firebase Auth, Google Sign-In, Play services location and Pushwoosh. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class StandInsTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firebaseAccountsCheckPasswords() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        List<FirebaseUser> seen = new ArrayList<>();
        auth.addAuthStateListener(a -> seen.add(a.getCurrentUser()));
        Task<?> created = auth.createUserWithEmailAndPassword("lena@example.com", "secret1");
        assertTrue(created.isSuccessful());
        FirebaseUser user = auth.getCurrentUser();
        assertNotNull(user.getUid());
        assertTrue(user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Lena").build()).isSuccessful());
        assertEquals("Lena", user.getDisplayName());
        assertFalse(auth.createUserWithEmailAndPassword("LENA@example.com", "another1").isSuccessful());
        auth.signOut();
        assertNull(auth.getCurrentUser());
        Task<?> wrong = auth.signInWithEmailAndPassword("lena@example.com", "nope");
        assertFalse(wrong.isSuccessful());
        assertTrue(wrong.getException() instanceof FirebaseAuthException);
        assertTrue(auth.signInWithEmailAndPassword("lena@example.com", "secret1").isSuccessful());
        assertEquals(user.getUid(), auth.getCurrentUser().getUid());
        assertTrue(auth.getCurrentUser().updatePassword("secret2").isSuccessful());
        auth.signOut();
        assertTrue(auth.signInWithEmailAndPassword("lena@example.com", "secret2").isSuccessful());
        idle();
        // Once when added, then sign-up, sign-out, sign-in, sign-out, sign-in; each call reads the
        // user signed in when it runs.
        assertEquals(6, seen.size());
        assertEquals(user.getUid(), seen.get(5).getUid());
    }

    @Test
    public void sensitiveChangesNeedARecentSignIn() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("omar@example.com", "secret1");
        FirebaseUser user = auth.getCurrentUser();
        java.lang.reflect.Field time = FirebaseUser.class.getDeclaredField("signInTime");
        time.setAccessible(true);
        time.setLong(user, System.currentTimeMillis() - 10 * 60 * 1000L);
        Task<Void> delete = user.delete();
        assertEquals(FirebaseAuthRecentLoginRequiredException.class, delete.getException().getClass());
        assertFalse(user.reauthenticate(EmailAuthProvider.getCredential("omar@example.com", "bad")).isSuccessful());
        assertTrue(user.reauthenticate(EmailAuthProvider.getCredential("omar@example.com", "secret1")).isSuccessful());
        assertTrue(user.verifyBeforeUpdateEmail("omar@new.example").isSuccessful());
        assertEquals("omar@new.example", user.getEmail());
        assertTrue(user.delete().isSuccessful());
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("omar@new.example", "secret1").isSuccessful());
    }

    @Test
    public void googleSignInAnswersWithTheDeviceAccount() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        GoogleSignInClient client = GoogleSignIn.getClient(app, options);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        Task<GoogleSignInAccount> cancelled = GoogleSignIn.getSignedInAccountFromIntent(null);
        assertTrue(cancelled.getException() instanceof ApiException);
        Task<GoogleSignInAccount> signedIn = GoogleSignIn.getSignedInAccountFromIntent(client.getSignInIntent());
        assertEquals("skier@example.com", signedIn.getResult().getEmail());
        assertEquals("skier@example.com", GoogleSignIn.getLastSignedInAccount(app).getEmail());
        client.signOut();
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fusedUpdatesComeFromTheFrameworkProvider() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(app);
        List<Location> got = new ArrayList<>();
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                got.add(result.getLastLocation());
            }
        };
        assertTrue(client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 60000).build(),
                callback, Looper.getMainLooper()).isSuccessful());
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -36.41, 148.41));
        idle();
        assertEquals(1, got.size());
        client.removeLocationUpdates(callback);
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -36.42, 148.41));
        idle();
        assertEquals(1, got.size());
    }

    @Test
    public void geofencesReportEnteringAndLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<GeofencingEvent> events = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(GeofencingEvent.fromIntent(intent));
            }
        }, new IntentFilter("test.GEOFENCE"));
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent("test.GEOFENCE"), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Geofence base = new Geofence.Builder().setRequestId("baseRegion").setCircularRegion(-36.4058, 148.4117, 200f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT)
                .addGeofences(java.util.Collections.singletonList(base)).build();
        assertTrue(LocationServices.getGeofencingClient(app).addGeofences(request, pi).isSuccessful());
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, -36.4200, 148.4117));   // 1.6 km away
        idle();
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, -36.4060, 148.4118));   // at the base
        idle();
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, -36.4061, 148.4119));   // still there
        idle();
        assertEquals(2, events.size());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, events.get(0).getGeofenceTransition());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, events.get(1).getGeofenceTransition());
        assertEquals("baseRegion", events.get(1).getTriggeringGeofences().get(0).getRequestId());
        assertFalse(events.get(1).hasError());
    }

    @Test
    public void pushwooshKeepsTagsAndRegistration() {
        Pushwoosh pushwoosh = Pushwoosh.getInstance();
        AtomicReference<Result<String>> registered = new AtomicReference<>();
        pushwoosh.registerForPushNotificationsWithoutPermission(registered::set);
        pushwoosh.setTags(new TagsBundle.Builder().putInt("snow", 1).putInt("basedistance", 0).build(), null);
        pushwoosh.setTags(new TagsBundle.Builder().putInt("snow", 0).build(), null);
        AtomicReference<Result<TagsBundle>> tags = new AtomicReference<>();
        pushwoosh.getTags(tags::set);
        idle();
        assertTrue(registered.get().isSuccess());
        assertNotNull(pushwoosh.getHwid());
        assertEquals(0, tags.get().getData().getInt("snow", -1));
        assertEquals(0, tags.get().getData().getInt("basedistance", -1));
        assertEquals(7, tags.get().getData().getInt("events", 7));
    }
}
