// Stand-in for the Tencent WeCom SDK, which no registry serves: WeCom is not installed, so nothing answers by itself.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {
    private static IWWAPIEventHandler pending;
    private static BaseMessage sent;

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) { return false; }

            @Override
            public void unregisterApp() { }

            /** WeCom is not installed: the message is not sent; the handler waits for a response handed to deliverResp. */
            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                pending = handler;
                sent = message;
                return false;
            }
        };
    }

    /** Test hook: the message of the last sendMessage. */
    public static BaseMessage sentMessage() {
        return sent;
    }

    /** Test hook: hands a response to the handler of the last sendMessage. */
    public static boolean deliverResp(BaseMessage resp) {
        IWWAPIEventHandler h = pending;
        if (h == null) return false;
        // Clearing pending first means each sendMessage gets at most one response; the WeCom SDK
        // has no such hook.
        pending = null;
        h.handleResp(resp);
        return true;
    }
}
