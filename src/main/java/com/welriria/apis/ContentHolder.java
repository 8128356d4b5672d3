package com.welriria.apis;

import android.webkit.WebSettings;
import android.webkit.WebView;

import app.lifts.ConditionsData;
import model.Dictionary;
import model.JsonArray;

/** A row that shows a web page or HTML in an embedded {@code WebView} -- the conditions tab's link row, an event description,
 *  or a water-detail row, depending on {@code kind}. */
public final class ContentHolder extends TypedItemHolder {

	public final int kind;
	public final TableFragment dataSource;

	public ContentHolder(TableFragment dataSource, int kind) {
		super(dataSource, 1);
	    this.kind = kind;
	    this.dataSource = dataSource;
	}

	@Override
	public void bind(IndexPath position) {
		switch (kind) {

		// A page url, or HTML looked up by its display key.
		case 0: {
		    // Each conditions section holds one link row, so the section index picks it.
		    JsonArray content = ConditionsViewController.getSections((ConditionsViewController) dataSource);
			Dictionary linkRow = (Dictionary) content.get(position.section);
		    if (linkRow.map.containsKey("url")) {
				String url = linkRow.getString("url");
			    WebView renderer = (WebView) view;
			    WebSettings settings = renderer.getSettings();
			    // JavaScript and automatic images are enabled only on the url path; the HTML path
			    // goes through loadHtml.
			    settings.setJavaScriptEnabled(true);
			    settings.setLoadsImagesAutomatically(true);
			    renderer.loadUrl(url);
		    } else {
			    String key = linkRow.getString("displayKey");
			    Dictionary value = ConditionsData.getInstance().values.getDictionary(key);
			    // When the key has no entry or no value, nothing is loaded, and the WebView keeps
			    // whatever it showed before.
			    String html = value != null ? value.getString("value") : null;
			    if (html != null)
			    	loadHtml(html);
		    }
		    break;
		}

		// Event description.
		case 1:
			loadHtml(((EventsSection) dataSource).data.getString("eventDescription"));
		    break;

		// Water body details -- one html entry per row.
		default: {
			WaterDetailViewController detail = (WaterDetailViewController) dataSource;
		    // Each row's "dataKey" names the entry in detail.item that holds that row's HTML.
		    Dictionary dataRow = (Dictionary) detail.list.get(position.row);
		    loadHtml(detail.item.getString(dataRow.getString("dataKey")));
		    break;
		}

		}
	}
}
