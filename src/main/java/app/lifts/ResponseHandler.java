/*
 * Handles image downloads for cams, contacts and events. A cam bitmap is cached in
 * CamsManager.imageCache and the cam gets a "date" stamp. A cam update is broadcast with the plain
 * code only if the cam is still listed. Errors broadcast the code with bit 0x200 set, and
 * "request" is marked changed on every cam outcome. Contact and event bitmaps are scaled with 512,
 * written as PNG, and broadcast with the code and IndexPath once the write succeeds.
 */
package app.lifts;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

import app.work.ApiCallback;
import com.welriria.apis.IndexPath;
import model.CellSize;
import model.Dictionary;

// kind 0 stores a cam image, 1 saves a contact image, any other value saves an event image to the cache dir
public final class ResponseHandler extends ApiCallback {
    public final int kind;
    /**
     * A cam Dictionary, a File, or a cache file name, matching kind 0, 1 or other.
     */
    public final Object target;
    public final int code;
    /**
     * A CamsManager for kind 0, otherwise the IndexPath sent with the broadcast.
     */
    public final Object owner;

    /**
     * Used for contact and event images. For kind 1 the target must be a File, and for other kinds
     * a file name String.
     */
    public ResponseHandler(Object target, int code, IndexPath indexPath, int kind) {
        super();
        this.kind = kind;

        this.target = target;
        this.code = code;
        this.owner = indexPath;
    }

    /**
     * The cam variant always sets kind 0.
     */
    public ResponseHandler(CamsManager manager, int code, Dictionary cam) {
        super();
        this.kind = 0;
        this.owner = manager;
        this.code = code;
        this.target = cam;
    }

    @Override
    public final void onHttpError(int status) {
        switch(this.kind) {
            case 0: {
                // Bit 0x200 keeps failure broadcasts apart from the plain code sent on success.
                // For example, code 5 becomes 517.
                ResortApplication.broadcastIntent(CamsManager.camUpdatedAction, this.code | 0x200, null);
                ((Dictionary)this.target).markChanged("request");
                return;
            }
            case 1: {
                Log.e("ContactsManager", String.format("HTTP error: status %d", status));
                return;
            }
            default: {
                Log.e("EventsManager", String.format("HTTP error: status %d", status));
                return;
            }
        }
    }

    @Override
    public final void onFailure(Exception error) {
        switch(this.kind) {
            case 0: {
                error.printStackTrace();
                ResortApplication.broadcastIntent(CamsManager.camUpdatedAction, this.code | 0x200, null);
                ((Dictionary)this.target).markChanged("request");
                return;
            }
            case 1: {
                error.printStackTrace();
                return;
            }
            default: {
                error.printStackTrace();
                return;
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch(this.kind) {
            case 0: {
                CamsManager manager = (CamsManager)this.owner;
                LruCache cache = manager.imageCache;
                int code = this.code;
                // The key comes from the code, so code 3 is stored as "cam_image3".
                cache.put(String.format("cam_image%d", code), (Bitmap)result);
                Dictionary cam = (Dictionary)this.target;
                cam.putValue("date", new CellSize(System.currentTimeMillis()));
                if(manager.cams.items.indexOf(cam) >= 0) {
                    ResortApplication.broadcastIntent(CamsManager.camUpdatedAction, code, null);
                }

                // Marked after the broadcast, on success as well as on both error paths.
                cam.markChanged("request");
                return;
            }
            case 1: {
                if(result != null) {
                    Bitmap bitmap = DataUtils.scaleBitmap((Bitmap)result, 512);
                    try(FileOutputStream stream = new FileOutputStream((File)this.target)) {
                        // PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                        stream.close();
                        // The broadcast happens only when the write did not throw.
                        ResortApplication.broadcastIntent(ContactsManager.contactImageLoaded, this.code, (IndexPath)this.owner);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
            default: {
                if(result != null) {
                    Bitmap bitmap = DataUtils.scaleBitmap((Bitmap)result, 512);
                    String fileName = (String)this.target;
                    // The file is written to the app cache directory under the target name.
                    File file = new File(ResortApplication.appContext.getCacheDir(), fileName);
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        // Returns on a write failure, so no broadcast is sent. The finally block
                        // still runs first.
                        return;
                    }
                    finally {
                        try {
                            // If the stream could not be opened it is null here, and the empty
                            // catch absorbs the resulting exception.
                            stream.close();
                        }
                        catch(Exception e) {
                        }
                    }

                    ResortApplication.broadcastIntent(EventLoader.eventImageLoaded, this.code, (IndexPath)this.owner);
                }

                return;
            }
        }
    }
}
