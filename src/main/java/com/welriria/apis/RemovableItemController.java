package com.welriria.apis;

import android.content.Context;

/**
 * Holds the TableFragment whose item removeSelectedItem removes.
 */
public final class RemovableItemController extends u6.j_2 {

    public final TableFragment owner;

    public RemovableItemController(TableFragment controller, Context context) {
        super(context);
        this.owner = controller;
    }
}
