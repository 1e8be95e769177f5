/*
 * Settings screen that shows the player's avatar and name from UserData, plus five image buttons.
 * Every button shares one click body that plays the button sound and dispatches on view id. The
 * actions are: toggling the stored sound flag and rebuilding MediaTool and SoundTool, opening
 * FrontPage or Problem, closing the screen, or opening the system's app-details settings. The
 * sound button's icon follows the flag kept through UserData.getSoundOpen and setSoundOpen.
 */
package com.velnoto.ftvargame.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.UserData;
import com.squareup.picasso.Picasso;

public class SetUp extends AppCompatActivity {

    ImageView photoView;
    TextView nameView;
    ImageView soundView,descriptionView,problemView,finishView,systemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up);

        RecordActivity.getInstance().addActivity(this);

        findViews();

        loadAvatar(photoView,UserData.getPhotoUrl());
        showName(nameView,UserData.getName());
        setClickHandler(soundView);
        setClickHandler(descriptionView);
        setClickHandler(problemView);
        setClickHandler(finishView);
        setClickHandler(systemView);

        // Only the off icon is set here; after that, the toggle handler sets the icon on every
        // change.
        if (!UserData.getSoundOpen(getApplicationContext())) {
            setIcon(soundView,R.mipmap.option_music_off_btn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(this);

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).pause();
    }

    private void showName(TextView nameView, String name) {
        nameView.setText(name);
    }

    /**
     * 設定事件
     */
    private void setClickHandler(ImageView imageView) {
        // Each view gets its own listener with the same body. The switch decides by id, so a view
        // whose id has no case only plays the sound.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // play sound
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();

                switch (v.getId()) {

                    case R.id.ID_SET_UP_SOUND_IV:
                        // 反轉聲音
                        boolean soundOpen = !UserData.getSoundOpen(getApplicationContext());
                        // The new value is saved before either branch reconfigures the players.
                        UserData.setSoundOpen(getApplicationContext(), soundOpen);

                        if (soundOpen) {
                            setIcon((ImageView)v,R.mipmap.option_music_on_btn);

                            // 設定所有活動聲音
                            MediaTool.setUpMedia(getApplicationContext());
                            // When enabling, the background music is started only after
                            // MediaTool.setUpMedia has run.
                            MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
                        } else {
                            setIcon((ImageView)v,R.mipmap.option_music_off_btn);

                            // 設定所有活動聲音
                            MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).stop();
                            MediaTool.setUpMedia(getApplicationContext());
                        }

                        // 設定所有事件聲音
                        SoundTool.setUpSound(getApplicationContext());
                        break;

                    case R.id.ID_SET_UP_DESCRIPTION_IV:
                        Intent intentToFrontPage = new Intent(getApplicationContext(), FrontPage.class);
                        // Passes this screen's name under the "CLASS" extra for FrontPage to read.
                        intentToFrontPage.putExtra("CLASS","SetUp");
                        startActivity(intentToFrontPage);
                        break;

                    case R.id.ID_SET_UP_PROBLEM_IV:
                        Intent intentToProblem = new Intent(getApplicationContext(), Problem.class);
                        startActivity(intentToProblem);
                        break;

                    case R.id.ID_SET_UP_FINISH_IV:
                        finish();
                        break;

                    case R.id.ID_SET_UP_SYSTEM_IV:
                        Intent intent = new Intent();
                        // NEW_TASK plus ACTION_APPLICATION_DETAILS_SETTINGS, with a package URI
                        // built from getPackageName(), opens the system settings page for this
                        // app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 切換按鈕
     */
    private void setIcon(ImageView imageView,int id) {
        imageView.setImageResource(id);
    }

    /**
     * 設定照片
     */
    private void loadAvatar(ImageView photoView, String photoUrl) {

        // Returns without loading when StringContentJudgment's check on the URL is true, so the
        // view keeps the image the layout gave it.
        if (StringContentJudgment.contentJudgmentToBoolean(photoUrl)) return;
        Picasso.get().load(photoUrl).placeholder(R.mipmap.default_picture).into(photoView);
    }

    private void findViews() {
        photoView = findViewById(R.id.ID_SET_UP_PHOTO_IV);
        nameView = findViewById(R.id.ID_SET_UP_NAME_TV);
        soundView = findViewById(R.id.ID_SET_UP_SOUND_IV);
        descriptionView = findViewById(R.id.ID_SET_UP_DESCRIPTION_IV);
        problemView = findViewById(R.id.ID_SET_UP_PROBLEM_IV);
        finishView = findViewById(R.id.ID_SET_UP_FINISH_IV);
        systemView = findViewById(R.id.ID_SET_UP_SYSTEM_IV);
    }

}
