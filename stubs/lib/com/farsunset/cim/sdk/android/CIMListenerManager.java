// Stand-in for the CIM push SDK (farsunset), which no registry serves: the registry of event listeners.
package com.farsunset.cim.sdk.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CIMListenerManager {
    private static final List<CIMEventListener> LISTENERS = new ArrayList<>();

    public static synchronized void registerMessageListener(CIMEventListener l) {
        if (LISTENERS.contains(l)) return;
        LISTENERS.add(l);
        Collections.sort(LISTENERS, (a, b) -> Integer.compare(a.getEventDispatchOrder(), b.getEventDispatchOrder()));
    }

    public static synchronized void removeMessageListener(CIMEventListener l) { LISTENERS.remove(l); }

    static synchronized List<CIMEventListener> snapshot() { return new ArrayList<>(LISTENERS); }
}
