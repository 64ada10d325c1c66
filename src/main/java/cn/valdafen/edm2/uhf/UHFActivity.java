/*
 * Runs a screen that powers a UHF reader, gathers the tags it reports and returns the tag the user
 * taps to the caller. One main-thread Handler drives the work: tag reads (1001) go to addToList,
 * which removes repeats, fills the list data and posts 1003 to refresh; 1004 and 1005 power the
 * reader on or off, and a failed power-on is retried through 1006 after 2 seconds. The title
 * button's text stands for the reader state.
 */
package cn.valdafen.edm2.uhf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.RfidPatrolEquipmentAdapter;
import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;
import cn.valdafen.edm2.listener.RfidScanItemInterface;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.UIHelper;

import com.renbeto.uhf.www.UhfInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UHFActivity extends BaseActivity {

	/**
	 * Each distinct tag seen so far with its read count; both list modes are built from it.
	 */
	private ArrayList<EPC> mListEPC = new ArrayList<EPC>();
	private TextView tv_title, tv_log;
	private ImageView iv_back_title;
	private Button btn_title;
	private ScrollView scroll_view_log;
	private ListView list_uhf;
	private ArrayList<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private BaseAdapter adapter;
	/**
	 * Static, so the caller can set it before the screen starts; non-simple mode calls it for
	 * every new tag, so it must be set by then.
	 */
	private static RfidScanItemInterface ScanItemInfoListner;
	/**
	 * The button label doubles as the reader state: TEXT_START means off, and startOrStop compares
	 * against it.
	 */
	private final String TEXT_START = "开始";
	private final String TEXT_PAUSE = "暂停";

	public static void setScanItemListner(RfidScanItemInterface lsn)
	{
		ScanItemInfoListner = lsn;
	}

	private ArrayList<RfidEpcEntity> listItem = new ArrayList<>();
	/**
	 * Read from the "simple_mode" extra in initViews, which runs before onCreate chooses the
	 * adapter, so that order matters.
	 */
	private boolean bSimpleMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uhf);

		initViews();
		UhfInstance.getInstance().setHandler(mHandler);

		if(bSimpleMode)
			adapter = new SimpleAdapter(this, listMap, R.layout.item_list_uhf,
				new String[] { "TID" }, new int[] { R.id.tv_tid });
		else
			adapter = new RfidPatrolEquipmentAdapter(this, listItem );

		list_uhf.setAdapter(adapter);

		// The label was just set to the start text, so this posts 1004 and reading begins when the
		// screen opens.
		startOrStop();
	}

	private void initViews() {
		Intent intent = getIntent();
		bSimpleMode = intent.getBooleanExtra("simple_mode", false);

		list_uhf = (ListView) findViewById(R.id.list_uhf);
		list_uhf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When powerOn() reports true, the stop-and-power-off message is queued; the
				// tapped tag's EPC then goes back to the caller with isUhfBind set.
				if (UhfInstance.getInstance().powerOn())
					mHandler.sendEmptyMessage(1005);

				String epc = bSimpleMode?
						(String) listMap.get(position).get("TID"):
						listItem.get(position).getEpc();

				Intent intent = new Intent();
				intent.putExtra("tid", epc);
				intent.putExtra("isUhfBind", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getText(R.string.induction_device));

		//修改标题的格式
		tv_title.setTypeface(Typeface.DEFAULT_BOLD);
		tv_title.setTextSize(18);

		iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
		iv_back_title.setVisibility(View.VISIBLE);
		iv_back_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_log = (TextView) findViewById(R.id.tv_log);
		scroll_view_log = (ScrollView) findViewById(R.id.scroll_view_log);
		scroll_view_log.setVisibility(View.GONE);
		btn_title = (Button) findViewById(R.id.btn_title);
		btn_title.setVisibility(View.VISIBLE);
		btn_title.setText("开始");

		btn_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrStop();
			}
		});
	}

	/**
	 * Created on the main thread during field setup, so every case runs on the UI thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				Bundle tid_data = msg.getData();
				if (tid_data == null)
					return;
				String mUii = tid_data.getString("tid_data", "");
				if (mUii != null && mUii.equals(""))
					return;
				addToList(mUii);
				break;
			case 1002:
				Bundle toast = msg.getData();
				if (toast == null)
					return;
				String mToast = toast.getString("toast", "");
				if (mToast != null && mToast.equals(""))
					return;
				UIHelper.showToast(UHFActivity.this, mToast, Toast.LENGTH_SHORT);
				tv_log.setText(tv_log.getText() + "\n" + mToast);
				break;
			case 1003:
				if (listMap == null)
					return;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1004:
				// On failure the start label stays, so the retry through 1006 and startOrStop
				// posts 1004 again.
				boolean result = UhfInstance.getInstance().powerOn();
				btn_title.setEnabled(true);
				if (!result) {
					btn_title.setText(TEXT_START);
					// 上电失败，2秒后重试
					mHandler.sendEmptyMessageDelayed(1006, 2000);
				} else {
					UhfInstance.getInstance().setContext(UHFActivity.this);
					UhfInstance.getInstance().startRead();
					btn_title.setText(TEXT_PAUSE);
				}
				break;
			case 1005:
				// 暂停询命令
				UhfInstance.getInstance().stopRead();

				// If power-off fails the label stays at pause, so the next press tries to stop
				// again.
				boolean powerOffResult = UhfInstance.getInstance().powerOff();
				btn_title.setEnabled(true);
				if (!powerOffResult) {
					btn_title.setText(TEXT_PAUSE);
				} else {
					btn_title.setText(TEXT_START);

				}
				break;
			case 1006:
				startOrStop();
				break;
			default:
				break;
			}
		}
	};

	protected void startOrStop() {
		// Stays disabled until case 1004 or 1005 re-enables it, which blocks double taps in
		// between.
		btn_title.setEnabled(false);
		if (btn_title.getText().toString().equals(TEXT_START)) {
			mHandler.sendEmptyMessage(1004);
		} else {
			mHandler.sendEmptyMessage(1005);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!UhfInstance.getInstance().powerOffStatus()) {
			mHandler.sendEmptyMessage(1005);
		}
	}

	@Override
	protected void onDestroy() {
		// A pending power-on retry must not start the reader once the screen is gone.
		mHandler.removeMessages(1006);
		if (!UhfInstance.getInstance().powerOffStatus()) {
			mHandler.sendEmptyMessage(1005);
		}
		super.onDestroy();
		// The static listener is cleared so it does not outlive this screen; a screen recreated
		// for a configuration change keeps it.
		if (!isChangingConfigurations())
			setScanItemListner(null);
	}

	/**
	 * Repeats only raise a count; only a new tag leads to a rebuild and a refresh.
	 */
	private void addToList(String tid) {
		boolean needUpdate = false;
		if (mListEPC.isEmpty()) {
			EPC newepc = new EPC();
			newepc.setEpc(tid);
			newepc.setCount(1);
			mListEPC.add(newepc);
			needUpdate = true;
		} else {
			for (int j = 0; j < mListEPC.size(); j++) {
				EPC ee = mListEPC.get(j);
				if (tid.equals(ee.getEpc())) {
					ee.setCount(ee.getCount() + 1);
					mListEPC.set(j, ee);
					break;
				}

				// Reached only when no earlier entry matched. Example: with [A, B] and tid C, j=0
				// and j=1 both miss, and j=1 is the last index, so C is appended. The break
				// matters because the list has grown; without it, j=2 would match the new C and
				// raise its count to 2.
				if (j == mListEPC.size() - 1) {
					EPC newepc = new EPC();
					newepc.setEpc(tid);
					newepc.setCount(1);
					mListEPC.add(newepc);
					needUpdate = true;
					break;
				}
			}
		}
		if (needUpdate) {
			if(bSimpleMode) {
				// Rebuilt from scratch with 1-based IDs; the adapter binds only TID.
				listMap.clear();
				int i = 1;
				for (EPC element : mListEPC) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ID", i++);
					map.put("TID", element.getEpc());
					map.put("COUNT", element.getCount());
					listMap.add(map);
				}
			} else {
				// A null from the listener means the tag is not shown and no beep sounds, though
				// mListEPC still keeps it.
				RfidEpcEntity retInfo = ScanItemInfoListner.OnGetShowObject(tid);
				if (retInfo != null) {
					BeepAndVibrateUtil.beepAndVibrate(this);

					retInfo.setEpc(tid);

					listItem.add(retInfo);
				}
			}
			mHandler.sendEmptyMessage(1003);
		}
	}
}
