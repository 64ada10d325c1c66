// Stand-in for the CIM push SDK (farsunset), which no registry serves: a request sent to the server.
package com.farsunset.cim.sdk.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SentBody {
    private final String key;
    private final Map<String, String> data = new LinkedHashMap<>();

    public SentBody(String key) { this.key = key; }

    public String getKey() { return key; }
    public Map<String, String> getData() { return data; }
}
