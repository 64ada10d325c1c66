/*
 * Shows one message's title, content and send time, taken from a JsMessage that the launching
 * intent carries under the extra "message".
 */
package cn.valdafen.edm2.Activity.MineInfoActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.message.JsMessage;

public class MessageDetailsActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back_title;

    private TextView tv_message_title;
    private TextView tv_message_content;
    private TextView tv_message_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        // The launching intent must carry a serialized JsMessage under "message"; it is read here
        // but used only after initViews has bound the text views.
        JsMessage jsMessage = (JsMessage) getIntent().getSerializableExtra("message");

        initViews();

        // These views are found in initViews, so the text can only be set after that call.
        tv_message_title.setText(jsMessage.getTitle());
        tv_message_content.setText(jsMessage.getContent());
        tv_message_time.setText(jsMessage.getSendtime());
        // The activity registers with ActivityManager here and removes itself in onDestroy, the
        // same pairing MessageActivity uses.
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        // The title text, bold face and size are set in code rather than taken from the layout.
        tv_title.setText("消息详情");
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextSize(18);
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_message_title = findViewById(R.id.tv_message_title);
        tv_message_content = findViewById(R.id.tv_message_content);
        tv_message_time = findViewById(R.id.tv_message_time);
    }
}
