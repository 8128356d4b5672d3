/*
 * Fragment that shows a web page either as a full-screen dialog or as an embedded page. The
 * content is an HTML string, a URL, or a PDF bundled in the assets. The static factories fill the
 * arguments bundle created in the constructor, and onCreateView reads it. onCreate records the
 * dialog mode and the activity before onCreateView picks a layout, and onStart applies dialog
 * sizing afterwards. WebView state is saved and restored across recreation, and pause and resume
 * are forwarded to the WebView.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.Dictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.GregorianCalendar;

public class WebViewController extends DialogFragment
{
	public static final String LOG_TAG = "WebView";
	/**
	 * Keys into the arguments bundle read by onCreateView and onStart.
	 */
	public static final String kString = "string";
	public static final String kURL = "url";
	public static final String kHandoff = "handoff";
	public static final String kHideButtons = "hideButtons";
	public static final String kOpenInApp = "openInApp";
	public static final String kMessage = "message";
	public static final String kZoom = "zoom";

	WebView wView;
	ImageButton fButton, bButton;
	Button doneButton;
	MainActivity pa;
	/**
	 * Installed as the arguments in the constructor so the factories and hideButtons can write to
	 * it. onCreateView replaces it with getArguments(), which after recreation is the restored
	 * bundle.
	 */
	public Bundle args = new Bundle();
	private boolean isDialog;

	public WebViewController() {
		args.putBoolean("rotatable", true);
		setArguments(args);
	}

	private void animate(WebView view)
	{
		view.startAnimation(AnimationUtils.loadAnimation(pa, android.R.anim.fade_in));
	}

	@Override
	public int getTheme() {
		return R.style.Theme_WebViewDialog;
	}

	/**
	 * Takes effect only if called before the view is created, since onCreateView and onStart read
	 * the flag.
	 */
	public void hideButtons()
	{
		args.putBoolean(kHideButtons, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read here because onCreateView needs it to choose between the dialog and page layouts.
		isDialog = getShowsDialog();
		pa = (MainActivity) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (pa.isTrackingAllowed())
			menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(isDialog ? R.layout.r_web_dialog : R.layout.r_web, container, false);

		args = getArguments();

		setHasOptionsMenu(true);

		RelativeLayout layout = view.findViewById(R.id.webLayout);
		// OR-ing with 0xff000000 forces full opacity whatever alpha the colour resource has.
		layout.setBackgroundColor(ResortApplication.instance.getColor(R.color.xi_app_red) | 0xff000000);

		fButton = view.findViewById(R.id.fBack);
		fButton.setOnClickListener(new WebNavClickListener(this, 0));

		bButton = view.findViewById(R.id.bBack);
		bButton.setOnClickListener(new WebNavClickListener(this, 1));

		doneButton = view.findViewById(R.id.doneWeb);
		doneButton.setOnClickListener(new WebNavClickListener(this, 2));

		// Hiding the buttons removes the whole button bar layout.
		if (args.getBoolean(kHideButtons))
			layout.setVisibility(View.GONE);

		wView=view.findViewById(R.id.r_webView);

		WebSettings settings = wView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);

		wView.setWebChromeClient(new WebChromeClient());
		wView.setWebViewClient(new WebNavigationClient(this, 1));

		// Restored WebView state takes priority over the arguments. Otherwise a kString HTML body
		// wins over kURL.
		if (savedInstanceState != null)
		{
			wView.restoreState(savedInstanceState);
		}
		else
		{
			String string = args.getString(kString);
			if (string != null)
			{
				// The HTML header is prepended and loaded with no base URL.
				string = DataUtils.htmlHeader + args.getString(kString);
				wView.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);
			}
			else
			{
				String url = args.getString(kURL);
				if (url != null)
				{
					if (!url.contains("://"))
					{
						url = "http://" + url;
					}
					else if (url.startsWith("dynamic://"))
					{
						// The dynamic scheme is replaced entirely by a driving-directions maps URL
						// whose destination is the config value "directionsBase"; the rest of the
						// original URL is dropped.
						String destination = ResortApplication.configDict.getString("directionsBase");
						url = "https://www.google.com/maps/dir/?api=1&destination=" + destination + "&travelmode=driving";
					}
					else if (url.startsWith("file://"))
					{
						if (!url.matches(".*\\.[a-z0-9]*$"))
						{
							url += ".html";
						}
						else if (url.endsWith(".pdf"))
						{
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							String fileLocation = url.substring("file://".length());
							String outputName = args.getString("pageTitle") + ".pdf";
							GregorianCalendar calendar = DataUtils.calendar;

							String authority = ResortApplication.resourcePackage + ".fileprovider";
							Uri outputUri = null;

							try
							{
								File file = new File(ResortApplication.appContext.getCacheDir(), outputName);
								AssetManager mgr = ResortApplication.appContext.getAssets();
								InputStream in = mgr.open("pdfs/" + fileLocation);
								OutputStream out = new FileOutputStream(file);
								byte[] buf = new byte[4 * 1024];
								int len;

								while((len = in.read(buf)) > 0)
								{
									out.write(buf, 0, len);
								}
								out.close();
								in.close();

								outputUri = FileProvider.getUriForFile(ResortApplication.appContext, authority, file);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							if (outputUri != null)
							{
								FragmentManager fragmentManager = pa.getSupportFragmentManager();

								// remove this page from the back stack before handing off to the PDF viewer
								fragmentManager.popBackStack();
								pdfIntent.setDataAndType(outputUri, "application/pdf");
								// The read-permission flag lets the external viewer open the
								// provider URI.
								pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

								try
								{
									// Whether the viewer starts or the toast is shown, the
									// fragment returns a null view.
									startActivity(pdfIntent);
									view = null;
									return view;
								}
								catch (Exception e) {}
							}

							ResortApplication.showToast(Toast.LENGTH_SHORT, "Unable to display PDF document");
							view = null;
							return view;
						}
					}

					// A URL is loaded only when the network is available; otherwise the WebView
					// stays empty.
					if (ResortApplication.isNetworkAvailable())
					{
						WebSettings webSettings = wView.getSettings();
						webSettings.setUseWideViewPort(true);

						if (url.endsWith(".pdf") || url.endsWith(".docx"))
						{
							try {
								// Remote .pdf and .docx URLs are wrapped in an embedded online
								// document viewer, with the original URL encoded as a query
								// parameter.
								url = "http://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
							}
							catch (Exception e) { e.printStackTrace(); }
						}
						wView.loadUrl(url);
					}
				}
			}
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		wView.loadUrl("");
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		wView.onPause();
		ResortApplication.showSpinner(null);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		wView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		try {
			// Exceptions from saveState are caught so the fragment's own state is still saved
			// below.
			wView.saveState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// In dialog mode, hiding the buttons also makes the dialog non-cancelable. The WebView's
		// top margin is cleared, the window fills the screen over a transparent background, and
		// the Done button is shown.
		if (isDialog)
		{
			if (args.getBoolean(kHideButtons))
				setCancelable(false);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wView.getLayoutParams();
			layoutParams.topMargin = 0;
			wView.setLayoutParams(layoutParams);
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			getDialog().getWindow().setBackgroundDrawable(ResortApplication.transparentColor);
			doneButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies only the "url" entry of the item; no page title is set.
	 */
	public static WebViewController newInstance(Dictionary infoItem)
	{
		WebViewController webViewController = new WebViewController();
		Bundle bundle = webViewController.getArguments();
		bundle.putString(kURL, infoItem.getString(kURL));

		return webViewController;
	}

	public static WebViewController newInstance(String url, String title)
	{
		WebViewController webViewController = new WebViewController();
		Bundle bundle = webViewController.getArguments();
		bundle.putString(kURL, url);
		bundle.putString("pageTitle", title);

		return webViewController;
	}

	public static WebViewController newInstanceWithString(String htmlString, String pageTitle)
	{
		WebViewController webViewController = new WebViewController();
		Bundle bundle = webViewController.getArguments();
		bundle.putString(kString, htmlString);
		bundle.putString("pageTitle", pageTitle);

		return webViewController;
	}
}
