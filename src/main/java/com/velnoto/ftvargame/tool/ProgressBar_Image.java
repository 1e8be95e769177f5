/*
 * Drives an image-based progress bar: a container view holds a body image and a head image, and
 * the body's width follows progress. The constructor finds both images and registers one-shot
 * layout listeners. These store the measured sizes of the container, body and head as BarObject
 * snapshots. A handler polls every 100 ms until all three exist, then stretches the body to full
 * length through align. adjustment then sets the body width for a step index out of max, which is
 * 10 unless setMax changes it. It reads all three snapshots, so it must not run before the first
 * layout.
 */
package com.velnoto.ftvargame.tool;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnoto.ftvargame.R;

/**
 * 負責 ProgressBar_Image 項目
 */
public class ProgressBar_Image {

    private View view;

    private ImageView ID_PROGRESS_BAR_IMAGE_BODY_IV;
    private ImageView ID_PROGRESS_BAR_IMAGE_HEAD_IV;

    private BarObject barBarObject;
    private BarObject bodyBarObject;
    private BarObject headBarObject;

    private int max;

    private Handler handler;

    /**
     * Copies a view's width and height once, when built, so later resizes of that view are not
     * reflected.
     */
    private class BarObject {
        private int width;
        private int height;

        public BarObject(View view) {
            width = view.getWidth();
            height = view.getHeight();
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public ProgressBar_Image(View view) {
        this.view = view;

        max = 10;

        initFindViewId();

        initView();

        initImageView(ID_PROGRESS_BAR_IMAGE_BODY_IV);
        initImageView(ID_PROGRESS_BAR_IMAGE_HEAD_IV);

        initHandler();
    }

    /**
     * 負責對齊左邊距，並更改 body 寬度
     */
    private void align() {
        // Half the height gap between container and body becomes the body's left margin. The full
        // gap plus the head width is taken off the length. Example: a 300x40 bar, a 20-high body
        // and a 30-wide head give margin 10 and width 300-30-20=250.
        int heightDifference = barBarObject.getHeight() - bodyBarObject.getHeight();

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) ID_PROGRESS_BAR_IMAGE_BODY_IV.getLayoutParams());

        layoutParams.leftMargin = heightDifference / 2;

        layoutParams.width = barBarObject.getWidth() - headBarObject.getWidth() - heightDifference;

        ID_PROGRESS_BAR_IMAGE_BODY_IV.setLayoutParams(layoutParams);
    }

    /**
     * 每 100 毫秒檢查一次，等所有尺寸都量好後再對齊
     */
    private void initHandler() {
         handler = new Handler();

         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each snapshot is set by its own layout listener. Polling continues until all
                // three are non-null, then aligns once and stops reposting.
                if (barBarObject != null && bodyBarObject != null && headBarObject != null) {
                    align();

                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    private void initImageView(final ImageView imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Switching on the id lets one listener body serve both images. Any other id
                // records nothing.
                switch (imageView.getId()) {
                    case R.id.ID_PROGRESS_BAR_IMAGE_BODY_IV:
                        bodyBarObject = new BarObject(imageView);
                        break;
                    case R.id.ID_PROGRESS_BAR_IMAGE_HEAD_IV:
                        headBarObject = new BarObject(imageView);
                        break;
                }

                // Removed after the first layout, so each snapshot holds the first measured size
                // only.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initView() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                barBarObject = new BarObject(view);

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initFindViewId() {
        ID_PROGRESS_BAR_IMAGE_BODY_IV = view.findViewById(R.id.ID_PROGRESS_BAR_IMAGE_BODY_IV);
        ID_PROGRESS_BAR_IMAGE_HEAD_IV = view.findViewById(R.id.ID_PROGRESS_BAR_IMAGE_HEAD_IV);
    }

    /**
     * 調整 body
     * @param index 要位移到的位置。
     */
    public void adjustment(int index) {
        int heightDifference = barBarObject.getHeight() - bodyBarObject.getHeight();

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) ID_PROGRESS_BAR_IMAGE_BODY_IV.getLayoutParams());

        layoutParams.leftMargin = heightDifference / 2;

        // The integer division drops the remainder. Example: width 300, max 10, index 4, head 30,
        // gap 20 gives 30*4-30-20=70. Index 1 gives -20, which is clamped to 0 below.
        int width = ((barBarObject.getWidth() / max) * index) - headBarObject.getWidth() - heightDifference;

        if (width > 0) {
            layoutParams.width = width;
        } else {
            layoutParams.width = 0;
        }

        // At or past max, the full length from align is used. This keeps the remainder lost by the
        // division from leaving a gap at the end.
        if (index >= max) {
            layoutParams.width = barBarObject.getWidth() - headBarObject.getWidth() - heightDifference;
        }

        ID_PROGRESS_BAR_IMAGE_BODY_IV.setLayoutParams(layoutParams);
    }

    /**
     * 設定最大位置
     */
    public void setMax(int max) {
        // max must not be zero, since adjustment divides the bar width by it.
        this.max = max;
    }


}
