/*
 * Shows a detail page in an embedded WebView, with a progress bar and a back button. The page URL
 * comes from the launching Intent. If the Intent has no URL, the activity posts the Type and ID
 * extras through HttpUtil, parses the JSON reply and loads the Url found in its Info object.
 * Page-load progress is passed from the WebChromeClient to a Handler as messages: what 2 while
 * loading and what 3 when done. The Handler then advances or hides the progress bar.
 */
package com.velvolix.casting.mainactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.ActivityDetailInfo;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.FileUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised because onCreate turns JavaScript on in the WebView settings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CheckDetailsActivity extends BaseActivity implements OnClickListener {

    private WebView webview;

    private ImageButton back;


    String type;
    String ActivityId;

    /**
     * Set either from the Intent extra or later by getResult from the server reply.
     */
    String ActivityUrl; //活动网址
    BaseApplication application;

    private TextView content_title_text;
    String LableName;

    ProgressBar load_web;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "HandlerLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_details);

        content_title_text = (TextView) findViewById(R.id.content_title_text);
        load_web = (ProgressBar) findViewById(R.id.load_web);

        application = (BaseApplication) getApplicationContext();

        Intent intent = getIntent();
        type = intent.getStringExtra("Type");
        ActivityId = intent.getStringExtra("ID");
        ActivityUrl = intent.getStringExtra("ActivityUrl");

        LableName = intent.getStringExtra("LableName");
        // String concatenation turns a missing LableName into the text null rather than throwing.
        content_title_text.setText("" + LableName);

        Log.v("resTra", "PlayDataActivity 传来的：Type =" + type + " ID =" + ActivityId);

        webview = (WebView) findViewById(R.id.webview);

        // With no URL from the Intent, the page is fetched asynchronously and loaded in getResult.
        // Otherwise loading starts right away, and the settings below apply to it.
        if (FileUtils.isNULL(ActivityUrl)) {
            GetActivityDetailInfo();
        } else {
            webview.loadUrl(ActivityUrl);
        }


        WebSettings webSettings = webview.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int mDensity = metrics.densityDpi;
        ZoomDensity mZoomDensity = ZoomDensity.MEDIUM;
        // Picks a default zoom from screen density: a 240 dpi screen (DENSITY_HIGH) gets FAR, a
        // 120 dpi screen gets CLOSE. Any density not listed, such as 320, keeps the MEDIUM
        // default.
        switch (mDensity) {
            case DisplayMetrics.DENSITY_LOW:
                mZoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mZoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                mZoomDensity = ZoomDensity.FAR;
                break;
        }
        webSettings.setDefaultZoom(mZoomDensity);


        /**
         *  给WebView添加一个事件处理器WebViewClient类 ,所有页面的跳转都在本WebView中完成
         */
        webview.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 设置进度的变化
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The int progress is boxed into msg.obj as an Integer, which handleMessage casts
                // back.
                if (newProgress == 100) {
                    // 网页加载完成
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = newProgress;
                    handler.sendMessage(msg);
                } else {
                    // 加载中
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = newProgress;
                    handler.sendMessage(msg);
                }
            }
        });


        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }


    /**
     * Created when the activity is constructed, so its messages are handled on the main thread,
     * where the ProgressBar may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                Integer progress = (Integer) msg.obj;
                // Fills the bar's secondary track, so a progress of 40 shows 40 out of the bar's
                // maximum.
                load_web.setSecondaryProgress(progress);
            }
            if (msg.what == 3) {
                // After the bar is hidden, later progress messages only update the hidden bar.
                load_web.setVisibility(View.GONE);
            }

            super.handleMessage(msg);
        }

    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    public void GetActivityDetailInfo() {

        // When offline, the method shows a toast and returns without sending a request, so the
        // WebView stays empty.
        if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
            Toast.makeText(this, "哎呀,网络好像不给力,请重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        // Type is sent only when it is non-empty, while ID is always sent and becomes the text
        // null if it is missing.
        if (type != null && type.length() != 0) {
            params.put("Type", "" + type);
        }
        params.put("ID", "" + ActivityId);

        // The string names the request for HttpUtil.post_http. The reply arrives in one of the two
        // callbacks below.
        HttpUtil.post_http(application, "GetActivityDetailInfo", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.v("resTra", "rec = " + new String(responseBody));
                        // Decodes the body with the platform default charset before parsing it as
                        // JSON.
                        getResult(new String(responseBody), 0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request is only logged, so the page stays blank and the user
                        // gets no message.
                        if (responseBody != null) {
                            Log.v("resTra", "rec = " + new String(responseBody));
                        }
                    }
                });
    }

    /**
     * Expects a JSON object whose Result is "0" on success. Info then holds JSON text that Gson
     * maps to ActivityDetailInfo, and its Url replaces ActivityUrl and is loaded. For example,
     * Result "-1" or any other value leaves the page as it is. A reply missing Result or Info
     * throws a JSONException, which is caught and printed.
     */
    public void getResult(String rec, int which) {
        JSONObject ob = null;
        try {
            ob = new JSONObject(rec);
            if (ob.getString("Result").equals("0")) {
                Gson gson = new Gson();
                ActivityDetailInfo data = gson.fromJson(ob.getString("Info"), ActivityDetailInfo.class);

                ActivityUrl = data.getUrl();

                webview.loadUrl(ActivityUrl);

            } else if (ob.getString("Result").equals("-1")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
