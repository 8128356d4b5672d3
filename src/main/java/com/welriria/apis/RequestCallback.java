/*
 * An API callback whose reaction depends on kind. Kind 0, used by the access dialog's email post,
 * only logs HTTP error statuses. Every other kind clears ResortApplication.resortConfigCall on an
 * HTTP error or a failure. Success is handled only for kind 1, which loads the response text as
 * configuration.
 */
package com.welriria.apis;

import android.util.Log;

import app.lifts.ResortApplication;
import app.work.ApiCallback;

public final class RequestCallback extends ApiCallback {

    public final int kind;

    public RequestCallback(int id) { kind = id; }

    private void logException(Exception e) {
    }

    @Override
    public void onHttpError(int status) {
        switch (kind) {
            case 0:
                // For example, status 404 logs "HTTP error: status 404".
                String message = String.format("HTTP error: status %d", status);
                Log.e("AccessViewController", message);
                break;
            default:
                ResortApplication.resortConfigCall = null;
                break;
        }
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 0:
                break;
            default:
                ResortApplication.resortConfigCall = null;
                break;
        }
    }

    @Override
    public void onSuccess(Object followData) {
        switch (kind) {
            case 1:
                // Cleared after loading, so resortConfigCall is null once a kind-1 call has
                // finished by any of the three paths.
                ResortApplication.loadConfiguration((String) followData);
                ResortApplication.resortConfigCall = null;
                break;
        }
    }
}
