/*
 * Delivers a stored error when run: the optional callback gets it with a null result, then an
 * error broadcast goes out. Every mode takes this path, since default falls through to case 0.
 */
package app.lifts;

import app.callbacks.Callback2;

public final class FailureRunnable implements Runnable
{
public final Callback2 callback;
public final Exception error;
public final int mode;

public FailureRunnable(Callback2 callback,Exception error,int mode)
    {
    this.mode = mode;
    this.callback = callback;
    this.error = error;
    }

@Override
public void run()
    {
    switch(mode)
        {
        default:
        case 0:
            if(callback!=null)
                callback.onResult(null,error);
            ResortApplication.broadcastIntent(LeaderboardManager.leaderErrorAction,-1,error);
            return;
        }
    }
}
