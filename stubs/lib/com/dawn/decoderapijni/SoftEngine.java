// Stand-in for the dawn (CM60) SoftEngine decoder, which no registry serves: there is no decoder hardware here.
package com.dawn.decoderapijni;

public class SoftEngine {
    public interface ScanningCallback {
        int onScanningCallback(int type, int status, byte[] data, int length);
    }

    private static final SoftEngine INSTANCE = new SoftEngine();

    public static SoftEngine getInstance() { return INSTANCE; }

    /** No decoder hardware: the engine neither initialises nor opens. */
    public boolean initSoftEngine(String path) { return false; }
    public boolean Open() { return false; }
    public boolean Close() { return true; }
    public boolean StartDecode() { return false; }
    /** Never called back: nothing is ever decoded. */
    public void setScanningCallback(ScanningCallback cb) { }
}
