// Stand-in for the Chainway (rscja) UHFTAGInfo, which no registry serves: one tag read (EPC, TID, RSSI).
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc, tid, rssi;

    public UHFTAGInfo(String epc, String tid, String rssi) { this.epc = epc; this.tid = tid; this.rssi = rssi; }

    public String getEPC() { return epc; }
    public String getTid() { return tid; }
    public String getRssi() { return rssi; }
}
