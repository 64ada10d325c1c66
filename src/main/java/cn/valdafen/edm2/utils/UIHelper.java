/*
 * Static Android UI helpers that callers use one at a time. They fill TextViews with visibility
 * rules, show CustomToast messages with a main-thread retry, attach a BadgeView and lock an
 * EditText. They also turn tree Node selections into id strings, convert JsBaseData rows into Node
 * objects, and show a drop-down menu whose clicks come back later as messages on the caller's
 * Handler.
 */
package cn.valdafen.edm2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.projectComboData.JsBaseData;
import cn.valdafen.edm2.view.BadgeView;
import cn.valdafen.edm2.view.CustomToast;
import cn.valdafen.edm2.view.treeView.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {
    static Toast toast;
    /**
     * 设置TextView文本
     * @param textView
     * @param str
     */
    public static void setTextToView(TextView textView,String str){
        // An empty string or a missing view ends the call after blanking any view given; unlike
        // the three-argument form, visibility is left as it was, so a hidden view stays hidden.
        if(StringUtils.isEmpty(str) || textView==null)
        {
            if(textView!=null)
                textView.setText("");
            return;
        }
        // Only GONE is undone here; a view set to INVISIBLE keeps that state while its text
        // changes, and the literal text "null" is then shown as an empty string.
        if(textView.getVisibility() == View.GONE)
            textView.setVisibility(View.VISIBLE);
        if(str.equals("null")) str="";
        textView.setText(str);
    }
    /**
     * 设置TextView文本
     * @param textView
     * @param str
     */
    public static void setTextToView(TextView textView,String str,String unit){
        // Here a missing value or unit both blanks and hides the view, so a label with no unit
        // never shows a bare number.
        if(StringUtils.isEmpty(str) || StringUtils.isEmpty(unit) || textView==null)
        {
            if(textView!=null) {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
            return;
        }
        // Newlines are stripped before the "null" test, so a unit of "null\n" also counts as
        // absent; for str "12" and unit "kg\n" the view shows "12kg".
        unit = unit.replaceAll("\n","");
        if(textView.getVisibility() == View.GONE)
            textView.setVisibility(View.VISIBLE);
        if(str.equals("null")) str="";
        if(unit.equals("null")) unit="";
        // When the unit was the text "null", the view is hidden yet still gets the bare value: str
        // "5" with unit "null" leaves "5" in a GONE view.
        if(StringUtils.isEmpty(unit))
            textView.setVisibility(View.GONE);
        textView.setText(str+unit);
    }
    /**
     * Cancelling first replaces a toast still on screen instead of queueing behind it. If showing
     * throws, as it does on a thread without a Looper, the toast is shown from the main thread.
     */
    public static void showToast(Context context,String content){
    	CustomToast.INSTANCE.cancelToast();
        try {
        	CustomToast.INSTANCE.showToast(context, content, Toast.LENGTH_SHORT);
		} catch(Exception ex){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CustomToast.INSTANCE.showToast(context, content, Toast.LENGTH_SHORT);
				}
			});
		}
    }

    /**
     * Same cancel and main-thread fallback as the two-argument form, with the duration chosen by the
     * caller.
     */
    public static void showToast(Context context,String content,int duration){
    	CustomToast.INSTANCE.cancelToast();
        try {
        	CustomToast.INSTANCE.showToast(context, content, duration);
		} catch(Exception ex){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CustomToast.INSTANCE.showToast(context, content, duration);
				}
			});
		}

    }


    /**
     * 绑定指定的控件为气泡样式
     * @param context
     * @param bindButton
     * @param size
     * @param count
     * @param showNumFlag
     */
    public static void bindBadgeView(Context context, View bindButton, int size, int count, Boolean showNumFlag){
        BadgeView badgeView = new BadgeView(context);
        badgeView.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);//显示的位置
        badgeView.setTextColor(Color.WHITE);
        badgeView.setWidth(size);//指定大小
        badgeView.setHeight(size);
        badgeView.setTextSize(9);//badgeView上的字体大小
        // showNumFlag is unboxed, so passing null throws NullPointerException; when it is false
        // the count is never applied and visibility is not touched, while true with a count of
        // zero or below hides the badge.
        if(showNumFlag){
            if(count > 0)
                badgeView.setBadgeText(count);
            else
                badgeView.setVisibility(View.GONE);
        }
        badgeView.setBindView(bindButton);

    }


    /**
     * 设置editText只读
     * @param editText
     */
    public static void setReadOnly(EditText editText){
        // All three calls together keep the field from taking focus or showing a caret, so it
        // cannot be edited; undoing this means restoring each of them.
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);

    }

    /**
     * Joins ids with commas by position: ids a, b, c give "a,b,c", a single node a gives "a,"
     * because the first-index branch is tested first, and an empty list gives "".
     */
    public static String getMultiSelectValue(List<Node> list){
        String idStr="";
        for (int i = 0; i < list.size(); i++) {
            if(i == 0)
                idStr=list.get(i).getId()+",";
            else if(i == list.size()-1)
                idStr += list.get(i).getId();
            else
                idStr+=list.get(i).getId()+",";
        }
        return idStr;
    }

    public static String getSelectValue(List<Node> list){
        String idStr="";
        // Only the first node's id is returned, however many are passed; an empty list yields an
        // empty string.
        if(!list.isEmpty()) idStr=list.get(0).getId();

        return idStr;
    }

    public static List<Node> makeBaseData2Node(List<JsBaseData> baseDataList){
        List<Node> nodeArrayList=new ArrayList<>();
        for (int i = 0; i < baseDataList.size(); i++) {
            JsBaseData baseData=baseDataList.get(i);
            Node node=new Node();
            node.setId(baseData.getId());
            // A null name falls back to the value field, so rows that carry only a value still get
            // a label.
            if(baseData.getName()==null)
                node.setName(baseData.getValue());
            else
                node.setName(baseData.getName());
            // A parent id of "0" is rewritten to "-1" and any other is copied, so "0" becomes "-1"
            // and "12" stays "12"; a null pid throws NullPointerException on the equals call.
            if(baseData.getPid().equals("0"))
                node.setPid("-1");
            else
                node.setPid(baseData.getPid());
            nodeArrayList.add(node);
        }
        return nodeArrayList;
    }

    public static void showScanPopupMenu(Activity activity, View button, final Handler handler, String[] titles, final int what){
        LayoutInflater inflater= activity.getLayoutInflater();
        View layoutPopUp=inflater.inflate(R.layout.popup_window_menu,null,false);
        final PopupWindow popupwindow=new PopupWindow(layoutPopUp, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
        Button btn_mul_delete=(Button)layoutPopUp.findViewById(R.id.btn_mul_delete);
        Button btnSync=(Button)layoutPopUp.findViewById(R.id.btn_sync);
        Button btnUpload=(Button)layoutPopUp.findViewById(R.id.btn_upload);
        btnUpload.setVisibility(View.GONE);
        // Titles fill buttons in the order sync, delete, upload, and the upload button appears
        // only with a third title; an empty array leaves the layout texts and upload hidden.
        if(titles.length>0)
            btnSync.setText(titles[0]);
        if(titles.length>1)
            btn_mul_delete.setText(titles[1]);
        if(titles.length>2){
            btnUpload.setText(titles[2]);
            btnUpload.setVisibility(View.VISIBLE);
        }

        // Both listeners send the same what code; the handler tells them apart only by the
        // TITLE_NAME string, which is the button's current text, and the popup closes after
        // sending.
        btn_mul_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = what;
                Bundle bundle = new Bundle();
                bundle.putString("TITLE_NAME", (String) btn_mul_delete.getText());
                msg.setData(bundle);
                handler.sendMessage(msg);
                popupwindow.dismiss();
            }
        });
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = what;
                Bundle bundle = new Bundle();
                bundle.putString("TITLE_NAME", (String) btnSync.getText());
                msg.setData(bundle);
                handler.sendMessage(msg);
                popupwindow.dismiss();
            }
        });


        popupwindow.showAsDropDown(button);
    }


}
