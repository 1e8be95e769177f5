/*
 * Covers an activity with a full-screen translucent layer that holds a spinning ProgressBar, and
 * removes it again. show adds a new LinearLayout sized to the display through addContentView,
 * raises it above the other content and swallows taps. dismiss detaches the layer from its parent
 * and clears the field, which isShow reads. dismiss needs an earlier show, and each show adds a
 * new layer while the field keeps only the newest one.
 */
package com.velnoto.ftvargame.tool;

import android.app.Activity;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velnoto.ftvargame.R;

/**
 * 用來產生自建的 ProgressBarView。
 */
public class ProgressBarView {

    private LinearLayout linearLayout;

    /**
     * 展示在螢幕上！
     */
    public void show(Activity activity) {
        linearLayout = new LinearLayout(activity);

        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_88000000));

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //設定螢幕的寬高
        params.width = metrics.widthPixels;
        // The size comes from the default display's metrics, so the layer matches the screen size
        // reported there, not the content area.
        params.height = metrics.heightPixels;

        params.setMargins(0, 0, 0, 0);

        linearLayout.setGravity(Gravity.CENTER);
        //攔截點擊，避免點到底下的畫面
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        activity.addContentView(linearLayout, params);

        // From API 21 on, a translation Z of 100 lifts the layer above siblings with lower
        // elevation. Older versions only have bringToFront, which moves it to the end of its
        // parent's children.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            linearLayout.setTranslationZ(100.0f);
        } else {
            linearLayout.bringToFront();
        }

        ProgressBar pb = new ProgressBar(activity);

        linearLayout.addView(pb);
    }

    /**
     * 從螢幕上移除掉！
     */
    public void dismiss() {
        ((ViewGroup)linearLayout.getParent()).removeView(linearLayout);
        // Clearing the field is what makes isShow return false after a dismiss.
        linearLayout = null;
    }

    /**
     * 返回是否正在展示 ProgressBarView
     * @return 返回是否正在展示 ProgressBarView
     */
    public boolean isShow() {
        return linearLayout != null;
    }
}
