/*
 * Shows a tile with a title, an icon and a second image view. The second image is shown from the
 * extraImage key, or hidden when that key is absent.
 */
package com.welriria.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welriria.app.R;

import app.lifts.ResortApplication;

import model.Dictionary;

public class SimpleCellR extends BaseCell {

    public SimpleCellR(Context context) {
        super(context);
    }

    public SimpleCellR(Context context, Dictionary config) {
        super(context, R.layout.cell_simple_r, config);
        ImageView extraImageView = (ImageView) findViewById(R.id.extraImageView);
        setTitle();
        setImage();
        String image = config.getString("extraImage");
        // The extra image is loaded by name without tinting, unlike the main icon, which follows
        // tintColor.
        if( image==null) {
            extraImageView.setVisibility(View.GONE);
        }
        else {
            extraImageView.setVisibility(View.VISIBLE);
            extraImageView.setImageDrawable(ResortApplication.drawableByName(image));
        }
    }
}
