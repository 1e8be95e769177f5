/*
 * Binds a layout with a main image and three slots, left, in and right, each holding a status
 * image and a star image. It keeps one Location per slot, holding a range, coordinates and an
 * addPoints flag. A click maps the image's id to TYPE_LEFT, TYPE_IN or TYPE_RIGHT and reports it
 * with the root view's id. setLocation must run for a slot before setHint, getLatitude,
 * getLongitude, getRange or isAddPoints touch it, because those read that slot's Location, which
 * stays null until then.
 */
package com.velnoto.ftvargame.tool;

import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;

public class LevelView {
    public static final int TYPE_LEFT = 444;
    public static final int TYPE_IN = 555;
    public static final int TYPE_RIGHT = 666;
    private View view;
    private ImageView ID_LEVEL_VIEW_IV, ID_LEVEL_VIEW_LEFT_IV, ID_LEVEL_VIEW_IN_IV, ID_LEVEL_VIEW_RIGHT_IV;
    private ImageView ID_LEVEL_VIEW_LEFT_STAR_IV, ID_LEVEL_VIEW_IN_STAR_IV, ID_LEVEL_VIEW_RIGHT_STAR_IV;
    private OnItemClickListener onItemClickListener;
    private Location leftLocation, inLocation, rightLocation;
    private int[] statusImage;

    /**
     * statusImage needs one entry here and two once setPasser marks a slot passed; the stars keep
     * their layout image until setHint runs.
     */
    public LevelView(View view, int imageRes, int[] statusImage) {
        this.view = view;
        this.statusImage = statusImage;

        initFindViewId();
        initImageView(ID_LEVEL_VIEW_IV, imageRes, false);

        initImageView(ID_LEVEL_VIEW_LEFT_IV, statusImage[0], true);

        initImageView(ID_LEVEL_VIEW_IN_IV, statusImage[0], true);

        initImageView(ID_LEVEL_VIEW_RIGHT_IV, statusImage[0], true);


    }

    private void initFindViewId() {
        ID_LEVEL_VIEW_IV = view.findViewById(R.id.ID_LEVEL_VIEW_IV);

        ID_LEVEL_VIEW_LEFT_IV = view.findViewById(R.id.ID_LEVEL_VIEW_LEFT_IV);
        ID_LEVEL_VIEW_IN_IV = view.findViewById(R.id.ID_LEVEL_VIEW_IN_IV);
        ID_LEVEL_VIEW_RIGHT_IV = view.findViewById(R.id.ID_LEVEL_VIEW_RIGHT_IV);

        ID_LEVEL_VIEW_LEFT_STAR_IV = view.findViewById(R.id.ID_LEVEL_VIEW_LEFT_STAR_IV);
        ID_LEVEL_VIEW_IN_STAR_IV = view.findViewById(R.id.ID_LEVEL_VIEW_IN_STAR_IV);
        ID_LEVEL_VIEW_RIGHT_STAR_IV = view.findViewById(R.id.ID_LEVEL_VIEW_RIGHT_STAR_IV);


    }

    private void initImageView(ImageView view, int imageRes, boolean clickable) {
        // A resource id of 0 leaves the layout's image in place.
        if (imageRes != 0) {
            view.setImageResource(imageRes);
        }

        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int type = 0;
                    switch (v.getId()) {
                        case R.id.ID_LEVEL_VIEW_LEFT_IV:
                            type = TYPE_LEFT;
                            break;
                        case R.id.ID_LEVEL_VIEW_IN_IV:
                            type = TYPE_IN;
                            break;
                        case R.id.ID_LEVEL_VIEW_RIGHT_IV:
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

    private void click(int type) {
        if (onItemClickListener != null) {
            // Passes the root view's id, so a listener shared by several LevelViews can tell which
            // one was tapped.
            onItemClickListener.onItemListener(view.getId(), type);
        }
    }

    /**
     * Overload for the star images: true shows the location hint image, and false clears the image
     * entirely.
     */
    private void initImageView(ImageView view, boolean hint) {
        if (hint) {
            view.setImageResource(R.mipmap.main_location_hint);
        } else {
            view.setImageDrawable(null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Same rule as AlbumView: passed picks statusImage[1], otherwise statusImage[0]; an unknown
     * type changes nothing.
     */
    public void setPasser(int type, boolean passed) {
        int imageRes = statusImage[0];
        if (passed) {
            imageRes = statusImage[1];
        }
        switch (type) {
            case TYPE_LEFT:
                ID_LEVEL_VIEW_LEFT_IV.setImageResource(imageRes);
                break;
            case TYPE_IN:
                ID_LEVEL_VIEW_IN_IV.setImageResource(imageRes);
                break;
            case TYPE_RIGHT:
                ID_LEVEL_VIEW_RIGHT_IV.setImageResource(imageRes);
                break;
        }
    }

    /**
     * Keeps the star image and the slot's addPoints flag in step. The slot's Location must already
     * exist, or this throws NullPointerException after the star has already been updated.
     */
    public void setHint(int type, boolean hint) {

        switch (type) {
            case TYPE_LEFT:
                initImageView(ID_LEVEL_VIEW_LEFT_STAR_IV, hint);
                leftLocation.setAddPoints(hint);
                break;
            case TYPE_IN:
                initImageView(ID_LEVEL_VIEW_IN_STAR_IV, hint);
                inLocation.setAddPoints(hint);
                break;
            case TYPE_RIGHT:
                initImageView(ID_LEVEL_VIEW_RIGHT_STAR_IV, hint);
                rightLocation.setAddPoints(hint);
                break;
        }
    }

    /**
     * Replaces the slot's Location, which resets its addPoints flag to false even if setHint set
     * it earlier; an unknown type stores nothing.
     */
    public void setLocation(int type, int range, double latitude, double longitude) {
        switch (type) {
            case TYPE_LEFT:
                leftLocation = new Location(range, latitude, longitude);
                break;
            case TYPE_IN:
                inLocation = new Location(range, latitude, longitude);
                break;
            case TYPE_RIGHT:
                rightLocation = new Location(range, latitude, longitude);
                break;
        }
    }

    /**
     * Unknown types return 0; for a known type, the slot's Location must already be set.
     */
    public double getLatitude(int type) {
        double value = 0;
        switch (type) {
            case TYPE_LEFT:
                value = leftLocation.getLatitude();
                break;
            case TYPE_IN:
                value = inLocation.getLatitude();
                break;
            case TYPE_RIGHT:
                value = rightLocation.getLatitude();
                break;
        }
        return value;
    }

    public double getLongitude(int type) {
        double value = 0;
        switch (type) {
            case TYPE_LEFT:
                value = leftLocation.getLongitude();
                break;
            case TYPE_IN:
                value = inLocation.getLongitude();
                break;
            case TYPE_RIGHT:
                value = rightLocation.getLongitude();
                break;
        }
        return value;
    }

    /**
     * Unknown types return 0, the same value as a stored range of 0, so callers cannot tell the
     * two apart.
     */
    public int getRange(int type) {
        int value = 0;
        switch (type) {
            case TYPE_LEFT:
                value = leftLocation.getRange();
                break;
            case TYPE_IN:
                value = inLocation.getRange();
                break;
            case TYPE_RIGHT:
                value = rightLocation.getRange();
                break;
        }
        return value;
    }

    /**
     * Unknown types return false; otherwise this returns the flag last set by setHint since the
     * slot's latest setLocation.
     */
    public boolean isAddPoints(int type) {
        boolean value = false;
        switch (type) {
            case TYPE_LEFT:
                value = leftLocation.isAddPoints();
                break;
            case TYPE_IN:
                value = inLocation.isAddPoints();
                break;
            case TYPE_RIGHT:
                value = rightLocation.isAddPoints();
                break;
        }
        return value;
    }

    public interface OnItemClickListener {
        void onItemListener(int v, int location);
    }

    /**
     * Holds the data for one slot; addPoints starts false on every new instance.
     */
    private class Location {
        private int range;
        private double latitude;
        private double longitude;
        private boolean addPoints;

        private Location(int range, double latitude, double longitude) {
            this.range = range;
            this.latitude = latitude;
            this.longitude = longitude;

            addPoints = false;
        }

        private double getLatitude() {
            return latitude;
        }

        private double getLongitude() {
            return longitude;
        }

        private int getRange() {
            return range;
        }

        private boolean isAddPoints() {
            return addPoints;
        }

        private void setAddPoints(boolean addPoints) {
            this.addPoints = addPoints;
        }
    }
}
