package com.meldaren.recommandationapp.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;

/**
 * In-app web page. Extras: "channel" is the URL to open and "channel_name" the header title. When
 * no title is given, the title of the operation item passed as "intent_data" is used, and failing
 * that the page's own title once it loads.
 */
public class X5WebviewActivity extends BaseActivity {
    private X5WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("channel");
        mTitle = intent.getStringExtra("channel_name");
        if (TextUtils.isEmpty(mTitle)) {
            Serializable data = intent.getSerializableExtra("intent_data");
            if (data instanceof Recommendation) {
                mTitle = ((Recommendation) data).title;
            }
        }
        setUpHeader();

        mWebView = (X5WebView) findViewById(R.id.webView1);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // A title given by the caller always wins over the page's own.
                if (TextUtils.isEmpty(mTitle) && mTvTitle != null && !TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
            }
        });
        // Downloads are handed to whatever app handles the link.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimeType, long contentLength) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected String getHeaderTitle() {
        if (TextUtils.isEmpty(mTitle)) {
            return super.getHeaderTitle();
        }
        return mTitle;
    }

    /**
     * Back walks the page history first and closes the screen only on the first page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detached first, since a web view must not be destroyed while still in the window.
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
