/*
 * Row holder for spacer cells: wraps the given view and binds nothing.
 */
package com.welriria.apis;

import android.view.View;

public final class SpacerHolder extends BaseCellHolder
{

	@Override
	public final void bind(IndexPath indexPath) {}

	public SpacerHolder(TableFragment controller, View itemView)
	{
		super(controller, itemView);
	}
}
