/*
 * Keeps a static reference to the running Application, set in onCreate, and one lazily created
 * Proxy shared by every caller of getProxy.
 */
package cn.valdafen.edm2;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Application application;
    private static Proxy proxy;

    public static Application getApplication() {
        // Returns null until onCreate has run.
        return application;
    }

    /**
     * 网络音频的播放地址。没有缓存代理库，getProxyUrl 原样返回地址，由 MediaPlayer 直接播放。
     */
    public static Proxy getProxy(Context context) {
        if (proxy == null) {
            proxy = new Proxy();
        }
        return proxy;
    }

    public static class Proxy {
        public String getProxyUrl(String url) {
            return url;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getApplication returns this instance anywhere in the process.
        application = this;
    }
}
