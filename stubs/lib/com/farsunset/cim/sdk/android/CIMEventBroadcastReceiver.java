// Stand-in for the CIM push SDK (farsunset), which no registry serves: receives each pushed message as a broadcast.
package com.farsunset.cim.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.farsunset.cim.sdk.android.model.Message;

public abstract class CIMEventBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_RECEIVED = "com.farsunset.cim.sdk.android.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && message instanceof Message) {
            onMessageReceived((Message) message, intent);
        }
    }

    public abstract void onMessageReceived(Message message, Intent intent);
}
