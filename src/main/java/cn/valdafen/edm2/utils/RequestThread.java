/*
 * Prepares one JSON request in the constructor and sends it when the thread runs. The constructor
 * adds a timestamp and, for most what codes, wraps the payload in an AES-encrypted, signed
 * envelope. run() POSTs the body, decrypts a "wd_data" reply and hands the text to the caller's
 * Handler as a Message whose what is the request code and whose Bundle key "data" holds the reply.
 * Every failure becomes a JSON string with code -1 rather than an exception. A reply with code 2
 * instead starts a single relogin on the main thread, guarded by the shared
 * ApiUtil.isReloginHandling flag, and sends no message.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.valdafen.edm2.Activity.LoginActivity;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.utils.DES.AESUtils;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;


import net.sf.json.JSONObject;

class RequestThread extends Thread {

    /**
     * The handler may be null. what both selects the encryption, decryption and relogin rules and
     * is echoed back as Message.what.
     */
    private String url;
    private Handler handler;
    private String requestBody;
    private int what;

    /**
     * param must be a JSON object string, because JSONObject.fromObject parses it first. The key,
     * token, unit number and encryption flag are read here on the constructing thread, so the body
     * reflects the login state at construction, not at start().
     */
    public RequestThread(Handler handler, String url, String param, int what) {
        this.handler = handler;
        this.url = url;
        JSONObject request = JSONObject.fromObject(param);
        // The send time uses local time with the pattern yyyy-MM-dd HH:mm:ss and replaces any
        // timestamp already in param.
        request.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        String jsonRequestParam = request.toString();
        // 打印发送消息
        LogE("request_pre", url + "(" + jsonRequestParam + ")");
        // 加密消息，部分请求不做加密处理
        String security;
        Boolean isSecurity = false;
        // The listed codes always go out as plain JSON; every other code follows the user's
        // encryption flag and auth key.
        if (what != 69 && what != 102 && what != 60 && what != 93 && what != 70) {
            security = UserLogonInfo.getInstance().getAuthKey();
            isSecurity = UserLogonInfo.getInstance().getNeedEncrypt();
            // Codes 95 and 96 force encryption with a fixed key whatever the user settings. run()
            // applies the same override when decrypting, so the two places must change together.
            if (what == 95 || what == 96) {
                isSecurity = true;
                security = "AES_KEY_16_CHARS";
            }
            // A null or empty key falls back to the plain body even when encryption is switched
            // on.
            if (isSecurity && security != null && !security.isEmpty()) {
                JSONObject reEncrypt = new JSONObject();
                String data = AESUtils.encrypt(jsonRequestParam, security);
                reEncrypt.put("wd_data", data);
                reEncrypt.put("token", UserLogonInfo.getInstance().getToken());
                // Only code 5 sends unit_no from SettingInfo; every other encrypted request sends
                // unit_id from the logged-in user's unit number.
                if (what == 5)
                    reEncrypt.put("unit_no", SettingInfo.getInstance().getUnitNo());
                else
                    reEncrypt.put("unit_id", UserLogonInfo.getInstance().getUnitNo());
                reEncrypt.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                String jsonSringEncrypt = reEncrypt.toString();
                requestBody = SignUtil.sign(jsonSringEncrypt);
            } else
                requestBody = jsonRequestParam;
        } else {
            requestBody = jsonRequestParam;
        }
        this.what = what;
    }


    @Override
    public void run() {
        // 请求接口并获取返回消息
        String data = "";
        String json = requestBody;
        SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();
        Registry<ConnectionSocketFactory> tempcsr = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE)
                .register("https", sslsf)
                .build();
        PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager(tempcsr);
        HttpClients.custom().setConnectionManager(httpClientConnectionManager); //置连接池管理器
        CloseableHttpClient client = HttpClients.custom().setConnectionManager(httpClientConnectionManager).build();
        //2、生成请求
        try {
            HttpPost post = new HttpPost(url);
            StringEntity stringEntity = new StringEntity(json,
                    java.nio.charset.Charset.forName("UTF-8"));
            post.setEntity(stringEntity);
            // 设置post请求头中的 content-type 为 text
            post.setHeader("Content-Type", "text/plain;charset=UTF-8");
            post.setHeader("User-Agent", "Mozilla/5.0(windasoft)");
            //3、发送请求
            CloseableHttpResponse httpResponse = client.execute(post);
            //4、返回结果
            HttpEntity entity = httpResponse.getEntity();
            data = EntityUtils.toString(entity, "UTF-8");

            EntityUtils.consume(entity); //Consume response content
            httpResponse.close();
            // A reply that is not a JSON object makes fromObject throw, and the catch below
            // replaces data with a failure message.
            JSONObject returnJson = JSONObject.fromObject(data);
            // 解密消息
            if (what != 1 && what != 102) {
                String security = UserLogonInfo.getInstance().getAuthKey();
                Boolean isSecurity = UserLogonInfo.getInstance().getNeedEncrypt();
                if (what == 95 || what == 96) {
                    isSecurity = true;
                    security = "AES_KEY_16_CHARS";
                }
                if (isSecurity) {
                    // A reply without wd_data, or whose wd_data is empty or the text "null",
                    // passes through unchanged. An empty decryption result is replaced with a code
                    // -1 timeout message.
                    if (returnJson.containsKey("wd_data")) {
                        String resultStr = returnJson.getString("wd_data");
                        if (resultStr != null && !resultStr.isEmpty() && !resultStr.equalsIgnoreCase("null")) {
                            data = AESUtils.decrypt(resultStr, security);
                            if (data.isEmpty())
                                data = "{\"code\":-1,\"msg\":\"连接超时\"}";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // For code 7 a failure flips the base address: any address other than the WAN one
            // becomes WAN, and WAN becomes LAN, so repeated failures alternate between the two.
            // InitUrl then rebuilds the URLs, and the caller receives code -1 with a
            // switch-address message.
            if (what == 7) {//连接失败时在本地与云端地址间切换
                if (!ApiUtil.SERVER_URL.equalsIgnoreCase(ApiUtil.SERVER_URL_WAN))
                    ApiUtil.SERVER_URL = ApiUtil.SERVER_URL_WAN;
                else
                    ApiUtil.SERVER_URL = ApiUtil.SERVER_URL_LAN;
                ApiUtil.InitUrl();
                //切换URL提醒
                data = "{\"code\":-1,\"msg\":\"切换ip\"}";
            } else {
                e.printStackTrace();
                // Every other failure sends code -1 with the localized request_failed text as msg.
                data = "{\"code\":-1,\"msg\":\"" + MyApplication.getApplication().getBaseContext().getString(R.string.request_failed) + "\"}";
            }
        } finally {
            try {
                // Closing the client also ends the per-request pool; a close error is ignored, so
                // the result is still delivered.
                client.close();
            } catch (IOException ignored) {
            }
        }

        LogE("request_result", url + ",response is : ( " + data + ")");
        // 统一处理重新登录等
        JSONObject resultJson;
        // Relogin handling is skipped for these codes, a set that differs from both exemption sets
        // above.
        boolean isNotRoot = what != 69 && what != 1 && what != 60 && what != 93 && what != 70;
        if (isNotRoot) {
            // json转换失败时按正常返回处理
            int code;
            // Text that fails to parse counts as code 0 and is delivered as a normal reply.
            try {
                resultJson = JSONObject.fromObject(data);
                code = JsonAnalysisUtil.getInt(resultJson, "code");
            } catch (Exception e) {
                code = 0;
            }
            // Only the first thread that finds the flag unset posts the toast and the
            // LoginActivity launch to the main looper; NEW_TASK is needed because the launch uses
            // the application context. This code only sets the flag, and every code 2 reply
            // returns without notifying the caller's handler.
            if (code == 2) { // 重新登录
                if (!ApiUtil.isReloginHandling) {
                    ApiUtil.isReloginHandling = true;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        Context applicationContext = MyApplication.getApplication();
                        UIHelper.showToast(applicationContext, applicationContext.getString(R.string.relogin), 1);
                        Intent intent = new Intent(applicationContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("showToast", false);
                        applicationContext.startActivity(intent);
                    });
                }
                return;
            }
        }
        /*
         * 把结果传到 主线程 更新UI
         */
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        if (handler != null)
            handler.sendMessage(message);
    }

    /**
     * 因为logcat能显示的字符串是有限制的，所以数据太长的时候只能才分开打印了
     */
    public static void LogE(String tag, String msg) {
        // Each chunk holds at most 2001 minus the tag length characters. With the tag
        // "request_result" (14 characters) the limit is 1987, so a 5000-character message prints
        // as chunks of 1987, 1987 and 1026 characters.
        int maxStrLength = 2001 - tag.length();
        //超出长度时分段打印
        while (msg.length() > maxStrLength) {
            RenbetoLoger.e(tag, msg.substring(0, maxStrLength));
            msg = msg.substring(maxStrLength);
        }
        //剩余部分
        RenbetoLoger.e(tag, msg);
    }
}
