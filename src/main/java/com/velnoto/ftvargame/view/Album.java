/*
 * Shows four themed albums of three items each, where an item counts as passed when its level key,
 * such as "2-3", is in the passed-levels list from the starting intent. onCreate reads that list,
 * binds the four layouts, builds an AlbumView on each layout and marks its items, then attaches
 * the click listeners. A click maps the layout id to an album number and the item code to a key,
 * and opens a Photo screen only for a passed key. Background music plays while the screen is
 * resumed and pauses with it.
 */
package com.velnoto.ftvargame.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.AlbumView;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;

import java.util.List;

public class Album extends AppCompatActivity {

    /**
     * Album numbers that form the first part of each level key, so album A's keys are "1-x" and
     * album D's are "4-x".
     */
    final int albumIndexA = 1;
    final int albumIndexB = 2;
    final int albumIndexC = 3;
    final int albumIndexD = 4;

    LinearLayout albumLayoutA;
    LinearLayout albumLayoutB;
    LinearLayout albumLayoutC;
    LinearLayout albumLayoutD;


    AlbumView albumViewA;
    AlbumView albumViewB;
    AlbumView albumViewC;
    AlbumView albumViewD;

    ImageView finishButton;

    /**
     * Level keys from the "PASSED" intent extra, read by setPassers while the albums are built and
     * again by openPhoto on every click.
     */
    List<String> passedLevels;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album);

        RecordActivity.getInstance().addActivity(this);

        // Must run before initAlbums, because setPassers reads passedLevels.
        loadPassedLevels ();

        // The layouts must be found before initAlbums hands them to the AlbumView constructors.
        initViews ();

        initAlbums ();

        // Listeners are attached after initAlbums, because the AlbumView fields are still null
        // before it runs.
        setItemListener (albumViewA);
        setItemListener (albumViewB);
        setItemListener (albumViewC);
        setItemListener (albumViewD);

        setFinishListener (finishButton);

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

    /**
     * Matching uses equals on the whole key, so "1-1" does not match "1-10", and duplicate entries
     * change nothing.
     */
    private boolean containsPassedLevel (List<String> passedLevels, String targetLevel) {
        return passedLevels.indexOf(targetLevel) != -1;
    }



    /**
     * Item codes go by position: levels[i] gets levelTypes[i], so levels may hold at most three
     * keys. With levels {"2-1","2-2","2-3"} and passed ["2-2"], the calls are (TYPE_LEFT,false),
     * (TYPE_IN,true), (TYPE_RIGHT,false).
     */
    private void setPassers (AlbumView view, List<String> passedLevels, String[] levels) {

        int[] levelTypes = {AlbumView.TYPE_LEFT, AlbumView.TYPE_IN, AlbumView.TYPE_RIGHT};

        for (int i = 0; i < levels.length; i++) {
            if (containsPassedLevel (passedLevels,levels[i])) {
                view.setPasser(levelTypes[i],true);
            } else {
                view.setPasser(levelTypes[i],false);
            }
        }

    }

    /**
     * Plays the button sound first, then closes this screen.
     */
    private void setFinishListener (ImageView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                finish();
            }
        });

    }

    /**
     * Only a key in passedLevels starts Photo, with the key passed in the "LEVEL" extra. A locked
     * item is ignored here, although the item listener has already played the click sound.
     */
    private void openPhoto (String level) {


        if (containsPassedLevel(passedLevels,level)) {
            Intent photoIntent = new Intent(getApplicationContext(),Photo.class);
            photoIntent.putExtra("LEVEL",level);
            startActivity(photoIntent);
        }


    }

    /**
     * Reverses the codes set in setPassers, so album 3 with code TYPE_IN opens "3-2". Any other code
     * does nothing.
     */
    private void openLevel (int albumIndex, int levelIndex) {
        switch (levelIndex) {
            case AlbumView.TYPE_LEFT:
                openPhoto (albumIndex+"-1");
                break;

            case AlbumView.TYPE_IN:
                openPhoto (albumIndex+"-2");
                break;

            case AlbumView.TYPE_RIGHT:
                openPhoto (albumIndex+"-3");
                break;

        }
    }

    /**
     * The reported id is compared with the four layout ids bound in initViews, so one listener
     * body serves every album. An unknown id does nothing after the sound plays. Example: a click
     * reported as (ID_ALBUM_ALBUM_C_LL, TYPE_RIGHT) leads to openLevel(3, TYPE_RIGHT) and then
     * openPhoto("3-3").
     */
    private void setItemListener (AlbumView albumView) {

        albumView.setOnItemClickListener(new AlbumView.OnItemClickListener() {
            @Override
            public void onItemListener(int id, int levelIndex) {

                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();

                switch (id) {
                    case R.id.ID_ALBUM_ALBUM_A_LL:
                        openLevel (albumIndexA,levelIndex);
                        break;


                    case R.id.ID_ALBUM_ALBUM_B_LL:
                        openLevel (albumIndexB,levelIndex);
                        break;


                    case R.id.ID_ALBUM_ALBUM_C_LL:
                        openLevel (albumIndexC,levelIndex);
                        break;


                    case R.id.ID_ALBUM_ALBUM_D_LL:
                        openLevel (albumIndexD,levelIndex);
                        break;
                }
            }
        });

    }
    private void initAlbums () {
        // Each album gets a title image, three item labels in left, middle, right order, and lock
        // and heart images. The label order matches the key order in the levels array that
        // follows.
        albumViewA = new AlbumView(
                albumLayoutA,
                R.mipmap.album_green_theme_title,
                new String[] {"高雄輕軌", "岡山典寶溪\n滯洪池", "中都\n溼地公園"},
                new int[] {R.mipmap.album_green_lock, R.mipmap.album_green_heart}
        );
        String[] levelsA = {"1-1","1-2","1-3"};
        setPassers (albumViewA, passedLevels,levelsA);

        albumViewB = new AlbumView(
                albumLayoutB,
                R.mipmap.album_blue_theme_title,
                new String[] {"亞洲\n新灣區", "旗津", "林園\n中芸漁港"},
                new int[] {R.mipmap.album_blue_lock, R.mipmap.album_blue_heart}
        );
        String[] levelsB = {"2-1","2-2","2-3"};
        setPassers (albumViewB, passedLevels,levelsB);

        albumViewC = new AlbumView(
                albumLayoutC,
                R.mipmap.album_yellow_theme_title,
                new String[] {"遊艇產業", "高雄軟體\n科技園區", "多元化\n農漁特產"},
                new int[] {R.mipmap.album_yellow_lock, R.mipmap.album_yellow_heart}
        );
        String[] levelsC = {"3-1","3-2","3-3"};
        setPassers (albumViewC, passedLevels,levelsC);

        albumViewD = new AlbumView(
                albumLayoutD,
                R.mipmap.album_red_theme_title,
                new String[] {"雙湖\n森林公園", "駁二\n藝術特區", "月世界"},
                new int[] {R.mipmap.album_red_lock, R.mipmap.album_red_heart}
        );
        String[] levelsD = {"4-1","4-2","4-3"};
        setPassers (albumViewD, passedLevels,levelsD);
    }
    private void initViews () {
        albumLayoutA = findViewById(R.id.ID_ALBUM_ALBUM_A_LL);
        albumLayoutB = findViewById(R.id.ID_ALBUM_ALBUM_B_LL);
        albumLayoutC = findViewById(R.id.ID_ALBUM_ALBUM_C_LL);
        albumLayoutD = findViewById(R.id.ID_ALBUM_ALBUM_D_LL);

        finishButton = findViewById(R.id.ID_ALBUM_FINISH_IV);
    }

    private void loadPassedLevels () {
        passedLevels = getIntent().getStringArrayListExtra("PASSED");

    }

}
