// Stand-in for the CIM push SDK (farsunset), which no registry serves: the server's reply to a request, by key.
package com.farsunset.cim.sdk.android.model;

public class ReplyBody {
    private final String key;

    public ReplyBody(String key) { this.key = key; }

    public String getKey() { return key; }
}
