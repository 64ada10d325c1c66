// Stand-in for the Umeng push agent (U-Push), which no registry serves in this API: there is no push service here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) { return INSTANCE; }

    public void setResourcePackageName(String name) { }

    /** No vendor channel is present, so no vendor token ever arrives. */
    public void setThirdTokenCallback(UPushThirdTokenCallback callback) { }

    private String token;

    /** A test hands the device token a push service would issue; without one, registration fails. */
    public void deliverToken(String token) { this.token = token; }

    public void register(UPushRegisterCallback callback) {
        // The callback runs at once, inside register on the caller's thread; U-Push answers later,
        // once its servers reply.
        if (token == null) callback.onFailure("-1", "push service not available");
        else callback.onSuccess(token);
    }

    public void onAppStart() { }

    public void setPushCheck(boolean check) { }
}
