/*
 * Backup agent that, when created, registers the track log files from the cache directory with a
 * file backup helper. Backup and restore run while holding DataUtils.lock, so they don't overlap
 * other code holding that lock.
 */
package com.welriria.core;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;

public class RTBackupAgent extends BackupAgentHelper implements FilenameFilter
{

  @Override
  public final boolean accept(File dir, String file)
  {
    // Only TrackLog_*.plist files directly inside the cache directory pass.
    return dir.equals(ResortApplication.cacheDir) && file.startsWith("TrackLog_") && file.endsWith(".plist");
  }

  @Override
  public final void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
  {
    synchronized (DataUtils.lock)
    {
      super.onBackup(oldState, data, newState);
    }
  }

  @Override
  public final void onCreate()
  {
    try
    {
      // Get all TrackLog files and send them over.

      String[] filenames = ResortApplication.cacheDir.list(this);
      String prefix = pathPrefix();
      for (int i = 0; i < filenames.length; i++)
      {
        // FileBackupHelper names files relative to the files directory, hence the prefix.
        filenames[i] = prefix + filenames[i];
      }
      FileBackupHelper fbh = new FileBackupHelper(this, filenames);
      addHelper("logfiles", fbh);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns the path of the cache directory relative to the files directory, ending in a
   * separator, or an empty string when it is the files directory or lies outside it.
   */
  private String pathPrefix() throws IOException
  {
    String base = getFilesDir().getCanonicalPath();
    String dir = ResortApplication.cacheDir.getCanonicalPath();
    if (dir.startsWith(base + File.separator))
    {
      // Example: a files directory .../files and a cache directory .../files/logs give "logs/".
      return dir.substring(base.length() + 1) + File.separator;
    }
    return "";
  }

  @Override
  public final void onRestore(BackupDataInput data, int version, ParcelFileDescriptor newState) throws IOException
  {
    synchronized (DataUtils.lock)
    {
      super.onRestore(data, version, newState);
    }
  }
}
