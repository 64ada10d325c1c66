// Stand-in for the Chainway (rscja) inventory callback, which no registry serves.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

public interface IUHFInventoryCallback {
    void callback(UHFTAGInfo info);
}
