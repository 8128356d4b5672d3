/*
 * Shows one cached track log as a grouped table: section 0 lists actions and section 1 has one row
 * per run. onCreate loads the log named by the "logName" argument and fills rowTypes with the
 * actions this season and configuration allow; tappedAt maps a tapped row's type to Google Earth
 * viewing, KML or GPX sharing, leaderboard submission or a Strava upload. viewTypeAt returns the
 * section, so holderForType gives RowViewHolder2 to the action rows and RowViewHolder to the run
 * rows. numberOfRowsInSection reads both rowCount and log, so onCreate has to run before the table
 * asks for rows.
 */
package com.welriria.apis;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.IsoDates;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.lifts.StravaUploader;
import app.lifts.TrackLogManager;
import geo.PointBuffer;
import androidx.appcompat.app.AlertDialog;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TrackDetailController extends TableFragment
{
  /**
   * Count of rowTypes entries in use, which is also section 0's row count.
   */
  public int rowCount;
  /**
   * Action type for each section 0 row. onCreate fills at most five of the ten slots.
   */
  public final int[] rowTypes = new int[10];

  /**
   * Registered through lReceiver; its filter gains the Strava error action only when the Strava
   * row is present.
   */
  public final TrackLogReceiver receiver = new TrackLogReceiver(2);

  public Dictionary log;
  public DateFormat timeFormat;

  @Override
  public final BaseCellHolder holderForType(int rowType)
  {
    if (rowType == 0)
      return new RowViewHolder2(this, 0);
    else
      return new RowViewHolder(this);
  }

  @Override
  public final int numberOfRowsInSection(int section)
  {
    if (section == 0)
      return rowCount;
    else
      return ((JsonArray)log.get("logRuns")).items.size();
  }

  @Override
  public final int numberOfSections()
  {
    return 2;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    isGrouped = true;

    // The log comes from the manager's cache by name; numberOfRowsInSection and tappedAt rely on
    // it being set.
    log = TrackLogManager.INSTANCE.getCachedLog(args.getString("logName"));

    timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    // The filter starts empty and gets an action only in the Strava branch below.
    lFilter = new IntentFilter();
    lReceiver = receiver;

    // Rows 0 to 2 always exist. Winter adds row 3, and winter with Strava enabled adds row 4: that
    // gives [0,1,2,3,4] with rowCount 5, while summer gives [0,1,2] with rowCount 3.
    rowTypes[rowCount++] = 0;
    rowTypes[rowCount++] = 1;
    rowTypes[rowCount++] = 2;
    if (! ResortApplication.dataStore.summerSeason)
    {
      rowTypes[rowCount++] = 3;

      if (ResortApplication.stravaEnabled)
      {
        rowTypes[rowCount++] = 4;
        lFilter.addAction(StravaUploader.ERROR_ACTION);
      }
    }

    setHasOptionsMenu(true);
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Clears the menu only when tracking is allowed; otherwise it is left as it is.
    if (pa.isTrackingAllowed())
      menu.clear();
  }

  @Override
  public final void onPause()
  {
    // An empty result under this class's key is posted to the parent manager before pausing, so a
    // listener there can react when this screen is left.
    getParentFragmentManager().setFragmentResult("TrackDetailController", new Bundle());
    super.onPause();
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    ResortApplication.logScreenView("Activity", "Tracks: Detail View");
  }

  @Override
  public final void tappedAccessoryAt(IndexPath path)
  {
    // The tapped path is not used; the stored Strava type for the current season is handed to the
    // choice dialog.
    Dictionary lastData = (Dictionary)AppPrefs.parseStoredXml(ResortApplication.dataStore.summerSeason? "stravaSummerType" : "stravaWinterType");

    TrackChoiceDialog dialog = new TrackChoiceDialog(lastData, null);
    pa.showDialog(dialog, "dialog");
  }

  @Override
  public final void tappedAt(IndexPath path)
  {
    if (path.section == 0)
      switch (rowTypes[path.row])
      {
      case 0:
        try
        {
          PackageManager packageManager = pa.getPackageManager();
          // Throws when Google Earth is not installed, which skips the export. The catch below
          // also takes any failure in export or file writing, and every failure shows the same
          // alert.
          packageManager.getApplicationInfo("com.google.earth", 0);

          String kml = TrackLogManager.exportKml(log);

          Uri uri = DataUtils.writeShareFile("ge_file.kml", kml);
          // A null URI ends the action without a message.
          if (uri != null)
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.google-earth.kml+xml");
            intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "my_tracks");
            startActivity(intent);
            ResortApplication.logScreenView("Activity", "Tracks: Google Earth");
          }

        }
        catch (Exception exc)
        {
          ResortApplication.showWarnAlert("Unable to Display Tracks",
              "To use this feature you must have Google Earth installed.");
        }
        break;

      case 1:
      case 2:
        {
          // Rows 1 and 2 share this block. The branch below tests path.row, which matches the row
          // type because rowTypes[1] is always 1 and rowTypes[2] is always 2.
          String fileData = null;

          String suffix;
          String mime;
          // The share file name is built from the log's month abbreviation, day, year and the
          // literal word Tracks.
          String dateStamp = new SimpleDateFormat("MMM-d-yyy-'Tracks'").format(((DateFormats)log.get("logDate")).date);

          if (path.row == 1)
          {
            suffix = ".kml";
            mime = "application/vnd.google-earth.kml+xml";
            fileData = TrackLogManager.exportKml(log);
          }
          else
          {
            JsonArray runs = (JsonArray)log.get("logRuns");
            suffix = ".gpx";
            mime = "application/gpx+xml";
            StringBuilder gpx = null;
            PointBuffer pointBuffer = new PointBuffer();

            ArrayList allPoints = null;
            // fileData stays null when the log has no entries.
            if (log.entries.size() > 0)
            {
              allPoints = ((JsonArray)log.get("logPoints")).items;
              gpx = new StringBuilder(DataUtils.readAsset("gpx_prefix.txt"));
              String point = DataUtils.readAsset("gpx_trackpoint.txt");
              int idx = 0;
              Dictionary dict;

              // Each enabled run becomes one GPX track built from its range of logged points.
              for (Object object : runs.items)
              {
                dict = (Dictionary)object;
                if (dict.getBoolean("trackEnabled"))
                {
                  // Both indices are inclusive, so a run from point 10 to 12 writes three points.
                  // The builder is sized at about 100 characters per point.
                  int pointIndex = (int)((CellSize)dict.get("trackStartPoint")).value;
                  int endIndex = (int)((CellSize)dict.get("trackEndPoint")).value;
                  StringBuilder section = new StringBuilder((endIndex - pointIndex)*100);
                  Dictionary liftDict = (Dictionary)dict.get("tracklift");
                  // The lift name is escaped for XML; runs without a lift are named "Unknown
                  // Lift".
                  String liftName = liftDict != null? StravaUploader.escapeXml(liftDict.getString("name")) : "Unknown Lift";
                  // idx counts enabled runs only, so the track numbers run 0, 1, 2 with no gaps
                  // even when runs are skipped.
                  section.append(String.format("<trk><name>%s</name><number>%d</number><trkseg>\n", liftName, idx++));
                  while (pointIndex <= endIndex)
                  {
                    pointBuffer.load((ImageData)allPoints.get(pointIndex++));
                    // The trackpoint template receives latitude, longitude, elevation and ISO
                    // time, in that order (recorded points hold no speed).
                    section.append(String.format(point, pointBuffer.coordinate.y, pointBuffer.coordinate.x,
                        pointBuffer.altitude, IsoDates.formatIsoDate(DateFormats.toDate(pointBuffer.time))));
                  }
                  gpx.append(section);
                  gpx.append("</trkseg></trk>\n");
                }
              }
              gpx.append("</gpx>");
              fileData = gpx.toString();
            }
          }

          // KML and GPX share the same send path: a chooser with the file attached as a stream and
          // read permission granted. A null URI shows a toast instead.
          Uri uri = DataUtils.writeShareFile(dateStamp + suffix, fileData);
          if (uri != null)
          {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, ResortApplication.resortName + " Log");
            intent.putExtra(Intent.EXTRA_TEXT, "The attached file contains tracks from " +
                ResortApplication.dataStore.getResortName() + ".");
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Tracks from " + ResortApplication.resortName));
            ResortApplication.logScreenView("Activity", "Tracks: Email");
          }
          else
            ResortApplication.showToast(0, "Unable to Create Attachment");
        }
        break;

      case 3:
        // A signed-in user submits at once; otherwise an alert explains why. Offline it only
        // offers OK, and online it offers Sign In or Later.
        if (LeaderboardManager.getInstance().isSignedIn())
          LeaderboardManager.getInstance().submitLeaderLog(log, true, new ResultCallback(this, 0));
        else
        {
          AlertDialog.Builder bldr = new AlertDialog.Builder(pa, 2132017469).setTitle("Leaderboard Error");
          bldr.setMessage("You must be signed in to post data to the Leaderboard. Please sign in then try again.");
          if (ResortApplication.offlineMode)
            bldr.setPositiveButton("OK", new LeaderboardDialogClickListener(10));
          else
          {
            bldr.setPositiveButton("Sign In", new ProfileDialogClickListener(this, 0));
            bldr.setNegativeButton("Later", new LeaderboardDialogClickListener(11));
          }
          pa.showAlert(bldr.create(), "LeaderAlert", false, false);
        }
        break;

      case 4:
        // Once the consent flag is set the upload goes straight through; until then an alert with
        // season-dependent text is shown, and its OK is handled by ProfileDialogClickListener kind
        // 1.
        if (AppPrefs.getBool("stravaConsentShown"))
          StravaUploader.getInstance().postActivity(log);
        else
        {
          AlertDialog.Builder bldr = new AlertDialog.Builder(pa, 2132017469).setTitle("Strava");
          int message = ResortApplication.dataStore.summerSeason? 2131952031 : 2131952030;
          bldr.setMessage(bldr.getContext().getText(message));
          bldr.setPositiveButton("OK", new ProfileDialogClickListener(this, 1));
          bldr.setNegativeButton("Cancel", new LeaderboardDialogClickListener(12));
          pa.showAlert(bldr.create(), "StravaAlert", false, false);
        }
        break;

    }
  }

  @Override
  public final String titleForHeaderInSection(int section)
  {
    // Only the runs section has a header. When logging downhill it reads "Distance"; otherwise it
    // shows vertical drop and surface distance, with logDistance divided by 1000 first, so 2500 is
    // formatted as 2.5.
    if (section == 1)
      if (ResortApplication.dataStore.loggingDownhill)
        return "Distance";
      else
        return "Vertical: " + DataUtils.formatElevation(log.getFloat("logDrop"), true) +
              "; Surface: " + DataUtils.formatDistance(log.getFloat("logDistance")/1000.0f, true);

    return null;
  }

  @Override
  public final int viewTypeAt(IndexPath path)
  {
    return path.section;
  }

}
