/*
 * Builds a modal account dialog with three display modes: sign up (0), sign in (1) and account
 * settings (2). newInstance stores the mode in the arguments, onCreate reads it back into
 * displayMode, and onCreateDialog inflates the layout, wires tabs and click listeners, and then
 * calls applyMode to show or hide field groups for that mode. When the user switches tabs,
 * TabSelectedListener writes the tab position into displayMode and calls applyMode again.
 * onActivityResult downsamples an image picked with request code 1 into avatarBitmap.
 * handleAuthResult and updateButtonState are static helpers that receive the fragment as an
 * argument.
 */
package com.welriria.apis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.welriria.app.R;

import java.io.InputStream;

import app.lifts.AccountManager;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.Dictionary;
import model.ImageData;

public class AccountDialogFragment extends DialogFragment {

	public MainActivity host;
	public AlertDialog dialog;
	public TabLayout modeTabs;
	public ImageView avatarView;
	public EditText nameField;
	public EditText emailField;
	public EditText passwordField;
	public EditText confirmPasswordField;
	public TextView hintView;
	public TextView messageView;
	public Button primaryButton;
	public Button secondaryButton;
	public Button deleteAccountButton;
	public Button submitButton;
	public ViewGroup signUpGroup;
	public ViewGroup signUpFieldsGroup;
	public ViewGroup signUpExtrasGroup;

	public boolean imageChanged;
	/**
	 * 0 = sign up, 1 = sign in, 2 = account settings; for 0 and 1 the value is also the index of
	 * the "New User" and "Returning User" tab.
	 */
	public int displayMode;
	public Dictionary userProfile;
	/**
	 * Bitmap shown in avatarView, filled either from the stored profile image in mode 2 or from an
	 * image the user picks.
	 */
	public Bitmap avatarBitmap = null;
	public String pendingEmail;
	public String pendingPassword;
	public String pendingDisplayName;
	public FieldWatcher formWatcher;

	public static String privacyNotice;
	public static String signInPrompt;

	/**
	 * Picks both texts once at class load, so a change to leaderboardEnabled afterwards is not
	 * reflected.
	 */
	static
	{
		if (ResortApplication.leaderboardEnabled)
		{
			privacyNotice = "We use your email address to authenticate you and to enable the resort to contact you."
				+ " Your display name identifies you on the leaderboard and on the trail map when you share your location. See Privacy Policy for more information.";
			signInPrompt = "Sign in so that you can share your location and post your tracking statistics to the leaderboard.";
		}
		else
		{
			privacyNotice = "We use your email address to authenticate you and to enable the resort to contact you."
				+ " Your display name identifies you on the trail map when you share your location. See Privacy Policy for more information.";
			signInPrompt = "Sign in so that you can share your location with friends.";
		}
	}

	/**
	 * Mode 1 of TabSelectedListener routes the selected tab position into displayMode and
	 * applyMode.
	 */
	public final TabSelectedListener tabListener = new TabSelectedListener(this, 1);
	public final TrackLogReceiver accountListener = new TrackLogReceiver(0);

	/**
	 * Only one of the three branches runs; mode 0 has no return, but its value cannot match the
	 * later checks.
	 */
	public final void applyMode()
	{
		if (displayMode == 0)
		{
			dialog.setTitle("Sign Up");
			passwordField.setText(null);
			passwordField.setHint(2131951971);
			emailField.setText(null);
			signUpFieldsGroup.setVisibility(View.VISIBLE);
			signUpExtrasGroup.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
		}
		// Sign in pre-fills email and password from the profile AccountManager holds and hides the
		// sign-up-only groups.
		if (displayMode == 1)
		{
			dialog.setTitle("Sign In");
			emailField.setText(AccountManager.getInstance().profile.getString("email_address"));
			passwordField.setText(AccountManager.getInstance().profile.getString("password"));
			passwordField.setHint(null);
			signUpFieldsGroup.setVisibility(View.GONE);
			signUpExtrasGroup.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			return;
		}
		// Settings mode hides the whole sign-up group and fills every field, including both
		// password fields, from the stored profile.
		if (displayMode == 2)
		{
			dialog.setTitle("Account Settings");
			signUpGroup.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			messageView.setText("Edit items on this screen to change your account settings.");
			submitButton.setVisibility(View.GONE);
			deleteAccountButton.setVisibility(View.GONE);
			nameField.setText(AccountManager.getInstance().profile.getString("display_name"));
			passwordField.setText(AccountManager.getInstance().profile.getString("password"));
			confirmPasswordField.setText(AccountManager.getInstance().profile.getString("password"));
			emailField.setText(AccountManager.getInstance().profile.getString("email_address"));
			ImageData profileImage = (ImageData)AccountManager.getInstance().profile.getValue("profile_image");
			// Without a stored image, avatarBitmap keeps its current value, which is null unless
			// an image was already picked.
			if (profileImage != null)
			{
				byte[] avatarBytes = profileImage.bytes;
				avatarBitmap = avatarBytes != null ? BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length) : null;
			}
			avatarView.setImageBitmap(avatarBitmap);
		}
	}

	/**
	 * A null exception means success: the dialog closes and, if the email is verified, a
	 * DeferredTask is posted one second later; on failure both buttons are re-enabled so the user
	 * can retry.
	 */
	public static void handleAuthResult(AccountDialogFragment accountDialogFragment2, Exception exception) {
		if (exception == null) {
			accountDialogFragment2.dismissAllowingStateLoss();
			if (AccountManager.getInstance().emailVerified)
				ResortApplication.mainHandler.postDelayed(new DeferredTask(0), 1000L);
		} else {
			Class<? extends Exception> exceptionClass = exception.getClass();
			// Exact class comparison: only FirebaseAuthRecentLoginRequiredException itself skips
			// the error alert, while its subclasses would still show one.
			if (!exceptionClass.equals(FirebaseAuthRecentLoginRequiredException.class))
				ResortApplication.showErrorAlert(exception);
			DataUtils.setEnabled(accountDialogFragment2.primaryButton, true);
			DataUtils.setEnabled(accountDialogFragment2.secondaryButton, true);
		}
	}

	/**
	 * Enables the button only when every required field has text; for example, in mode 1 a filled
	 * email and password are enough, but in mode 0 the same input with an empty name leaves it
	 * disabled.
	 */
	public static void updateButtonState(AccountDialogFragment accountDialogFragment, Button button) {
		boolean emailOrPasswordFilled, confirmPasswordFilled;
		// Despite its name, the flag is true only when both password and email are non-empty.
		emailOrPasswordFilled = accountDialogFragment.passwordField.getText().length() > 0 && accountDialogFragment.emailField.getText().length() > 0;
		if (accountDialogFragment.displayMode == 0 || accountDialogFragment.displayMode == 2) {
			confirmPasswordFilled = accountDialogFragment.confirmPasswordField.getText().length() > 0;
			emailOrPasswordFilled = emailOrPasswordFilled && confirmPasswordFilled ? accountDialogFragment.nameField.getText().length() > 0 : false;
		}
		DataUtils.setEnabled(button, emailOrPasswordFilled);
	}

	/**
	 * The Bundle is attached before it is filled; the puts still apply because the fragment holds
	 * that same Bundle object.
	 */
	public static AccountDialogFragment newInstance(boolean isAdminMode) {
		AccountDialogFragment accountDialogFragment = new AccountDialogFragment();
		Bundle args = new Bundle();
		accountDialogFragment.setArguments(args);
		// Admin mode always opens settings; otherwise a stored profile with an email address opens
		// sign in, and anything else opens sign up.
		if (isAdminMode)
			args.putInt("displayMode", 2);
		else
			args.putInt("displayMode", AccountManager.getInstance().profile != null && AccountManager.getInstance().profile.getString("email_address") != null ? 1 : 0);
		return accountDialogFragment;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		BitmapFactory.Options options;
		int height, width;
		// Only the image-pick request (code 1) with RESULT_OK is handled; any other result leaves
		// the avatar and imageChanged untouched.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = intent.getData();
			avatarBitmap = null;
			try {
				synchronized (DataUtils.lock) {
					options = new BitmapFactory.Options();
					// First pass reads only the dimensions; no pixels are allocated.
					options.inJustDecodeBounds = true;
					try (InputStream inputStream = ResortApplication.appContext.getContentResolver().openInputStream(selectedImage)) {
						BitmapFactory.decodeStream(inputStream, null, options);
					}
					height = options.outHeight;
					width = options.outWidth;
					// Largest power-of-two sample size that keeps both sides above 80 px
					int scale;
					// Example: for 1000x600, scale goes 2 (500x300), 4 (250x150), 8 (125x75 stops
					// the loop), so inSampleSize becomes 4 and the result is 250x150; a side of
					// 160 px or less keeps inSampleSize at 1.
					for (scale = 2; width / scale > 80 && height / scale > 80; scale *= 2);
					options.inJustDecodeBounds = false;
					options.inSampleSize = scale / 2;
					// A second stream is opened because the first was consumed by the bounds pass.
					try (InputStream inputStream = ResortApplication.appContext.getContentResolver().openInputStream(selectedImage)) {
						avatarBitmap = BitmapFactory.decodeStream(inputStream, null, options);
					}
				}
			} catch (Exception ee) {
			}
			avatarView.setImageBitmap(avatarBitmap);
			imageChanged = true;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; the cast fails for any other activity.
        host = (MainActivity)getActivity();
        Bundle arguments = getArguments();
        displayMode = arguments.getInt("displayMode");
    }

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = host.getLayoutInflater().inflate(2131558534, null);
        View clickToDismiss = view.findViewById(R.id.hapticDismiss);
        AlertDialog.Builder builder = new AlertDialog.Builder(host, 2132017509);
        AlertDialog.Builder viewBuilder = builder.setView(view);
        viewBuilder.setPositiveButton("Done", null);
        viewBuilder.setNegativeButton("Cancel", new LeaderboardDialogClickListener(7));
        dialog = builder.create();
        // The show listener receives this fragment as its owner with mode 3.
        dialog.setOnShowListener(new DialogShowListener(this, 3));

        clickToDismiss.setOnTouchListener(new TouchDismissListener(this, 1));
        signUpGroup = (ViewGroup)view.findViewById(R.id.signUpGroup);
        ViewGroup signUpMessageGroup = (ViewGroup)view.findViewById(R.id.signUpMessageGroup);
        signUpFieldsGroup = (ViewGroup)view.findViewById(R.id.signUpFieldsGroup);
        signUpExtrasGroup = (ViewGroup)view.findViewById(R.id.signUpExtrasGroup);
        modeTabs = (TabLayout)view.findViewById(R.id.accountTabs);
        TabLayout.Tab newUserTab = modeTabs.newTab();
        newUserTab.setText("New User");
        modeTabs.addTab(newUserTab);
        TabLayout.Tab returningUserTab = modeTabs.newTab();
        returningUserTab.setText("Returning User");
        modeTabs.addTab(returningUserTab);
        modeTabs.addOnTabSelectedListener(tabListener);
        ((TextView)view.findViewById(R.id.signUpMessage)).setText(signInPrompt);
        avatarView = (ImageView)view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(new ProfileClickListener(this, 0));
        nameField = (EditText)view.findViewById(R.id.name);
        emailField = (EditText)view.findViewById(R.id.username);
        TextView verifyEmail = (TextView)view.findViewById(R.id.verifyEmail);
        passwordField = (EditText)view.findViewById(R.id.password);
        confirmPasswordField = (EditText)view.findViewById(R.id.confirmPassword);
        hintView = (TextView)view.findViewById(R.id.hint);
        submitButton = (Button)view.findViewById(R.id.submit);
        submitButton.setOnClickListener(new ProfileClickListener(this, 1));
        messageView = (TextView)view.findViewById(R.id.adminMessage);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        messageView.setText(privacyNotice);
        deleteAccountButton = (Button)view.findViewById(R.id.deleteAccount);
        // The three ProfileClickListener instances share this fragment and differ only by their
        // mode argument: avatar 0, submit 1, delete 2.
        deleteAccountButton.setOnClickListener(new ProfileClickListener(this, 2));
        // Settings mode has no matching tab, so no tab is selected for it.
        if (displayMode != 2)
        	modeTabs.getTabAt(displayMode).select();
        // Called explicitly because TabLayout auto-selects the first added tab before the listener
        // is attached; selecting tab 0 then only triggers onTabReselected, which this listener
        // ignores, and mode 2 selects no tab at all.
        applyMode();
        // Back press and outside touches do not close the dialog; it can only be closed through
        // its buttons or by handleAuthResult.
        this.setCancelable(false);

        return dialog;
    }

	@Override
	public final void onDestroyView() {
        super.onDestroyView();
        // Removes accountListener from the event bus when the view is torn down.
        ResortApplication.eventBus.unregisterReceiver(accountListener);
    }
}
