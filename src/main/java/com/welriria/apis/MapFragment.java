/*
 * Draws a recorded track log and the resort's lifts onto the season's map image, and shows the 3D
 * glTF map in a SceneView. onCreate projects each enabled run of the log named in the arguments,
 * and each lift's base-to-top line, with the first glTF map's grid transform. It then saves the
 * result as TerrainBase.jpg in the shared cacheDir. onCreateView loads the glTF from cacheDir
 * asynchronously and wires touch and layout listeners, while the other lifecycle methods forward
 * pause, resume and destroy to the SceneView. The fragment lifecycle runs onCreate before
 * onCreateView, so the image is written before the model load begins.
 */
package com.welriria.apis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.utilities.LoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.home.MainActivity;
import app.lifts.AppPrefs;
import app.lifts.GeoPoint;
import app.lifts.GridTransform;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import app.lifts.ResortMap;
import app.lifts.TrackLogManager;
import app.ui.BarController;
import geo.Coordinate;
import geo.PointBuffer;
import model.CellSize;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;

public class MapFragment
extends Fragment
implements BarController {
    public SceneView sceneView;
    public MainActivity activity;
    public Bundle arguments;
    public Dictionary mapConfig;
    public Uri mapUri;
    public static boolean summerMode;
    /**
     * Shared folder holding both the glTF map and the TerrainBase.jpg written below; it must be
     * set before onCreate builds either path.
     */
    public static File cacheDir;
    /** Set once TrackViewController has copied the bundled glTF folder into cacheDir. */
    public static boolean gltfCopied;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments must carry "logName", which names the cached track log whose runs are
        // drawn.
        this.arguments = this.getArguments();
        this.activity = (MainActivity)this.getActivity();
        // Only the first map in the resort's "glTFMaps" list is used, both for the grid transform
        // and for the base image name.
        this.mapConfig = (Dictionary)((JsonArray)ResortApplication.dataStore.resortData.get("glTFMaps")).get(0);
        // The model is read from a local file in cacheDir.
        this.mapUri = Uri.fromFile(new File(cacheDir, "3D-Map.gltf"));
        Dictionary trackLog = TrackLogManager.INSTANCE.getCachedLog(this.arguments.getString("logName"));
        JsonArray logRuns = (JsonArray)trackLog.get("logRuns");
        // logPoints is indexed directly by each run's start and end point values, so those values
        // must lie within this list.
        ArrayList logPoints = ((JsonArray)trackLog.get("logPoints")).items;
        Path path = new Path();
        GridTransform gridTransform = ResortMap.buildGridTransform(this.mapConfig);
        PointBuffer pointBuffer = new PointBuffer();
        ArrayList runs = logRuns.items;
        int runCount = runs.size();
        // All enabled runs go into one Path, and each run opens a new sub-path at its first
        // visible point.
        for (int i = 0; i < runCount; ++i) {
            Dictionary run = (Dictionary)runs.get(i);
            if (!run.getBoolean("trackEnabled")) continue;
            int start = (int)((CellSize)run.get("trackStartPoint")).value;
            int end = (int)((CellSize)run.get("trackEndPoint")).value;
            int drawn = 0;
            // Both ends are inclusive, so a run from point 10 to point 12 visits three points.
            for (int index = start; index <= end; ++index) {
                pointBuffer.load((ImageData)logPoints.get(index));
                PointF pointF = ResortMap.projectPoint(pointBuffer.coordinate, gridTransform);
                // A point whose projected x or y is not above zero is skipped, and the next
                // visible point is joined straight to the last one drawn.
                if (!(pointF.x > 0.0f) || !(pointF.y > 0.0f)) continue;
                // The first visible point of a run is marked with a circle
                if (drawn++ == 0) {
                    path.addCircle(pointF.x, pointF.y, 6.6666665f, Path.Direction.CW);
                    // Later points of the run continue with lineTo from this position.
                    path.moveTo(pointF.x, pointF.y);
                } else {
                    path.lineTo(pointF.x, pointF.y);
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable decoding is needed because the Canvas below draws straight onto this bitmap.
        options.inMutable = true;
        // The summer image is used only in the summer season and only when a drawable named
        // baseName plus "summer" exists. Otherwise the id stays 0 and the winter image is used.
        // For example, in summer with no summer drawable, the winter image is loaded.
        int n6 = ResortApplication.dataStore.summerSeason ? ResortApplication.drawableId(this.mapConfig.getString("baseName") + "summer") : 0;
        int n7 = n6;
        if (n6 == 0) {
            n7 = ResortApplication.drawableId(this.mapConfig.getString("baseName") + "winter");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(ResortApplication.appContext.getResources(), n7, options);
        Canvas canvas = new Canvas(bitmap);
        // Flips all later drawing vertically about the bitmap's centre, so both the track layer
        // and the lift lines are mirrored top to bottom.
        canvas.scale(1.0f, -1.0f, (float)canvas.getWidth() / 2.0f, (float)canvas.getHeight() / 2.0f);
        // TrackLogManager renders the track from this log and the run path, and the result is laid
        // over the base image at the top-left corner.
        canvas.drawBitmap(TrackLogManager.INSTANCE.renderTrack(trackLog, -1, path), 0.0f, 0.0f, null);
        // The same Path is cleared and reused for the lift lines, so the runs are not stroked a
        // second time below.
        path.reset();
        ArrayList lifts = LiftStatus.getInstance().liftsData.items;
        int liftCount = lifts.size();
        for (int i = 0; i < liftCount; ++i) {
            Dictionary lift = (Dictionary)lifts.get(i);
            // Lifts without a topPoint have no line to draw.
            if (!lift.entries.containsKey("topPoint")) continue;
            GeoPoint basePoint = (GeoPoint)lift.get("basePoint");
            GeoPoint topPoint = (GeoPoint)lift.get("topPoint");
            Coordinate coordinate = new Coordinate();
            // Latitude goes into y and longitude into x, and the same Coordinate is reused for the
            // top point.
            coordinate.y = basePoint.latitude;
            coordinate.x = basePoint.longitude;
            PointF pointF = ResortMap.projectPoint(coordinate, gridTransform);
            // Each lift adds one straight segment from base to top; unlike track points, these are
            // not filtered by position.
            path.moveTo(pointF.x, pointF.y);
            coordinate.y = topPoint.latitude;
            coordinate.x = topPoint.longitude;
            pointF = ResortMap.projectPoint(coordinate, gridTransform);
            path.lineTo(pointF.x, pointF.y);
        }
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The lift stroke colour is one of two fixed colours, chosen by the "showTrackSpeed"
        // preference.
        if (AppPrefs.getBool("showTrackSpeed")) {
            paint.setColor(-65536);
        } else {
            paint.setColor(-256);
        }
        // The stroke width scales with screen density, for example 2.5 px at density 2.
        paint.setStrokeWidth(1.25f * ResortApplication.density);
        // quickReject skips the draw when the lift path lies wholly outside the canvas.
        if (!canvas.quickReject(path, Canvas.EdgeType.AA)) {
            canvas.drawPath(path, paint);
        }
        try {
            File file = new File(cacheDir, "TerrainBase.jpg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
            // Each creation of the fragment overwrites TerrainBase.jpg at JPEG quality 100; a
            // write failure is only printed, and the fragment carries on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558525, container, false);
        this.sceneView = (SceneView)view.findViewById(2131362630);
        ModelRenderable.Builder builder = ModelRenderable.builder();
        MainActivity host = this.activity;
        Uri uri = this.mapUri;
        // Using the file Uri as the registry id lets a later build for the same file reuse the
        // already loaded model.
        builder.setRegistryId(uri);
        HashMap<String, String> headers = new HashMap<>();
        // The header lets a stale cached copy be used up to the library's default maximum age.
        headers.put("Cache-Control", "max-stale=" + ModelRenderable.DEFAULT_MAX_STALE_CACHE);
        Uri sourceUri = uri;
        builder.setSource(host, LoadHelper.fromUri(host, sourceUri, headers));
        builder.setIsFilamentGltf(true);
        // Scene setup runs asynchronously once the model has loaded; a load failure is only logged.
        builder.build().thenAccept(new SceneSetupConsumer(this)).exceptionally(throwable -> {
            Log.e("MapFragment", "Unable to load renderable " + uri, (Throwable) throwable);
            return null;
        });
        this.sceneView.getRenderer().setClearColor(new Color(-1));
        Scene scene = this.sceneView.getScene();
        scene.setOnTouchListener(new ResultCallback(this, 3));
        this.sceneView.addOnLayoutChangeListener(new ProjectionLayoutListener(this));
        return view;
    }

    @Override
    public final void onDestroy() {
        // sceneView is created in onCreateView, so it exists by the time the fragment is
        // destroyed.
        this.sceneView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        this.sceneView.pause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // resume can throw CameraNotAvailableException, which becomes an AssertionError; any
            // other exception is rethrown wrapped in a RuntimeException.
            this.sceneView.resume();
        }
        catch (CameraNotAvailableException cameraNotAvailableException) {
            throw new AssertionError("Failed to resume SceneView", cameraNotAvailableException);
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // Runs only after the scene has resumed without error.
        this.activity.hideBarsDelayed();
    }

    @Override
    public void showBars(boolean show) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Map", "3D Map: Tracks");
    }
}
