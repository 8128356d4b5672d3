/*
 * Abstract FeedListener base class whose shared NONE constant is set to zero by its static
 * initializer.
 */
package app.lifts;

import android.graphics.drawable.ColorDrawable;

import app.callbacks.FeedListener;

public abstract class BaseFeature implements FeedListener {
	public static final int NONE;

	static {
		NONE = 0;
		ColorDrawable color = ResortApplication.transparentColor;
	}
}
