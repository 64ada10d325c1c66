/*
 * Shows a server search page in a side panel's WebView and feeds the page's choices back into the
 * owning list fragment. initSlideView inflates the panel and stores the fragment. The first
 * showLayout builds the URL from the fragment's search page path, the logon token and, when valid,
 * the unit number, then configures and loads the WebView. The page talks back through Notify on
 * the NativeInterface bridge: type 17 calls dissmiss(), type 18 hands a query to the fragment and
 * reloads its first page, and type 25 goes through the handler to getAuthKey, which pushes the
 * auth key into the page via Interaction.Native2Js.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexSlideView;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.XCSlideView;

import net.sf.json.JSONObject;

public class DynamicListSlideView extends BaseMultiplexSlideView {
    /**
     * Stays null until initWebView runs, so it also marks whether setup has been done; getAuthKey
     * checks it before calling into the page.
     */
    private WebView mView = null;
    private String mUrl;

    /**
     * Bound to the looper of the thread that creates this view. Notify is called on the WebView's
     * bridge thread, so type 25 posts what 6 here instead of acting directly; any other what is
     * ignored.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6) {
                getAuthKey();
            }
        }
    };

    @Override
    public void showLayout() {
        // Calls after the first do nothing, because initWebView returns once mView is set.
        initWebView();
    }

    @Override
    public View initSlideView(Context context, int viewLayoutType, BaseMultiplexFragment fragment, XCSlideView parent) {
        // The fragment kept here supplies the search page path, the context for the bridge, the
        // query methods Notify calls and the activity CallJs uses; menuView must be set before
        // showLayout, which looks the WebView up in it.
        this.fragment = fragment;
        // Inflated with no parent, so the caller attaches the returned view.
        menuView = LayoutInflater.from(context).inflate(
                R.layout.slide_dynamic_list, null);
        return menuView;
    }

    @Override
    public void clearData() {

    }

    private void initWebView(){
        if (mView != null)
            return;

        // Without a fragment mUrl stays null, and the WebView is looked up but neither configured
        // nor loaded.
        if (fragment != null) {
            UserLogonInfo logonInfo = UserLogonInfo.getInstance();
            mUrl = ApiUtil.SERVER_URL + fragment.getSearchPageURL();
            // Picks the separator so the token joins any existing query: a path "/s/list" gives
            // ".../s/list?token=T", while "/s/list?a=1" gives ".../s/list?a=1&token=T".
            if (mUrl.contains("?")) {
                mUrl += "&token=";
            } else {
                mUrl += "?token=";
            }
            mUrl += logonInfo.getToken();
            // unit_id is added only when IsValidUnitNo() passes; it always comes after the token,
            // so "&" is the right separator.
            if (UserLogonInfo.IsValidUnitNo()) {
                mUrl += "&unit_id=" + UserLogonInfo.getUnitNo();
            }
        }
        mView = (WebView) menuView.findViewById(R.id.wb_details);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The settings, the bridge and the client are applied only when a URL was built, and
        // always before loadUrl so that the first page load uses them.
        if (!StringUtils.isEmpty(mUrl)) {
            WebSettings webSettings = mView.getSettings();
            // 支持JavaScript
            webSettings.setJavaScriptEnabled(true);
            // 支持缩放
            webSettings.setSupportZoom(true);
            // 支持手势缩放
            webSettings.setBuiltInZoomControls(true);
            //是否隐藏缩放控件
            webSettings.setDisplayZoomControls(false);
            //允许访问文件数据
            webSettings.setAllowFileAccess(true);
            // 不允许通过 file url 加载的 Javascript 读取其他的本地文件
            webSettings.setAllowFileAccessFromFileURLs(false);
            // 不允许通过 file url 加载的 Javascript 读取全部资源(包括文件,http,https)
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setLoadsImagesAutomatically(true);
            // Wide viewport with overview mode lets the page's viewport tag set its width and
            // opens it zoomed out to fit the screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setGeolocationEnabled(true);
            mView.setBackgroundResource(R.color.transparent);
            // Page scripts reach Notify under the name NativeInterface, so this name must match
            // what the page calls.
            mView.addJavascriptInterface(new SlideJsInterface(fragment.getContext()),"NativeInterface");
            mView.setWebViewClient(new SlideWebViewClient());
            // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
            mView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // setMixedContentMode exists only from API 21; compatibility mode lets some plain-http
            // subresources load inside an https page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            mView.loadUrl(mUrl);
        }
    }

    /**
     * Remembers the URL of the page that last started loading, so an HTTP error on the main page
     * can be told apart from one on its resources.
     */
    private class SlideWebViewClient extends WebViewClient {
        String curUrl = null;

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
            curUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // This callback fires for subresources as well as the main page; "reason" holds the
            // MIME type, not a status text, and it is what the text/html test below checks.
            int responseCode = errorResponse.getStatusCode();
            String reason = errorResponse.getMimeType();
            System.out.println("onReceivedHttpError code = " + responseCode + "statusType = " + reason);
            Log.w("search page", "onReceivedHttpError code = " + responseCode + "statusType = " + reason);
            if ((404 == responseCode || 500 == responseCode) && "text/html".equalsIgnoreCase(reason)) {
                // Matching the failing request against curUrl keeps the page when an image or
                // script returns 404, while a main page that fails with an HTML error body is
                // replaced by about:blank; e.g. curUrl ".../s/list?token=T" failing with 500
                // text/html blanks the view.
                if (curUrl != null && request.getUrl().toString().contains(curUrl)) {
                    view.loadUrl("about:blank");
                }
            }
        }
    }

    public class SlideJsInterface{
        private Context context;
        public SlideJsInterface(Context context){
            this.context = context;
        }
        /**
         * Returns a JSON string with code and msg: "0" when the call was handled, "1" when the
         * parameters could not be read as JSON, "2" for an unknown type; the reply starts as
         * success and is overwritten on failure.
         */
        @JavascriptInterface
        public String Notify(String parameters){
            Log.i("Notify","param："+parameters);
            JSONObject result = new JSONObject();
            result.put("code","0");
            result.put("msg","调用成功");
            JSONObject jsonObject = JSONObject.fromObject(parameters);
            if (jsonObject == null){
                result.put("code","1");
                result.put("msg","无法读取json对象");
            }
            // The type comes from the "type" key of the parameters, e.g. {"type":18,"query":{...}}
            // takes the query branch.
            int type = JsonAnalysisUtil.getInt(jsonObject,"type");

            if (17 == type){
                dissmiss();
            }else if (18 == type){
                // When the page sends no query object, nothing is requested, but the panel is
                // still dismissed.
                JSONObject query = jsonObject.getJSONObject("query");
                if (query != null) {
                    // The page index is reset before the condition is added, so the new search
                    // starts over; sendRequest then asks for page 1 with the same query.
                    fragment.resetPageIndex();
                    fragment.addQueryCondition(query);
                    fragment.sendRequest(query, 1);
                }
                dissmiss();
            }else if (25 == type) {
                // Notify runs off the UI thread, so the auth key reply goes through mHandler; the
                // raw parameters travel along under "toast".
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("toast", parameters);
                msg.setData(data);
                msg.what = 6;
                mHandler.sendMessage(msg);
            }
            else{
                result.put("code","2");
                result.put("msg","未识别的调用类型");
            }
            return result.toString();
        }
    }

    private void addImageClickListner(){
        mView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "var imgurl='';" +
                " for(var i=0;i<objs.length;i++) " +
                " {" +
                "imgurl+=objs[i].src+',';" +
                "    objs[i].onclick=function() " +
                "     {          " +
                "window.NativeInterface.openImage(imgurl);" +
                "      }  " +
                "}" +
                "})()");
    }

    /**
     * Does nothing unless the WebView exists and its current URL passes ApiUtil.isServerPage, so
     * the key is only sent to server pages; it sends {"type":10,"authkey":...}.
     */
    private void getAuthKey() {
        if (mView == null || !ApiUtil.isServerPage(mView.getUrl())) return;
        JSONObject jsData = new JSONObject();
        int type = 10;
        jsData.put("type", type);
        jsData.put("authkey",UserLogonInfo.getInstance().getAuthKey());
        CallJs(type, jsData.toString());
    }

    /**
     * Moves to the UI thread because WebView methods such as evaluateJavascript must be called
     * there; the page's return value is only logged, together with the type.
     */
    private void CallJs(final int type, final String param) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is placed between single quotes as the argument of
                // Interaction.Native2Js, which the loaded page must define.
                mView.evaluateJavascript("javascript:Interaction.Native2Js('" + param + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        RenbetoLoger.e("DynamicListSlideView CallJs result ", s + " type " + type);
                    }
                });
            }
        });
    }

    @Override
    public void hideLayout() {

    }
}
