package http;

import android.graphics.BitmapFactory;

import java.io.IOException;

import app.lifts.CallbackTask;
import app.lifts.ResortApplication;
import app.work.ApiCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bridges an OkHttp call to an ApiCallback: the outcome is read on OkHttp's thread and handed to
 * the main thread as a CallbackTask. Mode 0 reads the body as text, mode 1 decodes it as a bitmap.
 */
public final class CallbackAdapter implements Callback {
    public final ApiCallback callback;
    public final int mode;

    public CallbackAdapter(ApiCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ResortApplication.mainHandler.post(new CallbackTask(this, e, 1));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ResortApplication.mainHandler.post(new CallbackTask(this, response, 2));
                return;
            }
            Object result = mode == 0 ? body.string() : BitmapFactory.decodeStream(body.byteStream());
            ResortApplication.mainHandler.post(new CallbackTask(this, result, 3));
        } catch (Exception e) {
            ResortApplication.mainHandler.post(new CallbackTask(this, e, 4));
        }
    }
}
