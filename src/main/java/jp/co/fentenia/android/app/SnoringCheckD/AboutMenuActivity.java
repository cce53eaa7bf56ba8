/*
 * Shows a web page in a full-screen WebView, taking the URL from the launching intent and enabling
 * JavaScript and plugins. While a page loads, a progress dialog is shown and the four menu buttons
 * are disabled. Finishing the load hides the dialog and enables the buttons again. Links open
 * inside the WebView, except mailto links, which go to a mail app. A successful login callback
 * opens DocomoIFActivity with the returned HTML and closes this screen.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;

public class AboutMenuActivity extends Activity implements WebRequestTask.LoginListener {
	
	private final int mActivityID = SC4dConstants.ACTIVITY_ABOUTMENU;
	private CommonActivity mCommonAct = null;
	private WebView mWebview = null;
	private ProgressDialog mLoading = null;
	private String mUrl = null;
	

	private ImageButton mImgBtnTop = null;
	private ImageButton mImgBtnHelp = null;
	private ImageButton mImgBtnInfo = null;
	private ImageButton mImgBtnUser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		
		mCommonAct = new CommonActivity(this);

		// 前画面からの反映
		Intent intnet = AboutMenuActivity.this.getIntent();
		// The launching activity supplies the URL under a key held in string resources; it is
		// loaded further down.
		mUrl = intnet.getStringExtra(getString(R.string.extra_menu_url));

		// ダイアログ設定
		mLoading = new ProgressDialog(this) {
			// Back while the dialog is showing stops the page load and closes the dialog, instead
			// of leaving the activity.
			public void onBackPressed() {
				mWebview.stopLoading();
				cancel();
			}
		};
		
		// WebView設定
		mWebview = (WebView)findViewById(R.id.webview);
		// The client is set before loadUrl so that the first page's start and finish callbacks
		// also drive the dialog and buttons.
		mWebview.setWebViewClient(mWebViewListener);
        mWebview.getSettings().setJavaScriptEnabled(true);

        // プラグイン有効化
        WebSettings ws = mWebview.getSettings();
        // From FROYO (API 8) on, plugins are switched on with setPluginState; older releases only
        // offer the boolean setter.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
        	ws.setPluginState(WebSettings.PluginState.ON);
        } else {
        	ws.setPluginsEnabled(true);
        }

		// WEBページ遷移
		mWebview.loadUrl(mUrl);

		// メニューボタン
		mImgBtnTop = (ImageButton)findViewById(R.id.menu_top);
		mImgBtnTop.setOnClickListener(mCommonAct.mButtonMenuTopListener);
		mImgBtnHelp = (ImageButton)findViewById(R.id.menu_help);
		mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);
		mImgBtnInfo = (ImageButton)findViewById(R.id.menu_info);
		mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);
		mImgBtnUser = (ImageButton)findViewById(R.id.menu_user);
		mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);
	}

    // WebViewListener
    public WebViewClient mWebViewListener = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // ボタン無効化
            menuBtnValidity(false);
			mLoading.setMessage("ページを読み込んでいます…");
			mLoading.show();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // ボタン有効化
            menuBtnValidity(true);
			mLoading.dismiss();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        	
        	// A mailto link is handed to a mail app through ACTION_SENDTO and the current page is
        	// reloaded. Any other URL loads in this WebView, and returning true marks the URL as
        	// handled here.
        	if ( url.startsWith("mailto:")) {
        		
        		Uri uri = Uri.parse(url);
        		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        		AboutMenuActivity.this.startActivity(mailIntent);
        		webView.reload();
        	
        	} else {
        		webView.loadUrl(url);
        	}
        	
            return true ;
        }
    };
    
	/**
	 * All four buttons change together, so no menu action can start while a page is loading.
	 */
	private void menuBtnValidity(boolean flg) {
		mImgBtnTop.setEnabled(flg);
		mImgBtnHelp.setEnabled(flg);
		mImgBtnInfo.setEnabled(flg);
		mImgBtnUser.setEnabled(flg);
	}

	@Override
	public void onDestroy() {
		// Closing the dialog here keeps it from outliving the activity if the activity is
		// destroyed during a load.
		mLoading.dismiss();
		super.onDestroy();
	}

	@Override
	public void requestSuccess(String strWebPages) {
		// Intent Start
		Intent intent = new Intent(this, DocomoIFActivity.class);
		// The fetched HTML is passed along as an extra, and finish removes this screen from the
		// back stack.
		intent.putExtra(getString(R.string.extra_showhtml), strWebPages);
		startActivityForResult(intent, SC4dConstants.ACTIVITY_DOCOMO_IF);
		finish();
	}

	@Override
	public void requestError() {
	}

    
}
