// Stand-in for the Chainway (rscja) InventoryParameter, which no registry serves: only the members this app calls.
package com.rscja.deviceapi.entity;

public class InventoryParameter {
    private ResultData resultData;

    public InventoryParameter setResultData(ResultData r) { resultData = r; return this; }

    public static class ResultData {
        private boolean needPhase;

        public ResultData setNeedPhase(boolean b) { needPhase = b; return this; }
    }
}
