/*
 * Callback through which NfcUtil hands a scanned tag's hex id to its host.
 */
package cn.valdafen.edm2.Activity.NFC;

public interface OnNfcResultListener {
    public void onNfcResult(String tag);
}
