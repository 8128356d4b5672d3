package app.http;

import java.io.IOException;

import app.callbacks.Callback2;
import app.dispatch.TaskRunnable;
import app.lifts.DataUtils;
import app.lifts.FailureRunnable;
import app.lifts.LeaderboardManager;
import app.lifts.RequestRunnable;
import app.lifts.ResortApplication;
import model.Dictionary;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reply of a GET to the leaderboard API (LeaderboardManager.sendRequest). The JSON body is handed
 * to the main thread: a success to TaskRunnable (kind 7), an error status to RequestRunnable, a
 * failed call to FailureRunnable.
 */
public final class ApiClient implements Callback {
    public LeaderboardManager manager;
    public String endPoint;
    public Callback2 callback;
    /** 1 = sent with the app token, 2 = with the user token. */
    public int mode;

    @Override
    public void onFailure(Call call, IOException e) {
        ResortApplication.mainHandler.post(new FailureRunnable(callback, e, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Dictionary reply = (Dictionary) DataUtils.parseJson(body);
        if (response.isSuccessful() && reply != null) {
            ResortApplication.mainHandler.post(() -> manager.commandSucceeded(endPoint));
            ResortApplication.mainHandler.post(new TaskRunnable(this, endPoint, reply, callback, 7));
        }
        else
            ResortApplication.mainHandler.post(new RequestRunnable(this, reply, response, endPoint, mode, callback));
    }
}
