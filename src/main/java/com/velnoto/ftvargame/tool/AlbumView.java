/*
 * Binds a layout that holds a title image and three slots, left, in and right, each an image with
 * a stroked caption. The constructor looks up the views, gives every slot the first status image
 * and wires the clicks. A click maps the image's id to TYPE_LEFT, TYPE_IN or TYPE_RIGHT and
 * reports it to the listener together with the root view's id. setPasser later switches a slot
 * between the two status images.
 */
package com.velnoto.ftvargame.tool;

import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;

public class AlbumView {
    /**
     * Distinct codes that name the three slots in listener calls and in setPasser; LevelView uses
     * the same values.
     */
    public static final int TYPE_LEFT = 444;
    public static final int TYPE_IN = 555;
    public static final int TYPE_RIGHT = 666;
    private View view;
    private ImageView ID_ALBUM_VIEW_TITLE_IV, ID_ALBUM_VIEW_LEFT_IV, ID_ALBUM_VIEW_IN_IV, ID_ALBUM_VIEW_RIGHT_IV;
    private StrokeTextView ID_ALBUM_VIEW_LEFT_ST, ID_ALBUM_VIEW_IN_ST, ID_ALBUM_VIEW_RIGHT_ST;
    private OnItemClickListener onItemClickListener;
    private int[] statusImage;

    /**
     * titles needs at least three entries, and statusImage needs one here and two once setPasser
     * marks a slot passed. Shorter arrays throw ArrayIndexOutOfBoundsException.
     */
    public AlbumView(View view, int imageRes, String[] titles, int[] statusImage) {
        this.view = view;
        this.statusImage = statusImage;

        initFindViewId();
        initImageView(ID_ALBUM_VIEW_TITLE_IV, imageRes, false);

        initImageView(ID_ALBUM_VIEW_LEFT_IV, statusImage[0], true);
        initTextView(ID_ALBUM_VIEW_LEFT_ST, titles[0]);

        initImageView(ID_ALBUM_VIEW_IN_IV, statusImage[0], true);
        initTextView(ID_ALBUM_VIEW_IN_ST, titles[1]);

        initImageView(ID_ALBUM_VIEW_RIGHT_IV, statusImage[0], true);
        initTextView(ID_ALBUM_VIEW_RIGHT_ST, titles[2]);
    }

    public void initFindViewId() {
        ID_ALBUM_VIEW_TITLE_IV = view.findViewById(R.id.ID_ALBUM_VIEW_TITLE_IV);

        ID_ALBUM_VIEW_LEFT_IV = view.findViewById(R.id.ID_ALBUM_VIEW_LEFT_IV);
        ID_ALBUM_VIEW_LEFT_ST = view.findViewById(R.id.ID_ALBUM_VIEW_LEFT_ST);

        ID_ALBUM_VIEW_IN_IV = view.findViewById(R.id.ID_ALBUM_VIEW_IN_IV);
        ID_ALBUM_VIEW_IN_ST = view.findViewById(R.id.ID_ALBUM_VIEW_IN_ST);

        ID_ALBUM_VIEW_RIGHT_IV = view.findViewById(R.id.ID_ALBUM_VIEW_RIGHT_IV);
        ID_ALBUM_VIEW_RIGHT_ST = view.findViewById(R.id.ID_ALBUM_VIEW_RIGHT_ST);
    }

    private void initImageView(ImageView view, int imageRes, boolean clickable) {
        // A resource id of 0 leaves whatever image the layout set.
        if (imageRes != 0) {
            view.setImageResource(imageRes);
        }

        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int type = 0;
                    switch (v.getId()) {
                        case R.id.ID_ALBUM_VIEW_LEFT_IV:
                            type = TYPE_LEFT;
                            break;
                        case R.id.ID_ALBUM_VIEW_IN_IV:
                            type = TYPE_IN;
                            break;
                        case R.id.ID_ALBUM_VIEW_RIGHT_IV:
                            type = TYPE_RIGHT;
                            break;
                        default:
                            // Ids other than the three slot images report nothing.
                            return;
                    }

                    click(type);
                }
            });
        }
    }

    private void initTextView(StrokeTextView view, String text) {
        view.setText(text);
        view.setStrokeWidth(5);
        view.setStrokeColor(R.color.color_ffffffff);
    }

    private void click(int type) {
        if (onItemClickListener != null) {
            // Reports the wrapped root view's id rather than the clicked image's, so one listener
            // attached to several AlbumViews can tell them apart; location carries the slot code.
            onItemClickListener.onItemListener(view.getId(), type);
        }
    }

    /**
     * passed picks statusImage[1], otherwise statusImage[0]; an unknown type changes nothing.
     */
    public void setPasser(int type, boolean passed){
        int imageRes = statusImage[0];
        if (passed) {
            imageRes = statusImage[1];
        }
        switch (type){
            case TYPE_LEFT:
                ID_ALBUM_VIEW_LEFT_IV.setImageResource(imageRes);
                break;
            case TYPE_IN:
                ID_ALBUM_VIEW_IN_IV.setImageResource(imageRes);
                break;
            case TYPE_RIGHT:
                ID_ALBUM_VIEW_RIGHT_IV.setImageResource(imageRes);
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemListener(int v, int location);
    }
}
