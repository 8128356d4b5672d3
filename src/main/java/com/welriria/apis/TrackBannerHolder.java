/*
 * Binds the banner header row of the track view from the "header" dictionary of its section. It
 * first runs the inherited bind(Dictionary) for the common fields, then sets the banner drawable
 * by name and tints the banner and both inherited images with the accent colour. The subtitle is
 * chosen from the account and sign-in state. A tap opens the account management dialog.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.AccountManager;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import model.Dictionary;

public final class TrackBannerHolder extends CollapsibleRowHolder
{
	public final ImageView bannerView;
	public final TrackViewController trackController;
	/**
	 * Kept as constant state so each restore builds a fresh drawable with newDrawable instead of
	 * reusing one instance.
	 */
	private final Drawable.ConstantState defaultBackground;

	public TrackBannerHolder(TrackViewController controller)
	{
		super(controller, R.layout.t_banner);
		this.trackController = controller;
		this.bannerView = itemView.findViewById(R.id.banner);
		Drawable background = itemView.getBackground();
		this.defaultBackground = background != null ? background.getConstantState() : null;
	}

	@Override
	public final void onClick(View v)
	{
		// The inherited click handling runs first, then the manage dialog opens on the
		// controller's activity with false.
		super.onClick(v);
		AccountManager.getInstance().showManageDialog(trackController.pa, false);
	}

	@Override
	public final void bind(IndexPath indexPath)
	{
		Dictionary sectionForRow = TrackViewController.dictionaryForSectionOf(trackController, indexPath.section);
		Dictionary bannerDictionary = (Dictionary) sectionForRow.getDictionary("header");
		bind(bannerDictionary);

		String image = bannerDictionary.getString("banner");
		Drawable drawable = ResortApplication.drawableByName(image);
		bannerView.setImageDrawable(drawable);

		int accentColor = ResortApplication.dataStore.accentColor;
		bannerView.setColorFilter(accentColor);
		image1View.setColorFilter(accentColor);
		imageView.setColorFilter(accentColor);

		Dictionary profile = AccountManager.getInstance().profile;
		String currentUserId = LeaderboardManager.getInstance().currentUserId;
		TextView subtitleView = this.subtitleView;

		// A current leaderboard user id takes priority and shows the profile's display name. A
		// profile without a user id asks the user to sign in; with neither, the row offers
		// sign-up.
		if (currentUserId != null)
		{
			String profileName = profile.getString("display_name");
			subtitleView.setText("Signed in as “" + profileName + "”\nTap to manage your profile");
		}
		else if (profile != null)
		{
			subtitleView.setText("Tap to sign in");
		}
		else
		{
			subtitleView.setText("Tap to sign up and join MyTracks");
		}

		// The background colour is only set when the key exists. Otherwise the row gets back the
		// layout's original background.
		if (bannerDictionary.map.containsKey("backgroundColor"))
		{
			String backgroundColorString = bannerDictionary.getString("backgroundColor");
			int backgroundColorInt = DataUtils.parseColor(backgroundColorString);
			this.itemView.setBackgroundColor(backgroundColorInt);
		}
		else
		{
			this.itemView.setBackground(defaultBackground != null ? defaultBackground.newDrawable() : null);
		}
	}
}
