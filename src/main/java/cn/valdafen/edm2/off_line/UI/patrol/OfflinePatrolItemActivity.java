/*
 * Shows one offline record's check items as pages, one PatrolItemFragment per item, for either
 * patrol items (item_type 1, the default) or spot-check items (item_type 2). initArgs checks that
 * the ids each type needs are present. initDatas calls both loaders, and each returns at once
 * unless itemType matches, so at most one of them fills fragmentList. Next and Save each store
 * only the current page through saveData. After a successful patrol save the line's execution time
 * is stamped if still empty. Save then returns RESULT_OK and closes the screen.
 */
package cn.valdafen.edm2.off_line.UI.patrol;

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

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolItemPagerAdapter;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.off_line.file.OfflinePatrolSpotCheckSaveFile;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.language.LanguageUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The pager listener methods are all empty, so the header is refreshed by explicit setupPage calls
 * after each page move instead.
 */
public class OfflinePatrolItemActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private List<Fragment> fragmentList;
    private TextView tv_title;
    private ImageView iv_back_title;
    private TextView tv_device_name;
    private TextView tv_location_name;
    private Button btn_last;
    private Button btn_next;
    private Button btn_title;
    private Button btn_save;
    private PatrolItemPagerAdapter adapter;
    private CustomViewPager view_pager;

    /**
     * Values other than 1 and 2 pass initArgs but load no pages, because both loaders return
     * early.
     */
    private int itemType = 1; // 1-巡检项目 2-点检项目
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
        setContentView(R.layout.activity_offline_patrol_item);
        // Registered here and removed in onDestroy, so the shared activity list holds this screen
        // only while it exists.
        ActivityManager.getInstance().addActivity(this);
        // initArgs must run first so the loaders see the ids, and initViews must create the list,
        // adapter and pager before initDatas fills them.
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
        itemType = getIntent().getIntExtra("item_type", 1);
        taskId = getIntent().getLongExtra("task_id", -1);
        recordId = getIntent().getLongExtra("record_id", -1);
        position = getIntent().getIntExtra("item_position", -1);
        // Patrol items need both ids, while spot checks need only record_id. finish() does not
        // return from onCreate, so initViews and initDatas still run after the toast.
        if((itemType == 1 && (taskId == -1 || recordId == -1)) || (itemType == 2 && recordId == -1)) {
            UIHelper.showToast(OfflinePatrolItemActivity.this, getString(R.string.data_error));
            finish();
        }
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
        tv_location_name = findViewById(R.id.tv_location_name);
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
     * 巡检子项
     */
    private void initPatrolDatas() {
        if(itemType != 1) return;
        // The same line record is read again by saveDeviceExecTime when a page is saved.
        PatrolLines lines = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (lines != null) {
            tv_device_name.setText(lines.getDevice_name());
            tv_location_name.setText(lines.getLocation_name());
        }
        List<PatrolItem> items = OfflineSaveFile.getInstance().queryPatrolItems(taskId, recordId);
        if (items != null) {
            // The photo-choice flag is true only when the line's value is exactly 1; null or any
            // other number gives false.
            for (PatrolItem item : items) {
                //选择/取消选择 照片
                fragmentList.add(PatrolItemFragment.get(taskId, recordId, item.getId(), (lines.getAllow_choose_photo()!= null && lines.getAllow_choose_photo() == 1), itemType));
            }
            adapter.notifyDataSetChanged();
        }
        // Keeping as many off-screen pages as there are items keeps each item page alive while the
        // user moves away from it.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        if (position != -1) {
            view_pager.setCurrentItem(position);
        }
        setupPage();
    }

    /**
     * 点检子项
     */
    private void initPatrolSpotCheckDatas() {
        if(itemType != 2) return;
        // Spot checks are looked up by recordId alone. taskId may still be -1 here and is only
        // passed on.
        PatrolSpotCheck patrolSpotCheck = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheckByID(recordId);
        if (patrolSpotCheck != null) {
            tv_device_name.setText(patrolSpotCheck.getDevname());
            tv_location_name.setText(patrolSpotCheck.getLocation_name());
        }
        List<PatrolItem> items = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolItems(recordId);
        if (items != null) {
            for (PatrolItem item : items) {
                // Spot-check pages never allow choosing photos.
                fragmentList.add(PatrolItemFragment.get(taskId, recordId, item.getId(), false, itemType));
            }
            adapter.notifyDataSetChanged();
        }
        view_pager.setOffscreenPageLimit(fragmentList.size());
        if (position != -1) {
            view_pager.setCurrentItem(position);
        }
        setupPage();
    }


    /**
     * Both loaders run; the itemType check at the top of each decides which one builds pages.
     */
    private void initDatas() {
        initPatrolDatas();
        initPatrolSpotCheckDatas();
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
            // The cast relies on the loaders adding only PatrolItemFragment pages; item_id is
            // widened to long for the comparison.
            PatrolItemFragment fg = (PatrolItemFragment) fragmentList.get(i);
            if (fg != null && fg.getArguments().getLong("item_id") == item_id) {
                view_pager.setCurrentItem(i, true);
                setupPage();
                break;
            }
        }
    }

    /**
     * 保存数据
     */
    protected void saveDeviceExecTime() {
        // Only patrol lines carry an execution time. The time is written only while the stored
        // value is empty, so the first successful save sets it and later saves keep it.
        if(itemType != 1) return;
        PatrolLines patrolLines = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (StringUtils.isEmpty(patrolLines.getExec_time())) {
            // Current local time as a pattern string, for example year-month-day
            // hours:minutes:seconds in 24-hour form.
            String savetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            patrolLines.setExec_time(savetime);
            OfflineSaveFile.getInstance().updatePatrolLine(taskId, patrolLines);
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
        // The counter is one-based: index 0 of 4 pages passes 1 and 4 to the format string.
        String content = "点检项(" + String.format(String.format(getString(R.string.current_total_item), (view_pager.getCurrentItem() + 1), fragmentList.size())) + ")";
        tv_title.setText(content);
        // With a single page both buttons are disabled, since index 0 is also the last index.
        btn_last.setEnabled((view_pager.getCurrentItem() != 0));
        btn_next.setEnabled(view_pager.getCurrentItem() != fragmentList.size() - 1);
    }

    private Boolean saveCurrentItem(int operation_type) {
        // Returns false before touching the Save button when there are no pages.
        if (fragmentList.isEmpty()) return false;
        btn_save.setEnabled(false);
        Boolean result = false;
        // Only the current page is saved, with the given type, even when Save is pressed.
        Fragment fg = fragmentList.get(view_pager.getCurrentItem());
        if (fg instanceof PatrolItemFragment) {
            PatrolItemFragment tf = (PatrolItemFragment) fg;
            result = tf.saveData(operation_type);
            btn_save.setEnabled(true);
            if(result) {
                // Runs after each successful save, but it only writes the time the first time.
                saveDeviceExecTime();
                return result;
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
                // The alpha below maps scale 0.85..1 onto alpha 0.5..1. A centred page at scale 1
                // is fully opaque, and scale 0.85 gives 0.5.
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
