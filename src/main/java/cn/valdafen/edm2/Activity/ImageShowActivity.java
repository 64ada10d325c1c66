/*
 * Full-screen image viewer. It takes the "infos" URL list from the Intent, drops empty entries and
 * feeds the list to a ViewPager adapter. The adapter builds one Glide-loaded ImageView per page,
 * and tapping any image closes the screen. A page-change listener and an initial call keep the
 * position label in step with the current page.
 */
package cn.valdafen.edm2.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valdafen.edm2.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片浏览：左右滑动查看 "infos" 里的图片地址，底部显示页码，点击图片关闭
 */
public class ImageShowActivity extends AppCompatActivity {

    private ArrayList<String> infos;
    private TextView tv_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        infos = getIntent().getStringArrayListExtra("infos");
        // A missing extra becomes an empty list, so the pager has no pages and the label stays
        // blank.
        if (infos == null) {
            infos = new ArrayList<>();
        }
        // removeAll drops every entry equal to "", so the page count and the label skip blank
        // URLs. Null entries are not removed.
        infos.removeAll(Collections.singleton(""));
        tv_indicator = findViewById(R.id.tv_indicator);
        ViewPager vp_image = findViewById(R.id.vp_image);
        vp_image.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is identified by the ImageView that instantiateItem returned for it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(ImageShowActivity.this).load(infos.get(position)).into(imageView);
                // The page view must be in the container before it is returned, or the pager would
                // have nothing to show for that position.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes exactly the view that instantiateItem created for this page.
                container.removeView((View) object);
            }
        });
        vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The listener reports only page changes, so the label for the first page is set here.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        // Labels are one-based: position 0 of 3 images shows "1/3". An empty list shows an empty
        // label.
        tv_indicator.setText(infos.isEmpty() ? "" : (position + 1) + "/" + infos.size());
    }
}
