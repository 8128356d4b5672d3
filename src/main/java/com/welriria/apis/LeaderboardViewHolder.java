/*
 * Binds one leaderboard row. Section 0 is the current user's own row, and every other section
 * takes its entry from the cached group's "leaderboard" array by row index. The data comes from
 * state shared on the LeaderboardManager singleton: sign-in status, cachedGroup, the "order_by"
 * parameter, additionalProperties and userGroupId. The owning fragment's tab indices decide which
 * stat columns are filled. Avatars come from a file cache in leaderImagesDir, and a missing or
 * expired file triggers an authorized download handed to ImageCallback.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.ImageCallback;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.lifts.ResponseCache;
import model.Dictionary;
import model.JsonArray;

public final class LeaderboardViewHolder extends BaseCellHolder
{
	/**
	 * The owning fragment; its verticalTabIndex, daysTabIndex and tracksTabIndex are read on every
	 * bind to choose which columns get text.
	 */
	public final LeaderboardFragment leaderboardController;

	public final TextView firstStatView;
	public final TextView labelView;
	public final TextView messageView;
	public final TextView rankView;
	public final ImageView avatarView;
	public final TextView initialsView;
	public final TextView nameView;
	public final TextView scoreView;

	public LeaderboardViewHolder(LeaderboardFragment controller)
	{
		// The row is inflated against the recycler view for its layout params but not attached
		// (false), because the recycler view adds the item itself.
		super(controller, controller.vInflater.inflate(R.layout.r_leader_row, controller.recyclerView, false));
		this.leaderboardController = controller;
		View itemView = this.itemView;
		this.rankView = itemView.findViewById(R.id.rank);
		this.avatarView = itemView.findViewById(R.id.avatar);
		this.initialsView = itemView.findViewById(R.id.initials);
		this.nameView = itemView.findViewById(R.id.name);
		this.scoreView = itemView.findViewById(R.id.score);
		this.firstStatView = itemView.findViewById(R.id.firstStat);
		this.labelView = itemView.findViewById(R.id.label);
		this.messageView = itemView.findViewById(R.id.message);

		// Clips the avatar bitmap to the view's outline, so the picture takes the shape of the
		// view's background.
		this.avatarView.setClipToOutline(true);
		// Rows start disabled; the last step of bind re-enables only section 0.
		this.setItemEnabled(false);
	}

	@Override
	public final void bind(IndexPath indexPath)
	{
		int section = indexPath.section;
		TextView firstStatView = this.firstStatView;
		TextView rankView = this.rankView;
		TextView nameView = this.nameView;
		ImageView avatarView = this.avatarView;
		TextView labelView = this.labelView;
		TextView initialsView = this.initialsView;
		TextView messageView = this.messageView;
		TextView scoreView = this.scoreView;

		Dictionary userRow = null;

		// Placeholder for the user's own row while signed out. Every view is set explicitly so
		// nothing from a previously bound row stays visible.
		if (section == 0 && !LeaderboardManager.getInstance().isSignedIn())
		{
			nameView.setText("Me");
			if (ResortApplication.offlineMode)
				messageView.setText("You must be signed in to see your stats");
			else
				messageView.setText("Sign in to post & see your stats");

			rankView.setText("…");
			initialsView.setText("??");
			scoreView.setText(null);
			firstStatView.setText(null);
			labelView.setText(null);
			avatarView.setImageBitmap(null);
			messageView.setVisibility(View.VISIBLE);
		}
		else
		{
			String[] unitLabels = LeaderboardFragment.imperialLabels;
			Dictionary group = LeaderboardManager.getInstance().cachedGroup;

			// Section 0 reads the "user" dictionary of the cached group; other sections read
			// leaderboard[row].
			if (indexPath.section == 0)
			{
				userRow = (Dictionary) group.getDictionary("user");
			}
			else
			{
				JsonArray leaders = group.getArray("leaderboard");
				userRow = (Dictionary) leaders.get(indexPath.row);
			}

			if (userRow != null)
			{
				messageView.setVisibility(View.GONE);

				String statType = LeaderboardManager.getInstance().leaderboardParams.getString("order_by");
				String userName = userRow.getString("display_name");
				float total = 0;
				String firstStat;
				String lastStat = "total_tracks";

				// Privacy substitutions apply only when userGroupId is 0. is_private is checked
				// first, so it wins when both flags are set.
				if (LeaderboardManager.getInstance().userGroupId == 0)
				{
					if (userRow.getBoolean("is_private"))
					{
						userName = "Anonymous";
					}
					else if (userRow.getBoolean("force_hide_display_name"))
					{
						userName = "Name Hidden";
					}
				}

				// The ordered stat's value sits under "total", and the score column then comes
				// from additionalProperties[0]. With order_by "total_tracks": the score is
				// row[additionalProperties[0]], firstStat is "total_days_skied", and lastStat
				// becomes "total". With order_by "total_days_skied": firstStat is "total" and
				// lastStat stays "total_tracks". For any other order_by, the score is
				// row["total"]. statType now holds the stat whose format is chosen further down.
				if (statType.equals("total_days_skied"))
				{
					statType = LeaderboardManager.getInstance().additionalProperties.get(0).toString();
					total = userRow.getFloat(statType);
					firstStat = "total";
				}
				else
				{
					if (statType.equals("total_tracks"))
					{
						statType = LeaderboardManager.getInstance().additionalProperties.get(0).toString();
						total = userRow.getFloat(statType);
						lastStat = "total";
					}
					else
					{
						total = userRow.getFloat("total");
					}
					firstStat = "total_days_skied";
				}

				String rank = userRow.getString("rank");

				Bitmap image = null;

				LeaderboardManager leaderboardManager = LeaderboardManager.getInstance();
				IndexPath path = new IndexPath(indexPath);

				if (userRow.getBoolean("has_profile_image"))
				{
					boolean fetchImage = true;
					String fileName = userRow.getString("urr_id");
					File imageFile = new File(leaderboardManager.leaderImagesDir, fileName);

					if (imageFile.exists())
					{
						long currentTime = System.currentTimeMillis();
						long fileModTime = imageFile.lastModified();
						// A cached file is used only while it is younger than 5 × sessionTimeout
						// milliseconds from its modification time; older or missing files are
						// downloaded again.
						if (currentTime < 5L * ResortApplication.sessionTimeout + fileModTime) //  cache images for 5*sessionTimeout
						{
							image = BitmapFactory.decodeFile(imageFile.getPath());
							fetchImage = false;
						}
					}

					if (fetchImage)
					{
						// Requests apiBaseUrl + "users/<urr_id>/profile_image" with a bearer
						// token. The callback writes to the same file path, and the row shows
						// initials until then.
						String urlPath = "users/" + fileName + "/profile_image";
						Request.Builder requestBuilder = new Request.Builder();
						String apiBase = LeaderboardManager.apiBaseUrl;
						String fullUrl = apiBase + urlPath;
						requestBuilder.url(fullUrl);

						String token = AppPrefs.getString("appAuthToken");
						String authorizationValue = "Bearer " + token;
						requestBuilder.header("Authorization", authorizationValue);
						Request request = requestBuilder.build();

						ImageCallback callback = new ImageCallback(imageFile, path, 0);
						ResponseCache.enqueueCall(0, request, callback);
					}
				}

				if (image != null)
				{
					avatarView.setImageBitmap(image);
					initialsView.setText(null);
				}
				else
				{
					Pattern pattern;
					Matcher matcher;

					avatarView.setImageBitmap(null);
					String initialsStr = "";

					// Initials come from the first pattern's first match. If it fails, the
					// fallback pattern is searched from position 0, and all capture groups of the
					// match are concatenated. If neither matches, the first character is used; a
					// null name gives an empty string. The result is upper-cased.
					if (userName != null)
					{
						pattern = DataUtils.initialsPattern;
						matcher = pattern.matcher(userName);
						boolean matches = matcher.find();

						if (!matches)
						{
							pattern = DataUtils.fallbackInitialsPattern;
							matcher = pattern.matcher(userName);
							matches = matcher.find(0);
						}

						if (matches)
						{
							int count = matcher.groupCount();
							for (int g=1; g<=count; g++)
								initialsStr = initialsStr + matcher.group(g);
						}
						else if (userName.length() > 0)
							initialsStr = userName.substring(0,1);
					}
					else
					{
						GregorianCalendar calendar = DataUtils.calendar;
					}

					initialsView.setText(initialsStr.toUpperCase());
				}

				rankView.setText(rank);
				// The own row is always titled "Me", even when a privacy substitution changed
				// userName.
				nameView.setText(indexPath.section == 0 ? "Me" : userName);

				// A score is shown only when the fragment has a vertical tab.
				if (this.leaderboardController.verticalTabIndex >= 0)
				{
					// Metres become feet (×3.28084) when not metric, are truncated, and are
					// grouped for the locale. Example: 1000 m → 3280.84 → 3280 → "3,280".
					if (statType.equals("total_distance_vertical"))
					{
						if (!DataUtils.metric)
							total *= 3.28084f;
						long mt = (long) total;
						NumberFormat formatter = NumberFormat.getInstance();
						scoreView.setText(formatter.format(mt));
					}
					else if (statType.equals("total_distance_surface"))
					{
						// Metres become kilometres, or miles when not metric, with one decimal.
						// Example: 16093.44 → 16.09344 km → "16.1", or "10.0" miles.
						String formatString = "%.1f";
						if (!DataUtils.metric)
							scoreView.setText(String.format(formatString, (total / 1000) / 1.609344f));
						else
							scoreView.setText(String.format(formatString, total / 1000));
					}
					else if (statType.equals("speed_average") || statType.equals("speed_max"))
					{
						// The value is treated as metres per second: ×3.6 gives km/h, and
						// ÷1.609344 gives mph. Example: 10 → 36 → "36.0" km/h, or "22.4" mph.
						double speed = total * 3600 / 1000;
						if (!DataUtils.metric)
							speed /= 1.609344;
						String formatString = "%.1f";
						scoreView.setText(String.format(formatString, speed));
					}
					else
					{
						scoreView.setText("??");
					}
				}
				else
				{
					scoreView.setText(null);
				}

				// firstStat fills its own column only when both the days and tracks tabs exist.
				// The label shows the tracks-side stat when a tracks tab exists, otherwise the
				// days-side stat.
				if (this.leaderboardController.daysTabIndex >= 0 && this.leaderboardController.tracksTabIndex >= 0)
				{
					firstStatView.setText(userRow.getString(firstStat));
				}

				if (this.leaderboardController.tracksTabIndex >= 0)
				{
					labelView.setText(userRow.getString(lastStat));
				}
				else if (this.leaderboardController.daysTabIndex >= 0)
				{
					labelView.setText(userRow.getString(firstStat));
				}
			}
		}

		// Only the own row is left enabled, whether or not the user is signed in.
		this.setItemEnabled(indexPath.section == 0);
	}
}
