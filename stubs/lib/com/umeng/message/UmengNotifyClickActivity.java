// Stand-in for the Umeng push SDK, which no registry serves in this API: the activity a notification click opens.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {
    /** Called with a clicked push message; without a push service none arrives. */
    public void onMessage(Intent intent) { }
}
