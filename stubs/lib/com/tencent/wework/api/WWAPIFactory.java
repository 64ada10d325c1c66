// Stand-in for the Tencent WeCom SDK, which no registry serves: WeCom is not installed, so nothing is sent.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) { return false; }

            @Override
            public void unregisterApp() { }

            /** WeCom is not installed: the message is not sent and no response comes back. */
            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) { return false; }
        };
    }
}
