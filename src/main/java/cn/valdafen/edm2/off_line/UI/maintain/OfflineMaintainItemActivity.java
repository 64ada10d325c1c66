/*
 * Shows the maintenance items of one offline maintenance record as a row of pages, one
 * MaintainItemFragment per item, moved through with Previous, Next and Save buttons. onCreate
 * reads the ids and start page from the intent, builds the views, then loads the record through
 * OfflineMaintainTaskSaveFile. The loader fills fragmentList, a list the adapter shares. Next asks
 * the current page to save with operation type 1 before advancing. Save stores the current page
 * and then every page with type 2, and only on success returns RESULT_OK and closes; setupPage
 * refreshes the header after each page move.
 */
package cn.valdafen.edm2.off_line.UI.maintain;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolItemPagerAdapter;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.file.OfflineMaintainTaskSaveFile;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.language.LanguageUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager listener methods are all empty, so the header is refreshed by explicit setupPage calls
 * after each page move instead.
 */
public class OfflineMaintainItemActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private List<Fragment> fragmentList;
    private TextView tv_title;
    private ImageView iv_back_title;
    private TextView tv_device_name;
    private Button btn_last;
    private Button btn_next;
    private Button btn_title;
    private Button btn_save;
    private PatrolItemPagerAdapter adapter;
    private CustomViewPager view_pager;

    /**
     * Both ids default to -1, the same value initArgs stores when the intent lacks the extra.
     */
    private Long taskId = -1L;
    private Long recordId = -1L;
    /**
     * Zero-based page index to open first; -1 leaves the pager's own starting page.
     */
    private int position = -1; // 跳转到固定的item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.setAppLanguage(this, SharedPreUtil.getLanguage(this), false);
        setContentView(R.layout.activity_offline_maintain_item);
        // Registered here and removed in onDestroy, so the shared activity list holds this screen
        // only while it exists.
        ActivityManager.getInstance().addActivity(this);
        // Order matters: the ids must be read before initDatas queries with them, and initViews
        // must create fragmentList, the adapter and the pager before initDatas fills them.
        initArgs();
        initViews();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initArgs() {
        taskId = getIntent().getLongExtra("task_id", -1);
        recordId = getIntent().getLongExtra("record_id", -1);
        position = getIntent().getIntExtra("item_position", -1);
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_device_name = findViewById(R.id.tv_device_name);
        btn_last = findViewById(R.id.btn_last);
        btn_next = findViewById(R.id.btn_next);
        // The save button is the view with id btn_title, so its clicks reach onClick under the
        // btn_title case.
        btn_save = findViewById(R.id.btn_title);
        btn_save.setText(getString(R.string.save));
        btn_save.setVisibility(View.VISIBLE);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        view_pager = findViewById(R.id.view_pager);
        view_pager.addOnPageChangeListener(this);
        fragmentList = new ArrayList<>();
        // The adapter and this activity share one fragmentList instance, so pages appear by adding
        // to the list and calling notifyDataSetChanged.
        adapter = new PatrolItemPagerAdapter(getSupportFragmentManager(), fragmentList);
        view_pager.setAdapter(adapter);
        view_pager.setScrollable(false);
        view_pager.setCurrentItem(1);
        view_pager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * 保养子项
     */
    private void initPatrolDatas() {
        // The record is looked up by recordId alone; taskId is only handed on to the fragments. If
        // no record is found, no pages are built and the header is not set up.
        MaintainTask task = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTaskByID(recordId);
        if (task != null) {
            tv_device_name.setText(task.getDeviceName());

            List<MaintainItem> items = task.getItems();
            if (items != null) {
                for (MaintainItem item : items) {
                    // One page per item in the record's order; the last argument is false for
                    // every maintenance item.
                    fragmentList.add(MaintainItemFragment.get(taskId, recordId, item.getId(), false));
                }
                adapter.notifyDataSetChanged();
            }
            // Keeping as many off-screen pages as there are items keeps each item page alive while
            // the user moves away from it.
            view_pager.setOffscreenPageLimit(fragmentList.size());
            if (position != -1) {
                // Example: item_position 2 with five items opens the third page.
                view_pager.setCurrentItem(position);
            }
            setupPage();
        }
    }

    private void initDatas() {
        initPatrolDatas();
    }


    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // Previous moves without saving. Next and Save first need the current page to save, and
        // stay on the page when that fails.
        switch (view.getId()) {
            case R.id.btn_last:
                if (view_pager.getCurrentItem() != 0) {
                    view_pager.setCurrentItem(view_pager.getCurrentItem() - 1, true);
                }
                // Runs even on the first page, so the title and buttons always match the current
                // index.
                setupPage();
                BaseTools.hideSoftInputFromWindow(this);
                break;
            case R.id.btn_next:
                if(!saveCurrentItem(1)) return;
                nextOrSave(1, false);
                break;
            case R.id.btn_title:
            case R.id.btn_save:
                view_pager.requestFocus();
                if (!saveCurrentItem(2)) return;
                nextOrSave(2, false);
                break;
        }
    }

    /**
     * 跳转到固定的子项界面
     */
    public void jumptoFragment(int item_id) {
        // Picks the first page whose fragment was built for item_id. With no match, the page
        // stays unchanged.
        for (int i = 0; i < fragmentList.size(); i++) {
            // The cast relies on initPatrolDatas adding only MaintainItemFragment pages; item_id
            // is widened to long for the comparison.
            MaintainItemFragment fg = (MaintainItemFragment) fragmentList.get(i);
            if (fg != null && fg.getArguments().getLong("item_id") == item_id) {
                view_pager.setCurrentItem(i, true);
                setupPage();
                break;
            }
        }
    }

    /**
     * operation_type 1 advances one page and 2 closes the screen; any other value does nothing.
     * The 500 ms delayed advance applies only when smooth is true on Android 9 or later, and the
     * calls in this class pass false.
     */
    public void nextOrSave(int operation_type, boolean smooth) {
        if (operation_type == 1) {
            if (smooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view_pager.getCurrentItem() != (fragmentList.size() - 1))
                            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1, true);
                        setupPage();
                    }
                }, 500);
            } else {
                // On the last page the index stays unchanged, but the header is still refreshed.
                if (view_pager.getCurrentItem() != (fragmentList.size() - 1)) {
                    view_pager.setCurrentItem(view_pager.getCurrentItem() + 1, true);
                }
                setupPage();
            }
            BaseTools.hideSoftInputFromWindow(this);
        } else if (operation_type == 2) {
            BaseTools.hideSoftInputFromWindow(this);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void setupPage() {
        // The counter is one-based: index 2 of 5 pages passes 3 and 5 to the format string.
        String content = "保养项目(" + String.format(String.format(getString(R.string.current_total_item), (view_pager.getCurrentItem() + 1), fragmentList.size())) + ")";
        tv_title.setText(content);
        // With a single page both buttons are disabled, since index 0 is also the last index.
        btn_last.setEnabled((view_pager.getCurrentItem() != 0));
        btn_next.setEnabled(view_pager.getCurrentItem() != fragmentList.size() - 1);
    }

    /**
     * The Save button is disabled during the save and re-enabled after a fragment has run
     * saveData. With type 2 and a successful current save, every page saves again with type 2 in
     * list order, the current one included. The loop stops at the first failure, and the result is
     * that of the last save tried; an empty list returns false.
     */
    private Boolean saveCurrentItem(int operation_type) {
        btn_save.setEnabled(false);
        Boolean result = false;
        Fragment fg = fragmentList.isEmpty() ? null : fragmentList.get(view_pager.getCurrentItem());
        if (fg instanceof MaintainItemFragment) {
            MaintainItemFragment tf = (MaintainItemFragment) fg;
            result = tf.saveData(operation_type);
            btn_save.setEnabled(true);
        }
        if (result) {
            if(operation_type == 2) {
                for (Fragment f : fragmentList) {
                    if(f instanceof MaintainItemFragment) {
                        MaintainItemFragment tf = (MaintainItemFragment) f;
                        result = tf.saveData(operation_type);
                    } else {
                        continue;
                    }
                    if(!result) {
                        break;
                    }
                }
                btn_save.setEnabled(true);
            }
        }
        return result;
    }

    /**
     * position is a page's offset from the centre in page widths: 0 is centred, -1 is one page to
     * the left, 1 is one page to the right.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            RenbetoLoger.e("ZoomOutPageTransformer", view + " , " + position);

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: position 0.1 gives scaleFactor 0.9. From an offset of 0.15 outward, the
                // scale stays at MIN_SCALE 0.85.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Shifts the shrunken page back toward the centre. Example: width 1000, height
                // 2000 and scale 0.85 give horzMargin 75 and vertMargin 150, so the shift is 75 -
                // 150 / 2 = 0.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // The alpha below maps scale 0.85..1 onto alpha 0.5..1. Scale 0.9 gives 0.5 + 0.05
                // / 0.15 * 0.5 ≈ 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
