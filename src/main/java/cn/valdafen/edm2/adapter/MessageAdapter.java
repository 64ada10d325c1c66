/*
 * Shows messages as list rows, each with title, send time and content. A row shows an unread
 * badge, shows a checkbox in edit mode, and has a details link. Checkbox and edit state live on
 * each JsMessage, so rows rebuilt from scratch by getView show the same selection, and the caller
 * can read the checked items from its own list. The details link first notifies the optional
 * OnPreviewDetailsClickListener with the row position, then opens MessageDetailsActivity with the
 * message.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.MineInfoActivity.MessageDetailsActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.message.JsMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    public OnPreviewDetailsClickListener onPreviewDetailsClickListener;

    /**
     * Compared with getReaded(): only this value shows the badge, and any other value hides it.
     */
    private int STATE_UNREAD = 0;//未读

    private Context context;
    private List<JsMessage> jsMessages;
    private TextView tv_message_title;
    private TextView tv_send_time;
    private TextView tv_message_content;
    private TextView tv_view_details;
    private CheckBox cb_message;
    private RelativeLayout rl_cb_group;
    private RelativeLayout rl_badge_group;

    public MessageAdapter(Context context, List<JsMessage> jsMessages) {
        this.context = context;
        this.jsMessages = jsMessages;
    }

    public void setOnPreviewDetailsClickListener(OnPreviewDetailsClickListener onPreviewDetailsClickListener) {
        this.onPreviewDetailsClickListener = onPreviewDetailsClickListener;
    }

    @Override
    public int getCount() {
        return jsMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return jsMessages.get(position);
    }

    public void removeItem(int position) {
        if (jsMessages != null) {
            jsMessages.remove(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_message, null);
        tv_message_title = (TextView) view.findViewById(R.id.tv_message_title);
        tv_send_time = (TextView) view.findViewById(R.id.tv_creat_time);
        tv_message_content = (TextView) view.findViewById(R.id.tv_message_content);
        tv_view_details = (TextView) view.findViewById(R.id.tv_view_details);
        cb_message = (CheckBox) view.findViewById(R.id.cb_message);
        rl_cb_group = (RelativeLayout) view.findViewById(R.id.rl_cb_group);
        rl_badge_group = (RelativeLayout) view.findViewById(R.id.rl_badge_group);


        if (jsMessages != null) {
            final JsMessage item = jsMessages.get(position);

            tv_message_title.setText(item.getTitle());
            tv_send_time.setText(item.getSendtime());
            tv_message_content.setText(item.getContent());

            if (item.getReaded() == STATE_UNREAD) {
                rl_badge_group.setVisibility(View.VISIBLE);
            } else {
                rl_badge_group.setVisibility(View.GONE);
            }

            // Edit mode is a per-item flag, so the caller has to set it on every message to show
            // or hide all checkboxes.
            if (item.getIsEdit()) {
                rl_cb_group.setVisibility(View.VISIBLE);
            } else {
                rl_cb_group.setVisibility(View.GONE);
            }

            // The checked state is restored before the listener is attached, so restoring it does
            // not call the listener and write back to the item.
            if (item.isChecked()) {
                cb_message.setChecked(true);
            } else {
                cb_message.setChecked(false);
            }

            cb_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Selection is stored on the message itself, which is where the caller reads
                    // the checked items from.
                    item.setChecked(isChecked);
                }
            });

            tv_view_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional and runs first; the details screen opens either
                    // way.
                    if (onPreviewDetailsClickListener != null) {
                        onPreviewDetailsClickListener.onClick(position);
                    }
                    Intent intent = new Intent(context, MessageDetailsActivity.class);
                    // The message itself is passed as an extra, which requires JsMessage to be
                    // Serializable or Parcelable.
                    intent.putExtra("message", item);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Called when a row's details link is tapped, with the position that row was bound with.
     */
    public interface OnPreviewDetailsClickListener {
        void onClick(int position);
    }
}
