package app.lifts;

import sync.CloudSync;
import model.JsonArray;

/**
 * A CloudSync whose result, empty and error callbacks all do nothing.
 */
public final class EmptyActionCallback extends CloudSync
{
	public static EmptyActionCallback instance;

	@Override
	public final void onResult(JsonArray items, String key) {
	}

	@Override
	public final void onEmpty() {
	}

	@Override
	public final void onError(String message) {
	}
}
