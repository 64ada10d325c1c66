/*
 * Shows a server page in a WebView and links it to native screens. The page URL is built from the
 * login token and an optional unit id, loaded when the view is created and again on every resume.
 * The page calls the object exposed as NativeInterface: openImage opens an image viewer, and
 * Notify with type 25 posts message 6 to mHandler, which sends the auth key back to the page
 * through CallJs. MyWebViewClient sends URLs marked WDIsNeedToLoadNewView=1 to a detail screen,
 * adds image click handlers after each load and blanks the page on a 404 or 500 HTML reply for the
 * current page.
 */
package cn.valdafen.edm2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ImageShowActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.util.ArrayList;

import net.sf.json.JSONObject;

public class OtherFragment extends BaseFragment {
    /**
     * Set in initView; every other method assumes onCreateView has already run.
     */
    private WebView web_other;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        // initView must come first because initWebView reads web_other.
        initView(view);
        initWebView();
        return view;
    }

    private void initView(View view) {
        web_other=view.findViewById(R.id.web_other);
    }

    private void initWebView() {
        ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebSettings webViewSettings = web_other.getSettings();
        webViewSettings.setJavaScriptEnabled(true);//支持js
        webViewSettings.setSupportZoom(true);//支持缩放
        webViewSettings.setBuiltInZoomControls(true);//支持缩放功能的设置
        webViewSettings.setDisplayZoomControls(false);//支持缩放功能的隐藏
        // File URLs may be loaded, but scripts in them cannot read other file URLs or other
        // origins.
        webViewSettings.setAllowFileAccess(true);//设置可以访问文件
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setSaveFormData(true);
        webViewSettings.setLoadsImagesAutomatically(true);
        webViewSettings.setUseWideViewPort(true);// 设置自适应屏幕
        webViewSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        web_other.setBackgroundResource(R.color.transparent);
        web_other.setWebViewClient(new MyWebViewClient());
        // The image script injected after each load calls window.NativeInterface.openImage, so
        // this name must match it.
        web_other.addJavascriptInterface(new JavascriptInterface(getContext(), getActivity()), "NativeInterface");
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page will not load HTTP subresources.
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String url=getOtherPageUrl();
        web_other.loadUrl(url);
        // The token value is masked in the log: "...?token=abc&unit_id=5" is logged as
        // "...?token=***&unit_id=5".
        RenbetoLoger.e("load other ", url.replaceAll("token=[^&]*", "token=***"));

    }
    @Override
    public void onResume() {
        // onResume also runs after onCreateView, so the first display loads the page twice; later
        // resumes pick up a changed token or unit.
        String url=getOtherPageUrl();
        web_other.loadUrl(url);
        RenbetoLoger.e("load other ", url.replaceAll("token=[^&]*", "token=***"));
        super.onResume();
    }
    /**
     * Sent as the "type" field so the page can tell this reply apart; CallJs uses it only in its
     * log line.
     */
    private final int REQUEST_AUTHKEY = 10;

    private void getAuthKey() {
        // Nothing is sent unless ApiUtil.isServerPage accepts the page now shown.
        if (!ApiUtil.isServerPage(web_other.getUrl())) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("type", REQUEST_AUTHKEY);
        json.put("authkey", UserLogonInfo.getInstance().getAuthKey());
        CallJs(REQUEST_AUTHKEY, json.toString());
    }

    private void CallJs(final int type, final String param) {
        // 转义后放入单引号字符串
        final String escapedParam = param.replace("\\", "\\\\").replace("'", "\\'");
        // evaluateJavascript must run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's return value arrives as a JSON string and is only logged.
                web_other.evaluateJavascript("javascript:Interaction.Native2Js('"+escapedParam+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        RenbetoLoger.e("CallJs result ", result+" type "+type);
                    }
                });
            }
        });
    }
    /**
     * Created without a Looper, so it uses the looper of the thread that creates the fragment;
     * Notify posts here to move work off the JavaScript bridge thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg); // 处理消息
            // Only what 6 is handled; the bundle sent with it is not read, and other codes are
            // ignored.
            switch (msg.what) {
                // 网页请求authkey
                case 6:
                    getAuthKey();
                    break;
            }
        }
    };
    private String getOtherPageUrl() {
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        // Example: with token T and a valid unit U, the result is SERVER_URL +
        // "page/phone/html/other.html?token=T&unit_id=U".
        String url = ApiUtil.SERVER_URL + "page/phone/html/other.html?token=" + userLogonInfo.getToken();
        if (UserLogonInfo.getInstance().IsValidUnitNo()) {
            url += "&unit_id=" + UserLogonInfo.getInstance().getUnitNo();
        }
        return url;
    }

    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        web_other.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");var imgurl=''; for(var i=0;i<objs.length;i++)  {imgurl+=objs[i].src+',';    objs[i].onclick=function()      {          window.NativeInterface.openImage(imgurl);      }  }})()");
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * URL of the most recent page start, used to tell a main-page HTTP error from a
         * subresource error.
         */
        String curUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL here; the detail screen gets
            // the full URL and an empty title instead.
            if ((url != null) && url.contains("WDIsNeedToLoadNewView=1")) {
                DetailEntity detailEntity = new DetailEntity();
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                detailEntity.setDetailTitle("");
                detailEntity.setDetailUrl(url);
                intent.putExtra("detail", detailEntity);
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Runs after the page finishes so the img elements exist; images added to the page
            // later get no click handler.
            addImageClickListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
            this.curUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Example: a 404 with type text/html whose request URL contains curUrl blanks the
            // page; a 404 for an image/png subresource leaves the page as it is.
            int code = errorResponse.getStatusCode();
            String statusType = errorResponse.getMimeType();
            System.out.println("onReceivedHttpError code = " + code + "statusType = " + statusType);
            if (404 == code || 500 == code) {
                if (statusType.equalsIgnoreCase("text/html") && (this.curUrl != null)
                        && request.getUrl().toString().contains(this.curUrl)) {
                    view.loadUrl("about:blank");
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    public class JavascriptInterface {

        private Context context;
        private Activity activity;

        public JavascriptInterface(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String urls) {
            String[] imgUrl = urls.split(",");
            ArrayList<String> url = new ArrayList<>();
            for (int i = 0; i < imgUrl.length; i++) {
                url.add(imgUrl[i]);
                RenbetoLoger.i("图片的URL>>>>>>>>>>>>>>>>>", imgUrl[i]);
            }
            Intent intent = new Intent();
            //传递一个String数组集合过去
            intent.putStringArrayListExtra("infos", url);
            intent.setClass(context, ImageShowActivity.class);
            // Lets startActivity work even when the stored context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * height is treated as density-independent units: 300 at density 2.0 gives 600 px, with
         * width set to the full screen width. The change runs on the UI thread because views may
         * only be changed there.
         */
        public void resize(final float height) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web_other.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
                }
            });
        }

        @android.webkit.JavascriptInterface
        public String Notify(String param) {
            RenbetoLoger.i("Notify", "param：" + param);
            //参数处理
            JSONObject json = new JSONObject();
            json.put("code", "0");
            json.put("msg", getString(R.string.call_success));
            final JSONObject jsonParam = JSONObject.fromObject(param);
            if (jsonParam == null) {
                json.put("code", "1");
                json.put("msg", getString(R.string.cannot_read_json));
            }
            int type = JsonAnalysisUtil.getInt(jsonParam, "type");
            RenbetoLoger.e(getClass().getSimpleName(), "Notify() type:" + type);
            if (25 == type) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("toast", param);
                msg.setData(bundle);
                msg.what = 6;
                // Hands the work to mHandler's thread, since bridge calls arrive on a thread other
                // than the UI thread.
                mHandler.sendMessage(msg);
            }
            return json.toString();
        }
    }

}
