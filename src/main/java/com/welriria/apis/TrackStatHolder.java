/*
 * Binds one stat or achievement row of the track view. A section whose identifier is
 * "track_campaigns" reads pendingRequests, and any other section reads queuedCommands, in both
 * cases by row index. Subtypes below 3 are plain stats whose description carries the date. Subtype
 * 3 and above show aux info and are styled by milestoneReached. The badge comes from a cached
 * campaign image file, which is downloaded when missing, or else from a named drawable, or else
 * from the default "tr_award".
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import app.lifts.ImageCallback;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.lifts.ResponseCache;
import model.Dictionary;

public final class TrackStatHolder extends BaseCellHolder
{
	public final TrackViewController trackController;
	public final ImageView badgeView;
	public final TextView nameView;
	public final TextView descriptionView;
	public final TextView valueView;
	public final ImageView iconView;
	public final TextView auxView;

	public TrackStatHolder(TrackViewController controller)
	{
		super(controller, controller.vInflater.inflate(R.layout.t_stat, controller.recyclerView, false));
		this.trackController = controller;
		View itemView = this.itemView;
		this.nameView = itemView.findViewById(R.id.statName);
		this.descriptionView = itemView.findViewById(R.id.description);
		this.valueView = itemView.findViewById(R.id.rank);
		this.badgeView = itemView.findViewById(R.id.badge);
		this.iconView = itemView.findViewById(R.id.icon);
		this.auxView = itemView.findViewById(R.id.auxInfo);

		// Value text always uses the accent colour; only its alpha changes per row.
		valueView.setTextColor(ResortApplication.dataStore.accentColor);
		setItemEnabled(false);
	}

	@Override
	public final void bind(IndexPath indexPath)
	{
		Dictionary sectionForRow = TrackViewController.dictionaryForSectionOf(trackController, indexPath.section);

		Dictionary item;
		if ("track_campaigns".equals(sectionForRow.getString("identifier")))
		{
			item = LeaderboardManager.getInstance().pendingRequests.getDictionary(indexPath.row);
		}
		else
		{
			item = LeaderboardManager.getInstance().queuedCommands.getDictionary(indexPath.row);
		}

		int statSubtype = item.getInt("subtype");
		HashMap map = item.map;
		String name = item.getString("name");
		this.nameView.setText(name);

		// displayValue takes priority. Otherwise only subtype 1 puts displayDate in the value
		// column.
		if (map.containsKey("displayValue"))
		{
			this.valueView.setText(item.getString("displayValue"));
		}
		else
		{
			if (statSubtype == 1)
			{
				this.valueView.setText(item.getString("displayDate"));
			}
		}

		String description = item.getString("description");
		ImageView iconView = this.iconView;

		// A non-empty description gets the date appended, as "desc (displayDate)". An empty
		// description becomes the date alone, except for subtype 1, whose date is already shown as
		// the value.
		if (statSubtype < 3)
		{
			if (description != null && description.length() > 0)
			{
				description += " (" + item.getString("displayDate") + ")";
			}
			else if (statSubtype != 1)
			{
				description = item.getString("displayDate");
			}

			// Both branches set icon visibility, aux text, enabled state, alpha and background, so
			// no styling carries over from a previously bound row.
			iconView.setVisibility(View.GONE);
			this.auxView.setText(null);
			setItemEnabled(false);
			valueView.setAlpha(1);
			this.itemView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			String auxInfo = item.getString("auxInfo");
			this.auxView.setText(auxInfo);

			if (item.getBoolean("milestoneReached"))
			{
				setItemEnabled(true);
				iconView.setVisibility(View.VISIBLE);
				valueView.setAlpha(1);
				this.itemView.setBackgroundColor(0xFFFEF3F4);
			}
			else
			{
				setItemEnabled(false);
				// INVISIBLE rather than GONE keeps the icon's space, so reached and unreached rows
				// line up. The value is drawn at half alpha.
				iconView.setVisibility(View.INVISIBLE);
				valueView.setAlpha(0.5f);
				this.itemView.setBackgroundColor(Color.WHITE);
			}
		}

		this.descriptionView.setText(description);

		ImageView badgeView = this.badgeView;
		if (map.containsKey("badge_image"))
		{
			LeaderboardManager leaderboardManager = LeaderboardManager.getInstance();
			IndexPath path = new IndexPath(indexPath);
			Bitmap image = null;
			String urlString = item.getString("badge_image");

			if (urlString != null)
			{
				// The file name is the part after the last "/". For example, ".../badges/gold.png"
				// gives "gold.png", and a string with no slash is used whole because -1 + 1 = 0.
				// An existing file is used with no age check.
				String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
				File outputFile = new File(leaderboardManager.campaignImagesDir, filename);
				if (outputFile.exists())
				{
					image = BitmapFactory.decodeFile(outputFile.getPath());
				}
				else
				{
					String url2 = item.getString("badge_image");
					// ImageCallback gets the target file, the row's path and kind 1. Until the
					// download arrives, the badge is set to a null bitmap.
					ImageCallback callback = new ImageCallback(outputFile, path, 1);

					ResponseCache.fetchUrl(url2, callback);
				}
			}

			badgeView.setImageBitmap(image);
		}
		else if (map.containsKey("badge"))
		{
			badgeView.setImageDrawable(ResortApplication.drawableByName(item.getString("badge")));
		}
		else
		{
			badgeView.setImageDrawable(ResortApplication.drawableByName("tr_award"));
		}
	}
}
