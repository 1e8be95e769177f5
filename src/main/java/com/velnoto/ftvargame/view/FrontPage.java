/*
 * Shows a sequence of story images with a next button, and the CLASS extra says which screen
 * opened it. Coming from EnterApp, taps load from index 1 onward and the sequence ends by opening
 * Home. Coming from SetUp, it jumps to the intro images and ends by just finishing. Each tap plays
 * the button sound and loads the next image through Picasso, skipping the memory cache for both
 * reads and writes. Background music plays only while the activity is resumed.
 */
package com.velnoto.ftvargame.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

public class FrontPage extends AppCompatActivity {
    String sourceClass;
    /**
     * Index of the storyImages entry the next tap will load. Once it reaches the array length, the
     * next tap ends the sequence.
     */
    int storyIndex;

    ImageView storyImage;
    ImageView nextImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.front_page);
        RecordActivity.getInstance().addActivity(this);

        // readSourceClass and bindViews must run before bindNextClick, because it switches on
        // sourceClass and may load into storyImage right away.
        readSourceClass();
        bindViews();
        bindNextClick(nextImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).pause();
    }

    private void bindNextClick(ImageView next) {
        // Switching on a null String throws NullPointerException, so the CLASS extra must be
        // present. An unrecognised value leaves storyIndex at 0.
        switch (sourceClass) {
            case "EnterApp":
                storyIndex = 1;
                break;
            case "SetUp":
                storyIndex = 4;
                // SetUp shows story_intro_one immediately, so its first tap loads index 4,
                // story_intro_two.
                Picasso.get().load(R.mipmap.story_intro_one).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(storyImage);
                break;
        }
        next.setOnClickListener(new View.OnClickListener() {
            int[] storyImages = {R.mipmap.story_one, R.mipmap.story_two, R.mipmap.story_three, R.mipmap.story_intro_one, R.mipmap.story_intro_two};
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                // For EnterApp, taps one to four load indices 1 to 4 and raise storyIndex to 5,
                // and the fifth tap leaves. For SetUp, the first tap loads index 4 and the second
                // tap finishes.
                if (storyIndex < storyImages.length) {
                    Picasso.get().load(storyImages[storyIndex]).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(storyImage);
                    storyIndex += 1;
                } else {
                    // Past the end, an unmatched sourceClass falls through both cases, so further
                    // taps only play the sound.
                    switch (sourceClass) {
                        case "EnterApp":
                            Intent intent = new Intent(getApplicationContext(), Home.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "SetUp":
                            finish();
                            break;
                    }
                }
            }
        });
    }

    /*--- findView ---*/

    private void bindViews() {
        storyImage = findViewById(R.id.ID_FRONT_PAGE_IV);
        nextImage = findViewById(R.id.ID_FRONT_PAGE_NEXT_IV);
    }

    private void readSourceClass() {
        sourceClass = getIntent().getStringExtra("CLASS");
    }
}
