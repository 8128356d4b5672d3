package tasks;

import android.os.Handler;

import com.pushwoosh.internal.event.b_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads an ftp: feed URL off the main thread (OkHttp does not speak ftp). The text, or null on
 * failure, is put in out[0] and handed back to the main thread, where it is delivered to the
 * entry's listeners like any other feed and the entry is finished. With the system property
 * server.url set, the file is read from that server under /<host>/<path>, as all requests are.
 */
public final class FtpTask implements Runnable {
    public final HashMap entry;
    public final String[] out;
    public final Handler handler;
    public final int kind;

    public FtpTask(HashMap entry, String[] out, Handler handler, int kind) {
        this.entry = entry;
        this.out = out;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        String url = (String) entry.get("url");
        try {
            String server = System.getProperty("server.url");
            URL source = new URL(url);
            if (server != null) {
                source = new URL(server + "/" + source.getHost() + source.getPath());
            }
            try (InputStream in = source.openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                out[0] = bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out[0] = null;
        }
        handler.post(new b_2(entry, out, 14));
    }
}
