/*
 * Lets any activity receive NFC tag ids while it is in the foreground, without opening
 * NfcActivity. The host calls onResume, onPause and onNewIntent from its own lifecycle methods of
 * the same names. onResume runs initNfc once to find the adapter and build a PendingIntent back to
 * the host class, then enables foreground dispatch, and onPause disables it. onNewIntent
 * hex-encodes the tag id, plays a beep and passes the id to the stored OnNfcResultListener after
 * the beep's duration. All three do nothing when SharedPreUtil.isNFC reports false for the
 * activity.
 */
package cn.valdafen.edm2.Activity.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.zbar.utils.BeepManager;

public class NfcUtil {

    private NfcAdapter mNfcAdapter;
    private PendingIntent pIntent = null;
    /**
     * Set to true only after the PendingIntent is built. It gates onPause and onNewIntent and
     * stops onResume from initializing again.
     */
    private Boolean starting = false;

    /**
     * Stored by initNfc and called from onNewIntent; later listeners passed to onResume are
     * ignored once starting is true.
     */
    private OnNfcResultListener listener;
    private BeepManager beepManager = null;

    /**
     * True only when initialization succeeded and the adapter is currently enabled.
     */
    public Boolean isStarting(){
        if(starting && mNfcAdapter != null && mNfcAdapter.isEnabled()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns false only when the device has no adapter. If building the PendingIntent throws,
     * starting stays false and the next onResume tries again.
     */
    public Boolean initNfc(Activity activity, OnNfcResultListener listener){
        RenbetoLoger.i("NfcUtil", "onResume " + activity.getLocalClassName());

        this.listener = listener;

        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter == null) {
            return false;
        } else {
            try{
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //创建pendingIntent
                pIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                starting = true;
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        return true;
    }


    /**
     * Must be called from the host's onResume, because foreground dispatch can only be enabled
     * while the activity is resumed.
     */
    public void onResume(Activity activity, OnNfcResultListener listener){
        RenbetoLoger.i("NfcUtil", "onResume " + activity.getLocalClassName());

        if(!SharedPreUtil.isNFC(activity)) {
            return;
        }

        if(!starting){
            initNfc(activity, listener);
        }

        // Covers a missing adapter, a failed initialization and NFC switched off; in each case no
        // dispatch is enabled.
        if(!starting || mNfcAdapter == null || !mNfcAdapter.isEnabled()){
            return;
        }

        //创建IntentFilter
        IntentFilter[] mFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
        };

        //创建techList数组
        String[][] mTechLists = new String[][]{
                new String[]{
                        "android.nfc.tech.Ndef",
                        "android.nfc.tech.NfcA",
                        "android.nfc.tech.NfcB",
                        "android.nfc.tech.NfcF",
                        "android.nfc.tech.NfcV",
                        "android.nfc.tech.NdefFormatable",
                        "android.nfc.tech.MifareClassic",
                        "android.nfc.tech.MifareUltralight",
                        "android.nfc.tech.NfcBarcode"
                }
        };

        // The PendingIntent targets the host class with SINGLE_TOP, so tags come back through the
        // host's onNewIntent, which should forward to this class's onNewIntent.
        mNfcAdapter.enableForegroundDispatch(activity, pIntent, mFilters, mTechLists);

    }

    /**
     * Mirrors onResume: dispatch is disabled only under the same conditions under which onResume
     * could have enabled it.
     */
    public void onPause(Activity activity) {
        RenbetoLoger.i("NfcUtil", "onPause " + activity.getLocalClassName());

        if(!starting) {
            return;
        }

        if(!SharedPreUtil.isNFC(activity)) {
            return;
        }

        if(mNfcAdapter == null || !mNfcAdapter.isEnabled()){
            return;
        }

        mNfcAdapter.disableForegroundDispatch(activity);
    }



    /**
     * Returns false when NFC handling is inactive, and true once all checks pass, whether or not
     * the intent carried a tag.
     */
    public boolean onNewIntent(Activity activity, Intent intent) {
        RenbetoLoger.i("NfcUtil", "onNewIntent " + activity.getLocalClassName());

        if(!starting) {
            return false;
        }

        if(!SharedPreUtil.isNFC(activity)) {
            return false;
        }

        if(mNfcAdapter == null || !mNfcAdapter.isEnabled()){
            return false;
        }

        // Stores the new intent on the activity so the tag is read from this delivery.
        activity.setIntent(intent);

        final String tagid;
        Tag tag;

        tag = activity.getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag != null) {
            tagid = NfcActivity.bytesToHex(tag.getId());
            RenbetoLoger.i("NfcUtil--Tag: " + activity.getLocalClassName(), tagid);

            // A new BeepManager is created for every scan; its duration also sets the delay before
            // the listener is called.
            beepManager = new BeepManager(activity);
            beepManager.startRing();

            // deliver the tag id once the beep has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onNfcResult(tagid);
                }
            }, beepManager.getTimeDuration());
        }


        tag = activity.getIntent().getParcelableExtra(NfcAdapter.EXTRA_ID);
        if(tag != null) {
            String s = NfcActivity.bytesToHex(tag.getId());
            RenbetoLoger.i("NfcUtil--Tag: " + activity.getLocalClassName(), s);
        }

        return true;

    }

    /**
     * Produces the same encoding as NfcActivity.bytesToHex: two uppercase hex digits per byte, and
     * null for a null or empty array.
     */
    private static String bytesToHex(byte[] src) {
        StringBuffer stringBuffer = new StringBuffer();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();
    }


}
