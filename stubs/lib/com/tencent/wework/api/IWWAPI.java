// Stand-in for the Tencent WeCom SDK, which no registry serves: the API interface this app calls.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    void unregisterApp();

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
