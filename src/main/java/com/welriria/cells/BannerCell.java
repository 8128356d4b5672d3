/*
 * Builds a banner tile from the shared notice held by NoticeManager rather than from the cell
 * config. It then writes the notice's url and title back into the config so that BaseCell's title
 * formatting picks them up.
 */
package com.welriria.cells;

import android.content.Context;
import android.widget.TextView;

import com.welriria.app.R;

import app.lifts.NoticeManager;

import model.Dictionary;

public class BannerCell extends BaseCell {
    public BannerCell(Context context) {
        super(context);
    }

    public BannerCell(Context context, Dictionary config) {
        super(context, R.layout.cell_banner, config);
        String message;
        TextView bannerText = (TextView) BannerCell.this.findViewById(R.id.bannerText);
        Dictionary notice = NoticeManager.getInstance().tileDictionary;
        message = notice.getString("message");
        String v0 = notice.getString("url");
        // With no url the tile's button is disabled. With a url, a hint is appended to the message
        // and the url is stored under the url key.
        if(v0 == null || v0.length() <= 0) {
            BannerCell.this.button.setEnabled(false);
        }
        else {
            message = message + " Tap for more information…";
            config.put(v0, "url");
        }

        String title = notice.getString("title");
        if(title == null || title.length() == 0) {
            config.put(Boolean.valueOf(true), "hideTitle");
        }
        else {
            config.put(title, "shortName");
        }

        // Must come after the config writes above, because formatTitle reads hideTitle and
        // shortName from the same dictionary.
        BannerCell.this.setTitle();
        if(BannerCell.standardFace != null) {
            bannerText.setTypeface(BaseCell.standardFace);
        }

        bannerText.setText(message);
    }
}
