/*
 * Screen that waits for an NFC tag and returns it to the activity that started it, through the
 * activity result. onCreate reads the check flag and builds a PendingIntent that points back at
 * this same class with SINGLE_TOP. onResume enables foreground dispatch with that PendingIntent,
 * or offers the NFC settings when NFC is off, and onPause disables it, so a scanned tag arrives in
 * onNewIntent on the running instance. There the tag id is hex-encoded, shown and put into the
 * result. In check mode the result only says whether NFC is usable.
 */
package cn.valdafen.edm2.Activity.NFC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.Activity.Welcome;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.off_line.UI.patrol.OffLinePatrolActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolDetailActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolLineActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OffLinePatrolSpotCheckActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OfflinePatrolSpotCheckDeviceActivity;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

/**
 * 类名: NfcActivity <br>
 * 功能: nfc相应, nfc的几个配置<br>
 */
@SuppressWarnings("All")
public class NfcActivity extends BaseActivity {
    /**
     * Boolean extra key read in onCreate; when true the screen only reports whether NFC is present
     * and enabled ("isNFCEnable") instead of returning a tag id.
     */
    public static final String IS_CHECK = "check";
    /**
     * Null when the device has no NFC hardware, in which case initNfc finishes the activity
     * straight away.
     */
    NfcAdapter mNfcAdapter;
    /**
     * Shows the hex id of the most recently scanned tag.
     */
    TextView vid;
    /**
     * Built in initNfc and passed to enableForegroundDispatch in onResume, so tag intents are
     * routed to onNewIntent of this instance rather than starting a new one.
     */
    PendingIntent pIntent = null;
    /**
     * Copied from the IS_CHECK extra; selects between the availability check and the tag-reading
     * result.
     */
    private boolean isCheck = false;
    private TextView tv_title;
    @SuppressWarnings("unused")
    private ImageView iv_back_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc);

        vid = (TextView) findViewById(R.id.iv_tag_id);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.nfc_response));
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Must be read before initNfc runs, because initNfc uses it to decide whether a missing
        // adapter is reported back as a result.
        isCheck = getIntent().getBooleanExtra(IS_CHECK, false);

        initNfc();

        RenbetoLoger.i("FlashTestNFC", "onCreate");

    }

    private void newToWelcome(String tag) {
        Intent intent = new Intent(this, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Welcome.NFC_TAG_ID, tag);
        startActivity(intent);
        this.finish();
    }

    private void doNfcResult(String tag) {
        Activity topActivity = ActivityManager.getInstance().getTopActivity();
        if (topActivity != null) {
            if (topActivity instanceof ProjectMultiplexActivity) {
                ((ProjectMultiplexActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            } else if (topActivity instanceof OffLinePatrolActivity) {
                ((OffLinePatrolActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            } else if (topActivity instanceof OfflinePatrolDetailActivity) {
                ((OfflinePatrolDetailActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            } else if (topActivity instanceof OfflinePatrolLineActivity) {
                ((OfflinePatrolLineActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            } else if (topActivity instanceof OffLinePatrolSpotCheckActivity) {
                ((OffLinePatrolSpotCheckActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            } else if (topActivity instanceof OfflinePatrolSpotCheckDeviceActivity) {
                ((OfflinePatrolSpotCheckDeviceActivity) topActivity).doNFCResult(tag);
                finish();
                return;
            }
        }
        previewDeviceDetail(tag);
        finish();
    }

    private void previewDeviceDetail(String tag) {
        //start activity,webview url
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        String title = getString(R.string.device_detail);
        String url = ApiUtil.getDeviceDetail() + "?sn=" + tag + "&token=" + userLogonInfo.getToken();
        if (UserLogonInfo.IsValidUnitNo()) {
            url += "&unit_id=" + UserLogonInfo.getUnitNo();
        }

        RenbetoLoger.e("request_url", "title : " + title + " url : " + url);
        Intent intent = new Intent(this, DetailsActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setDetailTitle(title);
        detailEntity.setDetailUrl(url);
        intent.putExtra("detail", detailEntity);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RenbetoLoger.i("FlashTestNFC", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RenbetoLoger.i("FlashTestNFC", "onDestroy");
    }

    /**
     * Looks up the default adapter. With no adapter it shows a toast, sets isNFCEnable=false as
     * the result in check mode, and finishes. Otherwise it prepares the PendingIntent that
     * onResume hands to foreground dispatch.
     */
    private void initNfc() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            Toast.makeText(this, getString(R.string.nfc_disable), Toast.LENGTH_SHORT).show();
            // Only check mode gets an explicit result; otherwise the caller receives the default
            // result of a finished activity with no data.
            if (isCheck) {
                Intent dateResult = new Intent();
                dateResult.putExtra("isNFCEnable", false);
                setResult(RESULT_OK, dateResult);
            }
            finish();
        } else {
            //创建pendingIntent
            pIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

    }

    /**
     * Receives each tag that foreground dispatch delivers while the screen is resumed. Nothing
     * happens if NFC has since been turned off.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mNfcAdapter.isEnabled()) {
            // Replaces the stored intent so the getIntent call below reads the tag from this
            // delivery and not from the launching intent.
            setIntent(intent);

            RenbetoLoger.i("FlashTestNFC", "onNewIntent");

            Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

            // The raw tag id bytes become an uppercase hex string via bytesToHex, e.g. {0x04,
            // 0xA2} gives "04A2".
            String s = bytesToHex(tag.getId());
            vid.setText(s);

            RenbetoLoger.i("FlashTestNFC--Tag: ", s);

            // Check mode returns isNFCEnable=true; otherwise the caller gets the hex id under
            // "tid" together with isNFCBind=true.
            Intent dateResult = new Intent();
            if (isCheck) {
                dateResult.putExtra("isNFCEnable", true);
            } else {
                dateResult.putExtra("tid", s);
                dateResult.putExtra("isNFCBind", true);
            }

            // The activity is not finished here, so each further scan overwrites the result and
            // the caller receives the last one set.
            setResult(RESULT_OK, dateResult);
        }
    }

    /**
     * Runs on every return to the foreground, including coming back from the NFC settings screen,
     * so the enabled check and its dialog repeat each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RenbetoLoger.i("FlashTestNFC", "onResume");

        if (mNfcAdapter.isEnabled()) {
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

            // Gives this activity priority for the three discovery actions and the listed tag
            // technologies while it is in the foreground.
            mNfcAdapter.enableForegroundDispatch(this, pIntent, mFilters, mTechLists);

            // In check mode an enabled adapter is confirmed with a dialog; pressing confirm
            // returns isNFCEnable=true and closes the screen without waiting for a tag.
            if (isCheck) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NfcActivity.this);
                alertDialog
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.nfc_enabled))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent dateResult = new Intent();
                                dateResult.putExtra("isNFCEnable", true);
                                setResult(RESULT_OK, dateResult);
                                finish();
                            }
                        });

                alertDialog.show();
            }
        } else {
            // NFC is present but switched off: the dialog offers the system NFC settings, and on
            // return onResume checks again.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NfcActivity.this);
            alertDialog
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.nfc_enable))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivity(intent);
                        }
                    });
            // Cancel only dismisses the dialog; the activity stays open with dispatch left
            // disabled.
            alertDialog.setNegativeButton(getString(R.string.cancel), null);
            alertDialog.show();
        }
    }

    /**
     * Foreground dispatch must be turned off before the activity leaves the foreground. The null
     * check matters when no adapter exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RenbetoLoger.i("FlashTestNFC", "onPause");

       if(mNfcAdapter != null){
    	   mNfcAdapter.disableForegroundDispatch(this);
       }
        

    }

    /**
     * Encodes each byte as two uppercase hex digits in order; returns null for a null or empty
     * array rather than an empty string.
     */
    public static String bytesToHex(byte[] src) {
        StringBuffer stringBuffer = new StringBuffer();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Bytes are signed, so masking is needed: 0xA2 is -94 as a byte and becomes 162, and
            // without the mask toHexString would give "ffffffa2".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 give a single digit (4 gives "4"), so a leading 0 keeps every byte
            // two characters wide ("04").
            if (hv.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();
    }
}
