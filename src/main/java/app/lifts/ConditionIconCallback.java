package app.lifts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import app.work.ApiCallback;

/**
 * Puts a downloaded forecast icon into the day's slot of dayIcons and announces the forecast
 * change.
 */
public final class ConditionIconCallback extends ApiCallback
{
	public final ConditionsData owner;
	public final int dayIndex;

	public ConditionIconCallback(ConditionsData owner, int dayIndex) {
		this.owner = owner;
		this.dayIndex = dayIndex;
	}

	@Override
	public void onSuccess(Object result) {
		// A body that is no image decodes to null and leaves the slot as it is.
		if (result != null) {
			this.owner.dayIcons[this.dayIndex] = new BitmapDrawable(ResortApplication.resources, (Bitmap) result);
			ResortApplication.broadcastIntent(ConditionsData.forecastUpdatedAction);
		}
	}

	@Override
	public void onFailure(Exception error) {
		error.printStackTrace();
	}

	@Override
	public void onHttpError(int status) {
		Log.e("ConditionsManager", String.format("HTTP error: status %d", status));
	}
}
