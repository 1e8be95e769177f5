/*
 * Loads an animation resource and starts it on a view. It can pass the animation's start, end and
 * repeat events to a single callback as states 0, 1 and 2. The two-argument overload passes no
 * listener, so nothing is reported.
 */
package com.velnoto.ftvargame.tool;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 在 View 上播放動畫資源
 */
public class UseAnimation {
    public static void start(View view, int animRes) {
        start(view, animRes, null);
    }

    public static void start(View view, int animRes, final AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        // The listener is attached before startAnimation so the start event is not missed;
        // startAnimation replaces any animation already running on the view.
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onAnimation(0, animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimation(1, animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimation(2, animation);
                }
            });
        }
        view.startAnimation(animation);
    }

    public interface AnimationListener {
        /**
         * @param state 0 開始，1 結束，2 重複
         */
        void onAnimation(int state, Animation animation);
    }
}
