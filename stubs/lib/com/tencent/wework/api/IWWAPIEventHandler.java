// Stand-in for the Tencent WeCom SDK, which no registry serves: the response callback this app implements.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
