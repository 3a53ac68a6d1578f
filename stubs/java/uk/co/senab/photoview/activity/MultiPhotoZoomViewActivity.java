// Small working replacement for a zoomable photo gallery screen, on the real PhotoView: shows the "images" URLs from "selectPosition" on; a tap on a photo closes it.
package uk.co.senab.photoview.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Extras: "images" (String[] of photo URLs) and "selectPosition" (int, the photo shown first).
 * The views are built in code; a label shows the photo's number out of the total.
 */
public class MultiPhotoZoomViewActivity extends Activity {

    private String[] images;
    private TextView pageLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        images = getIntent().getStringArrayExtra("images");
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        int position = Math.max(0, Math.min(getIntent().getIntExtra("selectPosition", 0), images.length - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        PhotoPager pager = new PhotoPager(this);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageLabel(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageLabel = new TextView(this);
        pageLabel.setTextColor(Color.WHITE);
        pageLabel.setTextSize(16);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        pageLabel.setPadding(pad, pad, pad, pad);
        root.addView(pageLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        setContentView(root);
        pager.setCurrentItem(position, false);
        showPageLabel(position);
    }

    private void showPageLabel(int position) {
        pageLabel.setText((position + 1) + "/" + images.length);
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // No cross-fade: the zoom view needs the final drawable to measure the photo.
            Glide.with(MultiPhotoZoomViewActivity.this).load(images[position]).dontAnimate().into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            Glide.clear(view);
            container.removeView(view);
        }
    }

    // A pinch inside a zoomed photo can hand the pager a pointer it no longer tracks; that touch
    // is left to the photo instead of ending the screen.
    private static class PhotoPager extends ViewPager {

        PhotoPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
