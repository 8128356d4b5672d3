/*
 * Saves a downloaded leaderboard image to the given file as PNG, then broadcasts the caller's
 * IndexPath. Mode 0 expects a JSON string whose "profile_image" field holds Base64 image bytes and
 * announces a profile image; any other mode expects a Bitmap, scales it with a 512 limit and
 * announces a campaign image. Failures and HTTP errors are only logged, the same way in every
 * mode.
 */
package app.lifts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import app.work.ApiCallback;
import com.welriria.apis.IndexPath;
import model.Dictionary;

public final class ImageCallback extends ApiCallback
{
public final File file;
public final IndexPath callback;
public final int mode;

public ImageCallback(File file,IndexPath callback,int mode)
    {
    this.mode = mode;
    this.file = file;
    this.callback = callback;
    }

@Override
public void onSuccess(Object tag)
    {
    // A null tag writes nothing and sends no broadcast.
    if(tag!=null)
        {
        Bitmap bmp;
        switch(mode)
            {
            case 0://Profile
                String base64 = ((Dictionary)DataUtils.parseJson((String)tag)).getString("profile_image");
                if(base64!=null)
                    {
                    byte[] decodedString = Base64.decode(base64,Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
                    }
                else bmp = null;
                // try-with-resources closes the stream again after the explicit close, which
                // FileOutputStream allows.
                try(FileOutputStream out = new FileOutputStream(file))
                    {
                    bmp.compress(Bitmap.CompressFormat.PNG,100,out);
                    out.flush();
                    out.close();
                    // Broadcast only after the file is written, so listeners can read it at once.
                    ResortApplication.broadcastIntent(LeaderboardManager.leaderImageLoadedAction,-1,callback);
                    }
                catch(Exception ex)
                    {
                    ex.printStackTrace();
                    }
                break;
            default:
                bmp = DataUtils.scaleBitmap((Bitmap)tag,512);
                try
                    {
                    FileOutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG,100,out);
                    out.flush();
                    out.close();
                    // The caller's IndexPath is passed on unchanged so receivers can match the
                    // image to their item.
                    ResortApplication.broadcastIntent(LeaderboardManager.leaderCampaignImageLoadedAction,-1,callback);
                    }
                catch(Exception ex)
                    {
                    ex.printStackTrace();
                    }
                break;
            }
        }
    }

@Override
public void onFailure(Exception ex)
    {
    switch(mode)
        {
        default:
        case 0:
            ex.printStackTrace();
            break;
        }
    }

@Override
public void onHttpError(int status)
    {
    switch(mode)
        {
        default:
        case 0:
            Log.e("RTLeaderManager",String.format("HTTP error: status %d",status));
            break;
        }
    }
}
