// Stand-in for the Umeng push SDK, which no registry serves in this API: the vendor-channel token callback.
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
