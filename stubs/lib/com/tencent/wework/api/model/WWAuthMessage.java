// Stand-in for the Tencent WeCom SDK, which no registry serves: the sign-in request and its response.
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static class Req extends BaseMessage {
        public String sch, appId, agentId, state;
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String errMsg, code, state;
    }
}
