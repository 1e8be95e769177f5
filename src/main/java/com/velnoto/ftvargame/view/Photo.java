/*
 * Shows a level's photos one at a time. The level string from the launching intent's "LEVEL" extra
 * goes to ResultSetUp, whose getPhoto array supplies drawable resource ids that Picasso loads into
 * a single ImageView. The photoIndex field is shared between loadPhotos and the next button's
 * listener, which advances it on each tap and closes the screen after the third photo. onCreate
 * must read the level and find the views before loadPhotos runs.
 */
package com.velnoto.ftvargame.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.ar_tool.ResultSetUp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

public class Photo extends AppCompatActivity {

    String level;
    /**
     * Index into the photos array; reset to 0 on each load and advanced by the next button.
     */
    int photoIndex;

    ImageView photoView, nextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);

        RecordActivity.getInstance().addActivity(this);

        readLevel();

        findViews();

        loadPhotos(photoView, nextView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(this);

        // Background music plays only while this screen is in front, and onPause pauses the same
        // shared MediaTool instance.
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).pause();
    }

    private void loadPhotos(ImageView photoView, ImageView nextView) {

        ResultSetUp resultSetUp = new ResultSetUp(level);
        final int[] photos = resultSetUp.getPhoto();

        // 第一次顯示第一張的圖片
        photoIndex = 0;
        // NO_CACHE skips the lookup in Picasso's memory cache, and NO_STORE keeps the decoded
        // bitmap out of that cache.
        Picasso.get().load(photos[photoIndex]).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(photoView);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play sound
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();

                // open next or finish
                if (photoIndex == 2) {
                    finish();
                } else {
                    photoIndex += 1;
                    Picasso.get().load(photos[photoIndex]).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(photoView);
                }
            }
        });
    }

    private void findViews() {
        photoView = findViewById(R.id.ID_PHOTO_IV);
        nextView = findViewById(R.id.ID_PHOTO_NEXT_IV);
    }

    private void readLevel() {
        level = getIntent().getStringExtra("LEVEL");
    }

}
