/*
 * Continues a pending profile update after one field's remote change completes. On success it
 * removes that field's key from the pending profile dictionary (display_name for kind 0,
 * profile_image for any other kind), hands the rest to applyProfileChanges with the same callback,
 * and broadcasts the profile-updated action. On failure it reports (0, exc) to the callback if one
 * was given.
 */
package app.lifts;

import app.callbacks.Callback2;
import model.Dictionary;

public final class CallbackWrapper implements Callback2 {
    public final int kind;
    public final AccountManager manager;
    public final Dictionary profile;
    public final Callback2 callback;

    public CallbackWrapper(AccountManager accountManager, Dictionary dictionary, Callback2 callback2, int i) {
        this.kind = i;
        this.manager = accountManager;
        this.profile = dictionary;
        this.callback = callback2;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        // The two branches differ only in which key they remove. Removing it first means the
        // changes passed on no longer include the field that was just handled.
        switch (this.kind) {
            case 0:
                Callback2 callback2 = this.callback;
                if (exc == null) {
                    Dictionary dictionary = this.profile;
                    dictionary.removeValue("display_name");
                    this.manager.applyProfileChanges(dictionary, callback2);
                    // The broadcast does not wait on callback2; it is sent as soon as
                    // applyProfileChanges returns.
                    ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
                    return;
                } else if (callback2 != null) {
                    callback2.onResult(0, exc);
                    return;
                } else {
                    return;
                }
            default:
                Callback2 callback22 = this.callback;
                if (exc == null) {
                    Dictionary dictionary2 = this.profile;
                    dictionary2.removeValue("profile_image");
                    this.manager.applyProfileChanges(dictionary2, callback22);
                    ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
                    return;
                } else if (callback22 != null) {
                    callback22.onResult(0, exc);
                    return;
                } else {
                    return;
                }
        }
    }
}
