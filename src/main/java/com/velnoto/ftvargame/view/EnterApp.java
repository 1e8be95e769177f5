/*
 * Splash screen. onCreate prepares the sound and music tools, loads saved user data, and clears a
 * stored announcement whose day doesn't match today. After the splash image's first layout pass,
 * it posts a 3-second delayed launch. That launch opens the story pages, tagged with CLASS set to
 * EnterApp, when UserData.first is true, and the home screen otherwise. The splash then finishes
 * itself so Back cannot return to it.
 */
package com.velnoto.ftvargame.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.UserData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnterApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_app);

        RecordActivity.getInstance().addActivity(this);

        // setting
        SoundTool.initSoundTool(getApplicationContext());
        // The tools and data are set up before the announcement check because that check reads
        // UserData.
        MediaTool.initMediaTool(getApplicationContext());

        // load data
        UserData.loadAllData(getApplicationContext());

        // 如果不是當天的公告，則將公告清空
        if (!isAnnouncementToday()) {
            // An empty announcement is stored and saved so that later screens find nothing to
            // show.
            UserData.setAnnouncement("");
            UserData.saveAnnouncement(getApplicationContext());
        }

        // setting window
        final ImageView splash = findViewById(R.id.ID_ENTER_APP_IV);
        final ViewTreeObserver vto = splash.getViewTreeObserver();
        // The 3-second timer starts only once the splash image has been laid out, not when
        // onCreate runs.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A splash left with Back before the 3 seconds opens nothing.
                        if (isFinishing() || isDestroyed()) return;
                        Intent intent = new Intent();
                        if (UserData.first(getApplicationContext())) {
                            intent.setClass(getApplicationContext(), FrontPage.class);
                            // The CLASS extra tells FrontPage where to start in its story images
                            // and to open Home after the last one.
                            intent.putExtra("CLASS", "EnterApp");
                        } else {
                            intent.setClass(getApplicationContext(), Home.class);
                        }
                        startActivity(intent);
                        handler.removeCallbacks(this);
                        finish();
                    }
                }, 3000);         // 在splash停留3秒

                // Removing the listener after its first call stops later layout passes from
                // posting more launches. The observer is fetched again because the one captured
                // earlier may no longer be alive.
                splash.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
    }

    /**
     * Compares the stored announcement with today's day of month as two digits; on the 5th, for
     * example, the current string is "05". Only the day of month is compared. Any exception, such
     * as calling equals on a null announcement, leaves the result false, so the announcement gets
     * cleared.
     */
    private boolean isAnnouncementToday() {
        boolean enable = false;
        try {
            String announcement = UserData.getAnnouncement();
            String current = new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()));
            enable = announcement.equals(current);
        } catch (Exception e) {
            DeBugLog.error("日期轉換錯誤", e);
        }
        return enable;
    }
}
