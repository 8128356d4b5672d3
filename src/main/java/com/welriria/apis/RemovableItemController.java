/*
 * A SwipeHelper that keeps the TableFragment it was made for, so swipe actions can reach that
 * table's rows.
 */
package com.welriria.apis;

import android.content.Context;

import swipe.SwipeHelper;

public final class RemovableItemController extends SwipeHelper {

    public final TableFragment owner;

    public RemovableItemController(TableFragment controller, Context context) {
        super(context);
        this.owner = controller;
    }
}
