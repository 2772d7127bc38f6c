/*
 * Shows one article in a WebView, loading the "link" extra passed by Media, with a spinner dialog
 * until a page finishes. Section buttons open another screen and return RESULT_OK, which makes
 * Media finish as well. Home and Back just finish, returning to Media with no result.
 */
package com.application.tf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MediaDetail extends Activity implements View.OnClickListener,
		ImageInterface {

	private Button btnList, btnFav, btnHome, btnBack, btnConnect;
	private WebView webView;
	private MyProgressDialog progressDialog;
	private AdView adView;
	private LinearLayout lnrAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tfmediadetail);
		// Registers with SplashScreen like Media. Here call() does nothing because this screen has
		// no custom background.
		SplashScreen.imageInterface = this;
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		showAdd();
		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnHome = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnBack = (Button) findViewById(R.id.btnBack);
		webView = (WebView) findViewById(R.id.webview);

		btnList.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		progressDialog = new MyProgressDialog(this);
		// Reads the extra off the UI thread, then posts the WebView setup back, because the
		// WebView may only be touched on the UI thread. A missing extra throws, and the catch
		// dismisses the spinner.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String link = getIntent().getExtras().getString("link")
							.trim();
					Log.e("link", link);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setVerticalScrollBarEnabled(false);
							webView.setHorizontalScrollBarEnabled(false);
							webView.getSettings().setPluginsEnabled(true);
							webView.getSettings()
									.setLoadsImagesAutomatically(true);
							float density = getResources()
									.getDisplayMetrics().density;
							// The scale is a percentage; for example, density 2 gives 70.
							webView.setInitialScale((int) (35 * density));
							// The client keeps link navigation inside this WebView and dismisses
							// the spinner.
							webView.setWebViewClient(new InsideWebViewClient());
							webView.loadUrl(link);
						}
					});
				} catch (Exception e) {
					Log.e("mediadetail", e.toString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}

			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		if (v == btnList) {
			Intent intent = new Intent(this, ListScreen.class);
			startActivity(intent);
			// RESULT_OK tells Media to finish as well, so the back stack holds only the new
			// section.
			setResult(RESULT_OK);
			finish();
		} else if (v == btnFav) {
			Intent intent = new Intent(this, Favourite.class);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else if (v == btnConnect) {
			Intent intent = new Intent(this, Connect.class);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else if (v == btnHome) {
			finish();
		} else if (v == btnBack) {
			finish();
		}

	}

	@Override
	public void call() {
	}

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});

		}
	}

	public void showAdd() {
		try {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
