/*
 * Runs RTLocationWorker directly, without WorkManager, and checks how it treats an old region
 * state, then checks which files RTBackupAgent accepts. The worker test depends on order: the
 * region time is stored in preferences, the worker runs, and RegionManager's static state is read
 * back, with background location granted only before the last run. The backup test writes a mix of
 * files in the app's files directory and a subfolder and asks the agent's accept filter about each
 * name.
 */
package com.welriria.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import app.lifts.AppPrefs;
import app.lifts.RegionManager;

import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;

/** The hourly background worker (away from the resort without background location) and the backup of the track logs. */
@RunWith(RobolectricTestRunner.class)
public class RTLocationWorkerTest {
   /**
    * Builds WorkerParameters by hand with a fresh id, empty input and a single tag, and calls
    * doWork on the test thread, so its result can be compared at once.
    */
   private static ListenableWorker.Result work() {
      WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("requestTag"),
            new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, WorkerFactory.getDefaultWorkerFactory(), null, null);
      return new RTLocationWorker(RuntimeEnvironment.getApplication(), parameters).doWork();
   }

   @Test
   public void withoutBackgroundLocationAnOldRegionStateCountsAsAway() throws Exception {
      StartApp.launch();
      // Times are in seconds, so the stored region times below are now minus 3600 (one hour) and
      // now minus 172800 (two days).
      long now = System.currentTimeMillis() / 1000;
      // a geofence was crossed an hour ago: nothing to do
      RegionManager.lastLocationState = 1;
      // commit writes synchronously, so the value is stored before the worker reads it.
      AppPrefs.prefs.edit().putLong("lastRegionTime", now - 3600).commit();
      // One hour old: the worker succeeds and leaves state 1 as it is.
      assertEquals(ListenableWorker.Result.success(), work());
      assertEquals(1, RegionManager.lastLocationState);
      // two days ago: the worker takes the user as away from the resort and tells Pushwoosh
      AppPrefs.prefs.edit().putLong("lastRegionTime", now - 2 * 86400).commit();
      assertEquals(ListenableWorker.Result.success(), work());
      // Two days old: the state becomes 2 and basedistance 1, the same values the region test sees
      // 30 km away.
      assertEquals(2, RegionManager.lastLocationState);
      assertEquals(1, StartApp.pushTag("basedistance"));
      // with background location the geofences know better
      RegionManager.lastLocationState = 1;
      // With background location granted, the worker leaves state 1 even though the stored region
      // time is still two days old.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
      assertEquals(ListenableWorker.Result.success(), work());
      assertEquals(1, RegionManager.lastLocationState);
   }

   @Test
   public void theBackupTakesTheTrackLogsOnly() throws Exception {
      StartApp.launch();
      // (Robolectric runs no FileBackupHelper, so the agent's choice of files is what is checked)
      File dir = RuntimeEnvironment.getApplication().getFilesDir();
      Skier.writeTrack("TrackLog_26_12_01.plist", new double[][]{{0, -36.4075, 148.4150, 2020}});
      // A plist with another name, a TrackLog_ file that is not a plist, and a same-named track
      // log in a subfolder; only the top-level track log may be chosen.
      Files.write(new File(dir, "ContactsRoot.plist").toPath(), "<plist/>".getBytes(StandardCharsets.UTF_8));
      Files.write(new File(dir, "TrackLog_notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
      new File(dir, "glTF").mkdir();
      Files.write(new File(dir, "glTF/TrackLog_26_12_01.plist").toPath(), "x".getBytes(StandardCharsets.UTF_8));
      // The agent is created through Robolectric's controller, so its onCreate has run before
      // accept is called.
      RTBackupAgent agent = BackupAgentController.of(new RTBackupAgent()).create().get();
      List<String> chosen = new ArrayList<>();
      // Both the files directory and glTF are listed, so the filter is asked about the subfolder's
      // copy with glTF as parent, and about the glTF folder itself as a name in dir.
      for (File parent : new File[]{dir, new File(dir, "glTF")}) {
         for (String name : parent.list()) {
            if (agent.accept(parent, name)) {
               chosen.add(name);
            }
         }
      }
      // Exactly one name, so the copy in glTF with the same name was refused.
      assertEquals(Collections.singletonList("TrackLog_26_12_01.plist"), chosen);
   }
}
