package com.velnoto.ftvargame.tool;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 紀錄 Activity and 紀錄所有被建立的 Activity
 * 新增 Activity 至 Stack 中
 */
public class RecordActivity extends Application {

    private static RecordActivity instance;

    /**
     * Activity Stack.
     */
    private List<Activity> activityList = new LinkedList<>();

    public static RecordActivity getInstance() {
        if (null == instance) {
            instance = new RecordActivity();
        }
        return instance;
    }

    /**
     * 全螢幕狀態
     */
    public void hide(Activity activity) {
        toToken(activity);

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * 紀錄所有被建立的 Activity
     */
    public void addActivity(Activity activity) {
        // Reloads the data if the token is missing; hide then repeats the same check.
        toToken(activity);

        // Finished activities are dropped whenever a new one is recorded, so the list keeps no
        // destroyed screen alive.
        for (Iterator<Activity> recorded = activityList.iterator(); recorded.hasNext(); ) {
            Activity old = recorded.next();
            if (old.isFinishing() || old.isDestroyed()) {
                recorded.remove();
            }
        }
        activityList.add(activity);

        System.gc();

        hide(activity);
    }

    /**
     * 看看 Token 是否存在，如果不存在則重新載入所有資料
     */
    public void toToken(Activity activity) {
        // True means there is no token, so all user data is reloaded using the application
        // context.
        if (StringContentJudgment.contentJudgmentToBoolean(UserData.getToken())) { //如果不存在 Token
            UserData.loadAllData(activity.getApplicationContext());
        }
    }

    /**
     * 逐一將每一個 Activity Stack 給 Finish 掉！
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        System.gc();
    }

    /**
     * 逐一將每一個 Activity Stack 給 Finish 掉！
     * 並將整個程序終止。
     */
    public void allExit() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        System.gc();

        // exit only finishes activities; allExit also ends the process with status 0.
        System.exit(0);
    }
}
