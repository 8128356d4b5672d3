/*
 * Turns a finished HTTP response into an error report on whatever thread runs it. run passes the
 * status code and request details to LeaderboardManager.buildException. When that returns an
 * exception, the optional callback gets it with a null result and then an error broadcast goes
 * out; a null result reports nothing.
 */
package app.lifts;

import okhttp3.Response;

import app.callbacks.Callback2;
import app.receivers.ActionReceiver;
import model.Dictionary;

public final class ApiCallRunnable implements Runnable
{
public final Dictionary params;
public final Response response;
public final ActionReceiver context;
public final String url,method,body;
public final Callback2 callback;
public final int flags;

public ApiCallRunnable(ActionReceiver context,Dictionary params,Response response,String url,
        String method,String body,int flags,Callback2 callback)
    {
    this.context = context;
    this.params = params;
    this.response = response;
    this.url = url;
    this.method = method;
    this.body = body;
    this.flags = flags;
    this.callback = callback;
    }

@Override
public void run()
    {
    // The receiver's owner must be the LeaderboardManager, or this cast throws.
    LeaderboardManager lm = (LeaderboardManager)context.owner;
    int status = response.code();
    Exception ex = LeaderboardManager.buildException(lm,params,status,url,body,method,flags,true);
    if(ex!=null)
        {
        if(callback!=null)
            callback.onResult(null,ex);
        ResortApplication.broadcastIntent(LeaderboardManager.leaderErrorAction,-1,ex);
        }
    }
}
