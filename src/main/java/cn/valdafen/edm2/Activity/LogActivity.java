/*
 * Lists the entries LogUtil has recorded, one row per entry. Each row is built as formatted time,
 * level in brackets, a line break and the message, and goes into a plain ArrayAdapter. An empty
 * list shows the tv_empty_data view instead.
 */
package cn.valdafen.edm2.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.utils.log.LogEntity;
import cn.valdafen.edm2.utils.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查看应用日志（LogUtil 记录的内容）
 */
public class LogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.log);
        ImageView iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Formats with a 24-hour clock, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> lines = new ArrayList<>();
        for (LogEntity entity : LogUtil.getLogList()) {
            // getTime is passed to new Date(long), so it is taken as epoch milliseconds. The "\n"
            // splits each row into a header line and a message line.
            lines.add(sdf.format(new Date(entity.getTime())) + " [" + entity.getLevel() + "]\n" + entity.getMessage());
        }
        ListView lv_log = findViewById(R.id.lv_log);
        lv_log.setEmptyView(findViewById(R.id.tv_empty_data));
        // simple_list_item_1 holds a single TextView, so the embedded line break shows as a second
        // line.
        lv_log.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }
}
