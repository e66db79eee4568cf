/*
 * Hosts an X5 WebView for browsing pages and pulling entity data out of the current page with a
 * JavaScript scraping script. Scripts come from the SpiderCatagoryInfo list in the arguments, and
 * on each page start the WebViewClient stores the first script whose URL prefixes match into
 * spiderCode. setHeaderView passes this fragment to the hosting activity as its
 * WebSeachTopBarClickListener, and backAction and foundAction attach handlers to the views they
 * receive; the found handler runs spiderCode in the page. The script reports back through the
 * HTMLOUT interface, whose showHTML parses the JSON into SearchFromWebData and opens
 * SearchFromWebDialogFragment with it.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bralenex.R;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.data.SpiderCatagoryInfo;
import com.meldaren.recommandationapp.inteface.WebSeachTopBarClickListener;
import com.meldaren.recommandationapp.ui.SearchEntityFromWebActivity;
import com.meldaren.recommandationapp.ui.popdialog.SearchFromWebDialogFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebView;

import java.util.ArrayList;

public class SearchEntityFromWebFragment extends BaseFragment implements WebSeachTopBarClickListener {
	/**
	 * Loaded only when curUrl is still null, which happens only when the fragment has no
	 * arguments; a missing "url" key yields an empty string instead.
	 */
	private static final String mHomeUrl = "http://m.douban.com/movie/subject/10727641";

	private static final String TAG = "SdkDemo";
	private TextView mForward;
	private TextView mBack;
	private TextView mRefresh;
	private X5WebView mWebView;
	private String curUrl;
	private ProgressBar proBar;
	/**
	 * Result of the last scrape; cleared on every page start and replaced by showHTML.
	 */
	private SearchFromWebData mSplideData;
	/**
	 * Initial script; onPageStarted nulls spiderCode and may replace it, so this value applies
	 * only before the first page starts. The script builds name, an id from the URL path, and one
	 * image, then trims each '/'-separated meta item: items before the director item that lack the
	 * duration or director suffix become genres, the director item sets step to 1, and later items
	 * without the release suffix become casts. The JSON goes to window.HTMLOUT.showHTML.
	 */
	private String spiderCode = "var data = {" +
			"directors:[]," +
			"casts:[]," +
			"genres:[]" +
			"};" +
			"data.name=$('h1.title').text();" +
			"data.doubanId=location.href.split('?')[0].split('/')[5];" +
			"data.images=[$('.subject-info > .right > img').attr('src').replace(\'movie_poster_cover/lpst\', \'photo/photo\')];" +
			"var desc = $('.subject-info > .left > p.meta').text();" +
			"var step=0;" +
			"descs=desc.split('/').forEach(function(item){" +
				"item=item.replace(/(^\\s*)|(\\s*$)/g,'');" +
				"var il=item.length;" +
				"if(item.substr(il-2,il)!='分钟'&&item.substr(il-4,il)!='(导演)'&&step==0){" +
					"data.genres.push(item);" +
				"};" +
				"if(item.substr(il-4,il)=='(导演)'){" +
					"data.directors.push(item.substr(0,il-4));" +
					"step=1" +
				"}else if(item.substr(il-2,il)!='上映'&&step==1){" +
					"data.casts.push(item);" +
				"}" +
			"});" +
			"window.HTMLOUT.showHTML(JSON.stringify(data));";

	private ArrayList<SpiderCatagoryInfo> cataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		if (getArguments() != null) {
			curUrl = getArguments().getString("url", "");
			// cataList stays null when there are no arguments or no intent_data; the null checks
			// here and in onPageStarted cover that case.
			cataList = (ArrayList<SpiderCatagoryInfo>) getArguments().get("intent_data");
		}
		// A non-empty list gets one extra entry appended, filled by its getCatagoryInfo call;
		// matching stops at the first hit, so this entry is tried last.
		if (cataList != null && cataList.size() != 0) {
			SpiderCatagoryInfo texturl = new SpiderCatagoryInfo();
			texturl.getCatagoryInfo();
			cataList.add(texturl);
		}
		try {
			// Build.VERSION.SDK is a string, so parsing it can throw, and the catch absorbs that;
			// API 11 is the first level with the hardware acceleration window flag.
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				getActivity().getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mContentView = View.inflate(getActivity(), R.layout.fragment_webview, null);
		proBar = (ProgressBar) mContentView.findViewById(R.id.webview_progress);

		mWebView = (X5WebView) mContentView.findViewById(R.id.webView1);
		mBack = (TextView) mContentView.findViewById(R.id.btn_back);
		mForward = (TextView) mContentView.findViewById(R.id.btn_forward);
		mRefresh = (TextView) mContentView.findViewById(R.id.btn_refresh);
		
		// Must run after the views above are found, since it attaches listeners to them and loads
		// the first URL.
		init();
		
		((SearchEntityFromWebActivity)getActivity()).setHeaderView(false, this);

		return mContentView;

	}

	private void init() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		mForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
				// Returning false keeps every link loading inside this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				proBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadResource(WebView webView, String s) {
				super.onLoadResource(webView, s);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "onPageStarted: " + url);
				// Each navigation resets the script and the previous result, so neither can be
				// applied to the new page.
				curUrl = url;
				mSplideData=null;
				spiderCode = null;
				// Pick the scraping script whose URL prefix matches the page being loaded
				if (cataList!=null&&cataList.size()!=0) {
					// Search goes in list order, then entry order; a prefix matches when the URL
					// contains it or it contains the URL, and the first match returns from
					// onPageStarted. An entry with no prefixes sets spiderCode to null but does
					// not stop the search.
					for (int i = 0; i < cataList.size(); i++) {
						for (int j = 0; j < cataList.get(i).list.size(); j++) {
							String[] tempUrl = cataList.get(i).list.get(j).getPrefixList();
							if (tempUrl==null||tempUrl.length==0) {
								spiderCode = null;
							}else{
								for (int k = 0; k < tempUrl.length; k++) {
								if (curUrl.contains(tempUrl[k]) || tempUrl[k].contains(curUrl)) {
									spiderCode = cataList.get(i).list.get(j).script;
									Log.d("HTML", spiderCode);
									return;
									}
								}	
							}
							
						}
					}
				}
			};
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public void onReceivedTitle(WebView webView, String s){
				 // The catch absorbs failures such as a null activity after detach or a host of a
				 // different type.
				 try {
					((SearchEntityFromWebActivity)getActivity()).setWebViewUri(s);
			    }catch(Exception e) {
			    	
			    }
			 }

			@Override
			public void onProgressChanged(WebView webView, int i) {
				// The bar is shown for any progress below 100 and hidden at 100; onPageFinished
				// hides it as well.
				if (i == 100){
					proBar.setVisibility(View.GONE);
				}else{
					proBar.setVisibility(View.VISIBLE);
				}
				proBar.setProgress(i);
				super.onProgressChanged(webView, i);
			}
		});
		 
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
				Log.d(TAG, "url: " + url);
				Uri uri = Uri.parse(url);
				// Downloads are handed to whatever app handles ACTION_VIEW for that URL, not done
				// in the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// The extension is non-null only when the X5 core is in use.
		if ((mWebView.getX5WebViewExtension() != null)) {

			Log.e("robins", "CoreVersion_FromSDK::" + mWebView.getX5WebViewExtension().getQQBrowserVersion());
			mWebView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension() {

				@Override
				public Object onMiscCallBack(String s, Bundle bundle) {
					return null;
				}

			});
		} else {
			Log.e("robins", "CoreVersion");
		}
		
		// 监听js方法
		mWebView.addJavascriptInterface(new MyJavaScript(), "HTMLOUT");
		
		// JavaScript must be on for the scraping script and its HTMLOUT callback to run.
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);

		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(false);
		// The app cache has no size limit; the cache, database and geolocation stores live in
		// app-private directories.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		long time = System.currentTimeMillis();
		if (curUrl == null) {
			mWebView.loadUrl(mHomeUrl);
		} else {
			mWebView.loadUrl(curUrl.toString());
		}

		// createInstance has to come before getInstance, or there is no manager to sync.
		CookieSyncManager.createInstance(getActivity());
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void backAction(View view) {
		// A null view is ignored; after going back, mBack stays enabled only while more history
		// remains.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						if (mWebView.canGoBack()) {
							mBack.setEnabled(true);
						} else {
							mBack.setEnabled(false);
						}
					}
				}
			});
		}
	}

	@Override
	public void foundAction(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null spiderCode means no script matched the current page; otherwise loadUrl
				// runs the script in the page, which then calls showHTML.
				if(spiderCode ==null){
	   				 Toast.makeText(getActivity(), "无法从此网页中获取信息", Toast.LENGTH_SHORT).show();
	   			 }else {
		   			 mWebView.loadUrl(spiderCode);
	   			 }
			}
		});
	}

	@Override
	public void setUri(String data) {
		// Loads whatever string it receives, whether a page URL or script.
		mWebView.loadUrl(data);
	}

	@Override
	public boolean onFragmentBackPressed() {
		// Returns true when the WebView had history and used the back press; false leaves it to
		// the caller.
		boolean handler = false;
		if(mWebView.canGoBack()){
			 mWebView.goBack();
			 if(mWebView.canGoBack()){
			 	mBack.setEnabled(true);
			 }else{
			 	mBack.setEnabled(false);
			 }
			handler = true;
		}
		return handler;
	}
	class MyJavaScript {
        // 加 android:JavascriptInterface 可兼容4.2或以上版本
        @JavascriptInterface
        public void showHTML(String html) {
			// A parse failure or an empty name leaves mSplideData null and shows a toast instead
			// of the dialog.
			try {
				mSplideData = JSON.parseObject(html, SearchFromWebData.class);
			} catch (Exception e) {
				mSplideData = null;
			}

			Log.d("HTML", html);
			if(mSplideData == null || TextUtils.isEmpty(mSplideData.name)){
				Toast.makeText(getActivity(), "无法从此网页中获取信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// The raw JSON is kept alongside the parsed fields.
			mSplideData.originalData = html;

			SearchFromWebDialogFragment longPressFrg = new SearchFromWebDialogFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mSplideData);
			longPressFrg.setArguments(bundle);
			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state, though the transaction is then not kept on restore.
			if (!longPressFrg.isAdded()) {
				ft.add(longPressFrg,"longPressFragment");
				ft.commitAllowingStateLoss();
			}
        }
    }
}
