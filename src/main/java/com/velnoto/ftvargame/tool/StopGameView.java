/*
 * Adds a pause panel with a continue button and a leave button over a ConstraintLayout as soon as
 * it is built. Continue calls onContinue and hides the panel with GONE, leaving it attached so
 * that show can make it visible again. Leave calls onGoAway and leaves the panel as it is. The
 * panel stays in the layout for the life of the instance; only its visibility changes.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;

public class StopGameView {

    private View view;

    private ImageView ID_STOP_GAME_VIEW_CONTINUE_IV;
    private ImageView ID_STOP_GAME_VIEW_GO_AWAY_IV;

    private OnGameListener onGameListener;

    public StopGameView(ConstraintLayout constraintLayout, OnGameListener onGameListener) {
        LayoutInflater inflater = (LayoutInflater) constraintLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.stop_game_view, null);

        this.onGameListener = onGameListener;

        initFindViewId();

        initImageView(ID_STOP_GAME_VIEW_CONTINUE_IV);
        initImageView(ID_STOP_GAME_VIEW_GO_AWAY_IV);

        constraintLayout.addView(view, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void initImageView(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click parameter hides the field of the same name, so the clicked button's id
                // is switched on here, and StopGameView.this.view below is the panel. One listener
                // serves both buttons.
                switch (view.getId()) {
                    case R.id.ID_STOP_GAME_VIEW_CONTINUE_IV:
                        onGameListener.onContinue();
                        // GONE, not INVISIBLE, so the hidden panel takes no space in the layout.
                        StopGameView.this.view.setVisibility(View.GONE);
                        break;
                    case R.id.ID_STOP_GAME_VIEW_GO_AWAY_IV:
                        // The panel stays visible; onGoAway's handler decides what happens next.
                        onGameListener.onGoAway();
                        break;
                }
            }
        });
    }

    private void initFindViewId() {
        ID_STOP_GAME_VIEW_CONTINUE_IV = view.findViewById(R.id.ID_STOP_GAME_VIEW_CONTINUE_IV);
        ID_STOP_GAME_VIEW_GO_AWAY_IV = view.findViewById(R.id.ID_STOP_GAME_VIEW_GO_AWAY_IV);
    }

    /**
     * Undoes the GONE set by the continue button, since the panel was never removed.
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public interface OnGameListener {
        void onContinue();
        void onGoAway();
    }
}
