// Stand-in for the Chainway (rscja) UHF reader API, which no registry serves: there is no UHF module here.
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

public class RFIDWithUHFUART {
    private static final RFIDWithUHFUART INSTANCE = new RFIDWithUHFUART();
    private IUHFInventoryCallback callback;

    public static RFIDWithUHFUART getInstance() { return INSTANCE; }

    /** No UHF module is present, so init fails and no inventory starts. */
    public boolean init(Context context) { return false; }
    public boolean free() { return true; }
    public boolean setEPCAndTIDMode() { return false; }
    public boolean startInventoryTag(InventoryParameter p) { return false; }
    public boolean stopInventory() { return true; }
    public void setInventoryCallback(IUHFInventoryCallback cb) { callback = cb; }

    /** Test hook: hands a tag to the registered inventory callback, if any. */
    public boolean deliverTag(UHFTAGInfo tag) {
        IUHFInventoryCallback cb = callback;
        if (cb == null) return false;
        cb.callback(tag);
        return true;
    }
}
