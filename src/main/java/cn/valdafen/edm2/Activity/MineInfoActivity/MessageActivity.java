/*
 * Shows the user's messages in a paged pull-to-refresh list and lets the user mark them read or
 * delete them, one at a time or in bulk. Each server request goes through ApiHelper with this
 * activity's handler and a request code, and handleMessage applies the JSON reply for that code (8
 * list page, 10 read state, 11 delete) to jsMessages and the adapter. The title button switches
 * between browsing and edit mode, and the bottom menu acts on the checked rows. getSelectMsgId
 * must run before a bulk request, because it rebuilds selectList, which the reply handler then
 * uses to update or remove rows.
 */
package cn.valdafen.edm2.Activity.MineInfoActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.MessageAdapter;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.message.JsMessage;
import cn.valdafen.edm2.bean.message.JsMessageList;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back_title;
    private Button btn_title;
    private RefreshLayout refresh_message;
    private ListView lv_message;
    private RelativeLayout rl_edit_menu;
    private CheckBox cb_check_all;
    private LinearLayout ll_set_read;
    private LinearLayout ll_delete;

    private TextView tv_empty_data;

    private MessageAdapter messageAdapter;

    /**
     * Backing list shared with the adapter; page 1 replaces it wholesale, later pages append to
     * it, and every index held in selectPos and selectList refers into it.
     */
    private List<JsMessage> jsMessages = new ArrayList<>();

    /**
     * Operation codes passed to setMessageReadState: OPERATE_READ goes with state "1" to mark
     * messages read, and OPERATE_DELETE goes with an empty state to delete them.
     */
    private String OPERATE_READ = "0";
    private String OPERATE_DELETE = "1";

    /**
     * Position of a single tapped message whose read request is in flight; -1 means none, and the
     * code-10 reply resets it to -1 after marking that row read.
     */
    private int selectPos = -1;
    /**
     * Last page requested, counting from 1; load-more raises it before sending the request, and
     * the reply lowers it again when that page comes back empty.
     */
    private int pageNum = 1;

    /**
     * True while browsing and false while edit mode is active; the title button toggles it, and a
     * successful delete forces it back to true.
     */
    private boolean isEdit = true;

    /**
     * Indices into jsMessages of the checked rows, filled by getSelectMsgId and cleared by the
     * read or delete reply once it has used them.
     */
    private List<Integer> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();
        initClicks();

        // Requests page 1; the reply arrives in handler under code 8.
        ApiHelper.getUserMessage(handler, pageNum, 8);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.message));
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_title = findViewById(R.id.btn_title);
        btn_title.setVisibility(View.VISIBLE);
        btn_title.setText(R.string.edit);

        refresh_message = findViewById(R.id.refresh_message);
        lv_message = findViewById(R.id.lv_message);
        rl_edit_menu = findViewById(R.id.rl_edit_menu);
        cb_check_all = findViewById(R.id.cb_check_all);
        ll_set_read = findViewById(R.id.ll_set_read);
        ll_delete = findViewById(R.id.ll_delete);
        tv_empty_data = findViewById(R.id.tv_empty_data);
    }

    private void initClicks() {
        refresh_message.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the reply replaces the list instead of
                // appending to it.
                pageNum = 1;
                ApiHelper.getUserMessage(handler, pageNum, 8);

                // After 5 seconds, if the spinner is still running because no successful reply
                // stopped it, this stops it on the UI thread and shows a refresh-failed toast.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(5000L);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refresh_message.isRefreshing()) {
                                        refresh_message.setRefreshing(false);
                                        UIHelper.showToast(MessageActivity.this, getString(R.string.refresh_faild));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        refresh_message.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the next page; if that page is empty, the reply handler decrements
                // pageNum so a later load asks for the same page number again.
                pageNum = pageNum + 1;
                ApiHelper.getUserMessage(handler, pageNum, 8);
            }
        });
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped message read; selectPos is kept so the code-10 reply can update
                // that row.
                ApiHelper.setMessageReadState(handler, OPERATE_READ, String.valueOf(jsMessages.get(position).getMsgID()), "1", 10);

                selectPos = position;
            }
        });
        btn_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode does nothing while the list is empty.
                if (isEdit && (jsMessages.isEmpty() || jsMessages == null))
                    return;

                // switchEditOperate receives the old flag: true on entry flags every row for
                // editing, and false on exit clears the flag. Pull-to-refresh stays disabled while
                // editing.
                if (isEdit) {
                    switchEditOperate(isEdit);
                    btn_title.setText(R.string.done);
                    rl_edit_menu.setVisibility(View.VISIBLE);
                    refresh_message.setEnabled(false);
                    isEdit = false;
                } else {
                    switchEditOperate(isEdit);
                    btn_title.setText(R.string.edit);
                    rl_edit_menu.setVisibility(View.GONE);
                    refresh_message.setEnabled(true);
                    isEdit = true;
                }
            }
        });
        // Checking or unchecking select-all sets the checked flag on every loaded row.
        cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCheckAll(true);
                } else {
                    setCheckAll(false);
                }
            }
        });
        ll_set_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk read: getSelectMsgId builds the comma-separated IDs and refills selectList
                // for the reply handler.
                ApiHelper.setMessageReadState(handler, OPERATE_READ, getSelectMsgId(), "1", 10);
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk delete sends the same ID string with an empty state; its reply is handled
                // under code 11.
                ApiHelper.setMessageReadState(handler, OPERATE_DELETE, getSelectMsgId(), "", 11);
            }
        });
    }

    /**
     * Handles every reply. The JSON body is read from the bundle key "data", and a reply is
     * applied only when its "code" is 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = JSONObject.fromObject(msg.getData().getString("data"));
            switch (msg.what) {
                case 8:
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        //获取到数据
                        JsMessageList jsMessageList = JsMessageList.fill(JSONObject.fromObject(obj.getJSONObject("data")));
                        // Page 1 replaces the list and builds a new adapter; an empty first page
                        // hides the list and shows the empty-data view instead.
                        if (pageNum == 1) {
                            jsMessages = jsMessageList.getList();
                            if (jsMessages.isEmpty() || jsMessages == null) {
                                refresh_message.setVisibility(View.GONE);
                                tv_empty_data.setVisibility(View.VISIBLE);
                            } else {
                                refresh_message.setVisibility(View.VISIBLE);
                                tv_empty_data.setVisibility(View.GONE);

                                messageAdapter = new MessageAdapter(MessageActivity.this, jsMessages);
                                lv_message.setAdapter(messageAdapter);
                                messageAdapter.notifyDataSetChanged();
                                // The adapter's preview callback does the same as tapping a row:
                                // it requests the read state and remembers the position.
                                messageAdapter.setOnPreviewDetailsClickListener(new MessageAdapter.OnPreviewDetailsClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        ApiHelper.setMessageReadState(handler, OPERATE_READ, String.valueOf(jsMessages.get(position).getMsgID()), "1", 10);

                                        selectPos = position;
                                    }
                                });
                            }
                        } else {
                            // Later pages are appended; while edit mode is active (isEdit false),
                            // new rows get the edit flag so they match the rows already shown.
                            List<JsMessage> jsMessageListTemp = jsMessageList.getList();
                            if (jsMessageListTemp.isEmpty() || jsMessageListTemp == null) {
                                pageNum = pageNum - 1;
                            }
                            for (int i = 0; i < jsMessageListTemp.size(); i++) {
                                JsMessage jsMessage = jsMessageListTemp.get(i);
                                if (!isEdit)
                                    jsMessage.setIsEdit(true);

                                jsMessages.add(jsMessage);
                            }
                            messageAdapter.notifyDataSetChanged();
                        }
                        // Stops whichever indicator, refresh or load-more, started this request.
                        if (refresh_message.isRefreshing()) {
                            refresh_message.setRefreshing(false);
                        }
                        if (refresh_message.isLoading()) {
                            refresh_message.setLoading(false);
                        }
                    }
                    break;
                case 10:
                    //设置消息的已读和未读的状态
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        // A single-row read that came from a tap or a preview.
                        if (selectPos != -1) {
                            jsMessages.get(selectPos).setReaded(1);
                            selectPos = -1;
                        }

                        // Bulk read: each checked row is marked read and unchecked, then
                        // selectList is cleared so a later reply does not use it again.
                        if (!selectList.isEmpty()) {
                            for (int i = 0; i < selectList.size(); i++) {
                                jsMessages.get(selectList.get(i)).setReaded(1);
                                jsMessages.get(selectList.get(i)).setChecked(false);
                            }
                            selectList.clear();
                        }

                        messageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 11:
                    //删除消息
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        // On a successful delete the screen leaves edit mode with the same steps
                        // as the title button's exit branch.
                        switchEditOperate(isEdit);
                        btn_title.setText(R.string.edit);
                        rl_edit_menu.setVisibility(View.GONE);
                        refresh_message.setEnabled(true);
                        isEdit = true;

                        if (!selectList.isEmpty()) {
                            // Rows are removed from the highest index down so that lower indices
                            // stay valid; for example, selectList [0, 2] removes row 2 first and
                            // then row 0.
                            for (int i = selectList.size() - 1; i >= 0; i--) {
                                messageAdapter.removeItem(selectList.get(i));
                            }
                            selectList.clear();
                        }

                        messageAdapter.notifyDataSetChanged();

                        // Reloads page 1 so the list matches the server after the deletion.
                        pageNum = 1;

                        //重新加载数据
                        ApiHelper.getUserMessage(handler, pageNum, 8);
                    }
                    break;
            }
        }
    };

    /**
     * Joins the IDs of the checked rows with commas and records their indices in selectList.
     * Example: rows 0 and 2 checked, with IDs 5 and 9, give "5,9" and selectList [0, 2]; with
     * nothing checked it returns "" and selectList stays empty.
     */
    private String getSelectMsgId() {
        String temp = "";
        int num = 0;
        selectList.clear();

        for (int i = 0; i < jsMessages.size(); i++) {
            if (jsMessages.get(i).isChecked()) {
                selectList.add(i);
                if (num == 0) {
                    temp = String.valueOf(jsMessages.get(i).getMsgID());
                    num++;
                } else {
                    temp = temp + "," + String.valueOf(jsMessages.get(i).getMsgID());
                }
            }
        }
        return temp;
    }

    /**
     * Sets the edit flag on every loaded row and redraws; the adapter is still null until the
     * first non-empty page arrives.
     */
    private void switchEditOperate(boolean isEdit) {
        for (int i = 0; i < jsMessages.size(); i++) {
            jsMessages.get(i).setIsEdit(isEdit);
        }
        if (messageAdapter != null)
            messageAdapter.notifyDataSetChanged();
    }

    /**
     * Sets or clears the checked flag on every loaded row and redraws if the adapter exists.
     */
    private void setCheckAll(boolean isCheckAll) {
        for (int i = 0; i < jsMessages.size(); i++) {
            jsMessages.get(i).setChecked(isCheckAll);
        }
        if (messageAdapter != null)
            messageAdapter.notifyDataSetChanged();
    }
}
