/* Stand-in for Sceneform's utilities.LoadHelper: opens a model source; http(s) with the given headers, any other scheme through the content resolver. */
package com.google.ar.sceneform.utilities;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Every non-http scheme goes to the content resolver, whereas Sceneform reads asset paths from the
 * app's assets.
 */
public class LoadHelper {
    public static Callable<InputStream> fromUri(Context context, Uri uri, Map<String, String> requestProperty) {
        final Context appContext = context.getApplicationContext();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return () -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (requestProperty != null)
                    for (Map.Entry<String, String> entry : requestProperty.entrySet())
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                return connection.getInputStream();
            };
        }
        return () -> appContext.getContentResolver().openInputStream(uri);
    }
}
