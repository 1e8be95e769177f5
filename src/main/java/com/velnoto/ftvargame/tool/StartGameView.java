/*
 * Shows a full-screen start panel over a ConstraintLayout before a round begins. The constructor
 * inflates the layout, writes the time limit and target score into the stroked text, picks the
 * movement hint from isCamera, and adds the panel at once. Tapping the image calls onStart and
 * then removes the panel. Nothing here adds the panel again, so each instance is used once.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;

/**
 * 顯示 Start Game View
 */
public class StartGameView {

    private View view;

    private StrokeTextView ID_START_GAME_VIEW_ST;
    private ImageView ID_START_GAME_VIEW_IV;
    private ConstraintLayout constraintLayout;
    private OnGameListener onGameListener;

    public StartGameView(ConstraintLayout constraintLayout, int reportPerSecond, int score, boolean isCamera, OnGameListener onGameListener) {
        LayoutInflater inflater = (LayoutInflater) constraintLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the match-parent params passed to addView below decide its
        // size.
        view = inflater.inflate(R.layout.start_game_view, null);

        this.constraintLayout = constraintLayout;

        this.onGameListener = onGameListener;

        // 初始化
        initFindViewId();

        initImageView(ID_START_GAME_VIEW_IV);

        if (isCamera) {
            // With reportPerSecond 60 and score 100, the first two lines read 60秒 and 100分.
            // isCamera only changes the third line: move the phone, or tap the left and right
            // buttons.
            initTextView(ID_START_GAME_VIEW_ST, String.format("闖關限時：%d秒\n目標得分：%d分\n請將手機左右移動 接取掉落物", reportPerSecond, score));
        } else {
            initTextView(ID_START_GAME_VIEW_ST, String.format("闖關限時：%d秒\n目標得分：%d分\n請點擊左右按鈕 接取掉落物", reportPerSecond, score));
        }

        constraintLayout.addView(view, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void initTextView(StrokeTextView textView, String text) {
        textView.setText(text);
        textView.setStrokeWidth(5);
        textView.setStrokeColor(R.color.color_ffffffff);
    }

    private void initImageView(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart runs before the panel is removed, so the game starts while the panel is
                // still attached.
                onGameListener.onStart();
                constraintLayout.removeView(view);
            }
        });
    }

    private void initFindViewId() {
        ID_START_GAME_VIEW_IV = view.findViewById(R.id.ID_START_GAME_VIEW_IV);
        ID_START_GAME_VIEW_ST = view.findViewById(R.id.ID_START_GAME_VIEW_ST);
    }

    public interface OnGameListener {
        void onStart();
    }
}
