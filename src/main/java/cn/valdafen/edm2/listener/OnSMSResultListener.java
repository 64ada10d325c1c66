/*
 * Callback that hands over the verification result string when verification succeeds.
 */
package cn.valdafen.edm2.listener;

/**
 * name: OnSMSResultListener
 */
public interface OnSMSResultListener {
    void onVerifySuccess(String result);
}
