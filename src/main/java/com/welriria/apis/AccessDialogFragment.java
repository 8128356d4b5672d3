/*
 * Shows a modal dialog, configured by the "addressCollectionDictionary" entry of the resort data,
 * that asks for an email address or an access key. onCreate keeps the hosting MainActivity, and
 * onCreateDialog later uses it to inflate the layout and build an AlertDialog whose message, logo
 * and placeholder come from that dictionary. checkAccess checks the typed text according to
 * "accessMode", posts the address to the configured url in email mode, and records "providedEmail"
 * and dismisses the dialog when the input is accepted. checkAccess reads emailInput, which
 * onCreateDialog assigns, so it can only run once the dialog has been built.
 */
package com.welriria.apis;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welriria.app.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.lifts.ResortMap;
import app.lifts.ResponseCache;
import app.home.MainActivity;
import model.Dictionary;
import http.CallbackAdapter;

public class AccessDialogFragment extends DialogFragment {

    public MainActivity activity;
    public AlertDialog dialog;
    public EditText emailInput;
    /**
     * Read when the fragment is constructed, so ResortApplication.dataStore must already hold its
     * resort data; the cast fails if the entry is not a Dictionary.
     */
    public final Dictionary addressDictionary = (Dictionary) ResortApplication.dataStore.resortData.get("addressCollectionDictionary");

    /**
     * Returns true only when the input is accepted. In "email" mode the trimmed text must match
     * DataUtils.emailPattern. In "key" mode it must equal "accessKey" exactly, case included. For
     * example, accessKey "ab" with input " ab " is accepted after trimming. Any other mode, or a
     * mismatch, returns false and leaves the dialog open.
     */
    public static boolean checkAccess(AccessDialogFragment dialog) {
        String email = dialog.emailInput.getText().toString().trim();
        Dictionary data = dialog.addressDictionary;
        String mode = data.getString("accessMode");
        if (mode.equals("email")) {
            // find succeeds when the pattern occurs anywhere in the text, so the pattern itself
            // decides whether extra characters around an address are allowed.
            boolean ok = email != null && DataUtils.emailPattern.matcher(email).find(0);
            if (ok) {
                JSONObject payload = new JSONObject();
                try {
                    String url = data.getString("url");
                    payload.put("address", dialog.emailInput.getText().toString().trim());
                    String body = payload.toString();
                    // Kind 0 of RequestCallback only logs HTTP error statuses; it ignores both
                    // success and failure.
                    RequestCallback callback = new RequestCallback(0);
                    MediaType type = MediaType.get("application/json; charset=utf-8");
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.method("POST", RequestBody.create(body, type));
                    // The POST is queued asynchronously, so the dialog is dismissed and acceptance
                    // is recorded without waiting for the server.
                    ResponseCache.enqueue(builder.build(), new CallbackAdapter(callback, 0));
                }
                catch (Exception e) {
                    // An exception while building the JSON or the request is only printed; the
                    // address still counts as provided below.
                    System.out.println(e.getMessage());
                }
                // Set whatever the outcome of the POST, so the dialog's acceptance does not depend
                // on the network.
                AppPrefs.putBool("providedEmail", true);
                dialog.dismiss();
                return true;
            }
        }
        else if (mode.equals("key") && email.equals(data.getString("accessKey"))) {
            // Key mode sends nothing; matching the key alone marks access as provided.
            AppPrefs.putBool("providedEmail", true);
            dialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    /**
     * Builds the dialog from fragment_email and fills every text and image from the address
     * dictionary.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.activity.getLayoutInflater();
        Dictionary data = addressDictionary;
        View view = inflater.inflate(R.layout.fragment_email, null);
        ImageView background = view.findViewById(R.id.background);
        TextView label = view.findViewById(R.id.label);
        label.setText(data.getString("message"));
        ResortMap dataStore = ResortApplication.dataStore;
        // The background follows the season flag of the shared data store.
        String imageName = (dataStore.summerSeason ? "homebackground_summer" : "homebackground");
        background.setImageDrawable(ResortApplication.drawableByName(imageName));
        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity, R.style.Theme_AppCompat_Dialog_Alert);
        alert.setView(view);
        // The fragment must be created with an arguments Bundle, because getArguments() is
        // dereferenced directly.
        String title = getArguments().getString("pageTitle");
        alert.setTitle(title);
        // A null listener means this builder attaches no Send handler of its own; the show
        // listener set below receives this fragment once the dialog is displayed.
        alert.setPositiveButton("Send", null);
        // Only email mode gets a Skip button and a stored check time, so in key mode the dialog
        // offers no negative button.
        if (data.getString("accessMode").equals("email")) {
            alert.setNegativeButton("Skip", new LeaderboardDialogClickListener(0));
            // Stores the current time in whole seconds under "emailCheckDate"; note the argument
            // order here is value first, key second.
            AppPrefs.putInt((int)(System.currentTimeMillis()/1000), "emailCheckDate");
        }
        // Assigned before the listeners are attached, so they can reach the created dialog through
        // the fragment.
        dialog = alert.create();
        dialog.setOnShowListener(new DialogShowListener(this, 0));
        background.setOnTouchListener(new TouchDismissListener(this, 0));
        ImageView logoImageView = view.findViewById(R.id.imageView);
        logoImageView.setImageDrawable(ResortApplication.drawableByName(data.getString("logoImage")));
        emailInput = view.findViewById(R.id.inputEmail);
        emailInput.setHint(data.getString("placeholder"));
        emailInput.setOnEditorActionListener(new NetworkCallback(this));
        return dialog;
    }
}
