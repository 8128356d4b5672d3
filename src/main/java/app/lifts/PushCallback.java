/*
 * Handles Pushwoosh results for three steps that chain together. A successful registration asks
 * for the current tags with a new kind-2 callback. The tags result is stored on the PushManager
 * and sent back, and the base distance tag is added only when no bundle was held before. A
 * successful tag update schedules PushRetryTask two seconds later. Failures are logged, except
 * registration failures, which show a toast.
 */
package app.lifts;

import android.util.Log;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;

import tasks.PushRetryTask;

// kind 0 handles a tag update, 1 a push registration, any other value the loaded tags
public final class PushCallback implements Callback {
    public final int kind;
    public final PushManager manager;

    public PushCallback(PushManager manager, int kind) {
        super();
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void process(Result result) {
        switch(this.kind) {
            case 0: {
                // A failed tag update is logged and nothing is scheduled.
                if(!result.isSuccess()) {
                    Throwable exception = result.getException();
                    if(exception != null) {
                        Log.e("RTPushwooshManager", String.valueOf(exception.getMessage()));
                    }

                    return;
                }

                // Runs PushRetryTask kind 8 after 2000 ms.
                ResortApplication.mainHandler.postDelayed(new PushRetryTask(this.manager, 8), 2000L);
                return;
            }
            case 1: {
                if(result.isSuccess()) {
                    PushManager manager = this.manager;
                    Pushwoosh pushwoosh = manager.pushwoosh;
                    // The tags request is skipped when the manager has no Pushwoosh instance.
                    if(pushwoosh != null) {
                        pushwoosh.getTags(new PushCallback(manager, 2));
                    }

                    return;
                }

                Throwable exception = result.getException();
                if(exception != null) {
                    exception.getMessage();
                    // The toast is shown only when the result carries an exception.
                    ResortApplication.showToast(0, "Unable to register for push notifications");
                }

                return;
            }
            default: {
                if(result.isSuccess()) {
                    // A success with no data leaves tagsBundle unchanged.
                    if(result.getData() == null) {
                        return;
                    }

                    PushManager manager = this.manager;
                    // Worked out before the bundle is replaced. A null bundle gives 1, so the base
                    // distance tag is sent only on the first load.
                    int firstLoad = manager.tagsBundle == null ? 1 : 0;
                    manager.tagsBundle = (TagsBundle)result.getData();
                    manager.sendTags();
                    if(firstLoad != 0) {
                        manager.sendBaseDistanceTag();
                    }

                    return;
                }

                Throwable exception = result.getException();
                if(exception != null) {
                    Log.e("RTPushwooshManager", String.valueOf(exception.getMessage()), exception);
                }

                return;
            }
        }
    }
}
