// Stand-in for the Tencent WeCom SDK, which no registry serves: base of requests and responses.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
