/*
 * Shows a list of picture URLs in a ViewPager, each page an ImageView loaded by Glide, starting at
 * the given index. The list and the index travel as Intent extras from startImagePagerActivity.
 * viewOptions sets the adapter, jumps to the start page without animation and writes the first
 * indicator text; after that, onPageSelected keeps the indicator current.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over a moment's pictures, opened at the tapped one. The line at the bottom
 * shows which picture is shown ("2/3"); a tap on a picture closes the screen.
 */
public class MomentImagePreviewActivity extends BasalActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_PHOTO_URLS = "photoUrls";
    public static final String EXTRA_POSITION = "position";

    private List<String> photoUrls;
    private int startPosition;

    private ViewPager pager;
    private TextView indicator;

    public static void startImagePagerActivity(Context context, List<String> photoUrls, int position) {
        Intent intent = new Intent(context, MomentImagePreviewActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
        intent.putStringArrayListExtra(EXTRA_PHOTO_URLS, new ArrayList<String>(photoUrls));
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moment_image_preview;
    }

    @Override
    protected void initDatas() {
        photoUrls = getIntent().getStringArrayListExtra(EXTRA_PHOTO_URLS);
        startPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.moment_image_preview_vp);
        indicator = (TextView) findViewById(R.id.moment_image_preview_indicator_tv);
    }

    @Override
    protected void viewOptions() {
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(this);
        // smoothScroll false jumps straight to the tapped picture. The pager clamps an index out
        // of range, so the indicator reads back the page it actually chose through getCurrentItem.
        pager.setCurrentItem(startPosition, false);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Position 1 of 3 pictures reads 2/3; with a single picture the indicator is hidden.
        indicator.setText((position + 1) + "/" + photoUrls.size());
        indicator.setVisibility(photoUrls.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returned, so identity
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any page closes the preview.
                    finish();
                }
            });
            Glide.with(MomentImagePreviewActivity.this).load(photoUrls.get(position))
                    .placeholder(R.drawable.ic_placeholder).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView from instantiateItem, removed once the pager no longer
            // keeps that page.
            container.removeView((View) object);
        }
    }
}
