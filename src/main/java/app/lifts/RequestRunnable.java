/*
 * Turns a finished GET response sent through an ApiClient into an error report. run hands the
 * status, URL, retry count and no body to LeaderboardManager.buildException; a returned exception
 * goes to the optional callback with a null result and then to an error broadcast, and a null
 * result reports nothing.
 */
package app.lifts;

import okhttp3.Response;

import app.callbacks.Callback2;
import app.http.ApiClient;
import model.Dictionary;

public final class RequestRunnable implements Runnable
{
public final Dictionary params;
public final Response response;
public final ApiClient client;
public final String url;
public final int retries;
public final Callback2 callback;

public RequestRunnable(ApiClient client,Dictionary params,Response response,String url,int retries,Callback2 callback)
    {
    this.client = client;
    this.params = params;
    this.response = response;
    this.url = url;
    this.retries = retries;
    this.callback = callback;
    }

@Override
public void run()
    {
    // The client's manager must be the LeaderboardManager, or this cast throws.
    LeaderboardManager lm = (LeaderboardManager)client.manager;
    int status = response.code();
    Exception ex = LeaderboardManager.buildException(lm,params,status,url,null,"GET",retries,false);
    if(ex!=null)
        {
        if(callback!=null)
            callback.onResult(null,ex);
        ResortApplication.broadcastIntent(LeaderboardManager.leaderErrorAction,-1,ex);
        }
    }
}
