/*
 * Runs the main map screen, which sends users without a login token to Login and otherwise shows
 * four boards of three levels each, plus menu buttons to other screens. Each time the screen
 * resumes, loadProgress fetches the user's progress and fills in the heart count, the score and
 * the passed marks. It then takes a position fix and marks which level spots are within their set
 * range. Tapping a level fills and slides in a location bar that hides again after two seconds;
 * tapping that bar starts Game with the level's name, id and flag. The handler created in
 * checkAccess must exist before any level tap, because showLocationHint posts to it.
 */
package com.velnoto.ftvargame.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.GetPositioned;
import com.velnoto.ftvargame.tool.LevelView;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.NotStackedToast;
import com.velnoto.ftvargame.tool.PermissionsListener;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.StrokeTextView;
import com.velnoto.ftvargame.tool.UnitConversion;
import com.velnoto.ftvargame.tool.UseAnimation;
import com.velnoto.ftvargame.tool.UserData;

import java.util.ArrayList;
import java.util.List;

//主畫面
public class Home extends AppCompatActivity {

    /**
     * One board wrapper per colour; initLevelViews builds each one over the matching layout below,
     * and board N supplies the level ids "N-1" to "N-3".
     */
    LevelView greenLevelView;
    LevelView blueLevelView;
    LevelView yellowLevelView;
    LevelView redLevelView;

    ConstraintLayout levelALayout;
    ConstraintLayout levelBLayout;
    ConstraintLayout levelCLayout;
    ConstraintLayout levelDLayout;

    ImageView announcementButton;
    ImageView optionButton;
    ImageView albumButton;
    ImageView redeemButton;

    ImageView concertButton;

    /**
     * These start at 0 through showScore and are overwritten once the progress reply arrives.
     */
    StrokeTextView heartCountText;
    StrokeTextView scoreText;

    /**
     * The bar shown by showLocationHint; hideLocationTask is non-null only while a hide is pending
     * or running.
     */
    LinearLayout locationLayout;
    TextView locationText;
    ImageView locationIcon;
    Runnable hideLocationTask;

    /**
     * Formatted total score from the last progress reply, passed on to Ranking.
     */
    String totalScoreText;
    /**
     * True only when the last reported total score was above 2018; Concert receives it as
     * "EXCHANGE".
     */
    boolean exchangeEnabled;

    /**
     * Level ids such as "2-3" from the server; markPassedLevels reads it and Album receives it. It
     * stays null until the first successful reply.
     */
    List<String> passedLevels;
    Handler handler;
    /**
     * Plays left today per the server; being an int field, it is 0 until loadProgress succeeds, so
     * taps made earlier show the limit message.
     */
    int remainingTimes;

    /**
     * Held so the system permission result can be forwarded to it in onRequestPermissionsResult.
     */
    PermissionsListener permissionsListener;

    final int levelNumberOne = 1;
    final int levelNumberTwo = 2;
    final int levelNumberThree = 3;
    final int levelNumberFour = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        RecordActivity.getInstance().addActivity(Home.this);

        // checkAccess may have already finished this activity for Login, so no views are bound or
        // wired in that case.
        if (!checkAccess()) return;

        bindViews();

        showScore(heartCountText, 0);
        showScore(scoreText, 0);

        initLevelViews();
        setupLevelClick(greenLevelView);
        setupLevelClick(blueLevelView);
        setupLevelClick(yellowLevelView);
        setupLevelClick(redLevelView);

        setupMenuButton(concertButton);
        setupMenuButton(announcementButton);
        setupMenuButton(optionButton);
        setupMenuButton(albumButton);
        setupMenuButton(redeemButton);

        // The token is re-sent only when it differs from the one stored after the last successful
        // push.
        if (!UserData.getFirebaseToken().equals(FirebaseInstanceId.getInstance().getToken())) {
            pushFirebaseToken(FirebaseInstanceId.getInstance().getToken());
        }

        // Location is read from the permission callbacks whatever the outcome, so a denial still
        // gets a position attempt.
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(Home.this);

        // Called on every resume, so coming back from Game or another screen refreshes hearts,
        // score and passed marks.
        loadProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the play() in applyProgress, which resumes the music once fresh progress has
        // loaded.
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener only exists after requestPermissions has run, which onCreate skips when it
        // redirects to Login.
        if (permissionsListener != null) {
            permissionsListener.onRequestPermissionsResult(grantResults);
        }
    }

    private void loadProgress() {
        ApiTool.ApiCallback<ApiData.ObjectValue> callback = new ApiTool.ApiCallback<ApiData.ObjectValue>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectValue result) {
                applyProgress(apiData, result);
            }

            @Override
            public void error(ApiData apiData , String errorMessage) {
                DeBugLog.e(errorMessage);
            }

            // Updates the location hints along with the numbers, because both depend on the state
            // shown after resume.
            public void applyProgress(ApiData apiData, ApiData.ObjectValue data) {
                MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).play();
                updateLocation();
                passedLevels = data.passed;

                remainingTimes = data.times;
                exchangeEnabled = data.totalscore > 2018;
                totalScoreText = UnitConversion.to_M(data.totalscore);

                heartCountText.setText(remainingTimes + "");
                scoreText.setText(totalScoreText);

                // Array order decides the slot: index 0 goes to TYPE_LEFT, 1 to TYPE_IN and 2 to
                // TYPE_RIGHT, so "1-2" marks the green middle spot.
                String[] greenLevels = {"1-1", "1-2", "1-3"};
                markPassedLevels(greenLevelView, passedLevels, greenLevels);

                String[] blueLevels = {"2-1", "2-2", "2-3"};
                markPassedLevels(blueLevelView, passedLevels, blueLevels);

                String[] yellowLevels = {"3-1", "3-2", "3-3"};
                markPassedLevels(yellowLevelView, passedLevels, yellowLevels);

                String[] redLevels = {"4-1", "4-2", "4-3"};
                markPassedLevels(redLevelView, passedLevels, redLevels);
            }
        };
        // Errors are only logged; the previous numbers and marks stay on screen.
        ApiThreads.api_value(this, callback);
    }

    /**
     * On success the returned token is stored and saved, so the comparison in onCreate stops
     * re-sending it.
     */
    private void pushFirebaseToken(String token) {
        ApiTool.ApiCallback<String> callback = new ApiTool.ApiCallback<String>() {
            @Override
            public void success(ApiData apiData, String result) {
                applyToken(apiData, result);
            }

            @Override
            public void error(ApiData apiData, String errorMessage) {
                DeBugLog.e(errorMessage);
            }

            public void applyToken(ApiData apiData, String token) {
                DeBugLog.e("完成", token);
                UserData.setFirebaseToken(token);
                UserData.saveUserData(getApplicationContext());
            }
        };
        ApiThreads.api_push(this, token, callback);
    }

    //以球面距離（公尺）判斷兩點是否在範圍內
    private boolean isWithinRange(double originalLatitude, double originalLongitude, int range, double newLatitude, double newLongitude) {
        double EARTH_R, Rad, radLat1, radLat2, radLng1, radLng2, a, b, s2;
        EARTH_R = 6378137.0;

        Rad = Math.PI / 180.0;
        radLat1 = originalLatitude * Rad;
        radLat2 = newLatitude * Rad;
        radLng1 = originalLongitude * Rad;
        radLng2 = newLongitude * Rad;
        a = radLat1 - radLat2;
        b = radLng1 - radLng2;

        // Haversine on radians: s2 is the central angle, and multiplying by the equatorial radius
        // gives metres. For example, 0.001° of latitude difference gives about 1.745e-5 rad, which
        // is about 111.32 m.
        s2 = 2 * Math.asin(
                Math.sqrt(
                        Math.pow(Math.sin(a / 2), 2) +
                                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)
                )
        );

        s2 = s2 * EARTH_R;
        // Math.round returns a long, so dividing by 10000 keeps whole metres: 111.32 m becomes
        // 1113195 / 10000 = 111. The later round then leaves 111, and against a range of 200 the
        // check 111 < 200 is true.
        s2 = Math.round(s2 * 10000) / 10000;
        long distance = Math.round(s2);
        // Strict comparison: a range of 0, used for the spots set at 0,0, makes this false for
        // every position.
        return distance < range;
    }

    /**
     * Sets each of the board's three hints from its own stored range and coordinates compared with
     * the current fix.
     */
    private void updateDistanceHints(LevelView levelView, double latitude, double longitude) {
        int[] levels = {LevelView.TYPE_LEFT, LevelView.TYPE_IN, LevelView.TYPE_RIGHT};
        for (int level : levels) {
            levelView.setHint(level, isWithinRange(
                    latitude,
                    longitude,
                    levelView.getRange(level),
                    levelView.getLatitude(level),
                    levelView.getLongitude(level)));
        }
    }

    /**
     * levelIds may hold at most three ids, because each index is used to pick a slot from the
     * three-entry array.
     */
    private void markPassedLevels(LevelView levelView, List<String> passedLevels, String[] levelIds) {
        int[] levels = {LevelView.TYPE_LEFT, LevelView.TYPE_IN, LevelView.TYPE_RIGHT};
        for (int i = 0; i < levelIds.length; i++) {
            if (containsLevel(passedLevels,levelIds[i])) {
                levelView.setPasser(levels[i], true);
            } else {
                levelView.setPasser(levels[i], false);
            }
        }
    }

    /**
     * Exact string match via equals, so "1-1" and "1-10" are distinct.
     */
    private boolean containsLevel(List<String> passedLvs, String level) {
        return passedLvs.indexOf(level) != -1;
    }

    /**
     * Slides the bar in and schedules the slide-out 2000 ms later. A tap while a hide is pending
     * cancels that hide and reposts it, so each tap restarts the two-second countdown.
     */
    private void showLocationHint() {
        locationLayout.setVisibility(View.VISIBLE);
        UseAnimation.start(locationLayout, R.anim.right_to_left);
        if (hideLocationTask == null) {
            hideLocationTask = new Runnable() {
                @Override
                public void run() {
                    UseAnimation.start(locationLayout, R.anim.left_to_right, new UseAnimation.AnimationListener() {
                        @Override
                        public void onAnimation(int state, Animation animation) {
                            // Only state 1 finishes the hide: the bar goes GONE and the task is
                            // cleared, so the next call builds a fresh one.
                            switch (state) {
                                case 1:
                                    locationLayout.setVisibility(View.GONE);
                                    handler.removeCallbacks(hideLocationTask);
                                    hideLocationTask = null;
                                    break;
                            }
                        }
                    });
                }
            };
        } else {
            handler.removeCallbacks(hideLocationTask);
        }
        handler.postDelayed(hideLocationTask, 2000);
    }

    /**
     * Leaves the bar GONE in both branches; showLocationHint, called right after by
     * startLevelGame, makes it visible. With no plays left, the bar shows the daily-limit text and
     * loses its click action.
     */
    private void setupLocationButton(final String name, final String level, final boolean hasLbs) {
        if (remainingTimes <= 0) {
            locationText.setText("今天次數已達上限");
            locationLayout.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
            locationLayout.setOnClickListener(null);
        } else {
            locationText.setText(name);
            locationLayout.setVisibility(View.GONE);
            locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                    MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).stop();
                    // name, level id (such as "3-2") and hasLbs are captured from this call, so
                    // the bar launches whichever level was tapped last.
                    Intent intent = new Intent(getApplicationContext(), Game.class);
                    intent.putExtra("NAME", name);
                    intent.putExtra("LEVEL", level);
                    intent.putExtra("HAS_LBS", hasLbs);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Asks for camera and both location permissions; each of the three outcomes triggers
     * updateLocation, and the rationale denial also shows a toast.
     */
    private void requestPermissions() {
        permissionsListener = new PermissionsListener(Home.this, "",
                new PermissionsListener.OnPermissionsListener() {
                    @Override
                    public void onPermissionsGranted() {
                        updateLocation();
                    }

                    @Override
                    public void onPermissionsDenied() {
                        updateLocation();
                    }

                    @Override
                    public void onRationaleDenied() {
                        NotStackedToast.showToast(getApplicationContext(), "啟動完整權限，方可使用完整功能");
                        updateLocation();
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Each fix received from GetPositioned refreshes the near hints on all four boards.
     */
    private void updateLocation() {
        new GetPositioned(getApplicationContext(), -1, new GetPositioned.onLocationListener() {
            @Override
            public void onLocation(double latitude, double longitude) {
                updateDistanceHints(greenLevelView, latitude, longitude);
                updateDistanceHints(blueLevelView, latitude, longitude);
                updateDistanceHints(yellowLevelView, latitude, longitude);
                updateDistanceHints(redLevelView, latitude, longitude);
            }
        });
    }

    /**
     * Option and redeem start their activity and return at once; the other cases break out of the
     * switch and share the startActivity call after it.
     */
    private void setupMenuButton(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.ID_HOME_CONCERT_IV:
                        intent.setClass(getApplicationContext(), Concert.class);
                        intent.putExtra("EXCHANGE", exchangeEnabled);
                        break;
                    case R.id.ID_HOME_ANC_IV:
                        intent.setClass(getApplicationContext(), Announcement.class);
                        intent.putExtra("CLASS", 2);
                        break;
                    case R.id.ID_HOME_OPTION_IV:
                        intent.setClass(getApplicationContext(), SetUp.class);
                        startActivity(intent);
                        return;
                    case R.id.ID_HOME_ALBUM_IV:
                        intent.setClass(getApplicationContext(), Album.class);
                        // Sends the list from the last progress reply, which is null before that
                        // reply arrives.
                        intent.putStringArrayListExtra("PASSED", (ArrayList<String>) passedLevels);
                        break;
                    case R.id.ID_HOME_REDEEM_IV:
                        intent.setClass(getApplicationContext(), Ranking.class);
                        intent.putExtra("TOTALSCORE", totalScoreText);
                        startActivity(intent);
                        return;
                    default:
                        break;
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Maps the tapped slot to its name and id: for example, level 2 with TYPE_RIGHT gives "2-3"
     * and the third name. An unknown slot does nothing.
     */
    private void startLevelGame(int level, int levelIndex, boolean hasLbs, String... levelNames) {
        switch (levelIndex) {
            case LevelView.TYPE_LEFT:
                setupLocationButton(levelNames[0], level + "-1", hasLbs);
                showLocationHint();
                break;
            case LevelView.TYPE_IN:
                setupLocationButton(levelNames[1], level + "-2", hasLbs);
                showLocationHint();
                break;
            case LevelView.TYPE_RIGHT:
                setupLocationButton(levelNames[2], level + "-3", hasLbs);
                showLocationHint();
                break;
            default:
                break;
        }
    }

    /**
     * The layout id tells which board was tapped; each board's three names are given in slot order
     * left, middle, right.
     */
    private void setupLevelClick(final LevelView levelView) {
        levelView.setOnItemClickListener(new LevelView.OnItemClickListener() {
            @Override
            public void onItemListener(int id, int levelIndex) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                switch (id) {
                    case R.id.ID_HOME_LEVEL_A_CL:
                        // The game flag comes from the board's own isAddPoints answer for the
                        // tapped slot.
                        startLevelGame(levelNumberOne, levelIndex, levelView.isAddPoints(levelIndex),
                                "高雄輕軌",
                                "岡山典寶溪滯洪池",
                                "中都溼地公園");
                        break;
                    case R.id.ID_HOME_LEVEL_B_CL:
                        startLevelGame(levelNumberTwo, levelIndex, levelView.isAddPoints(levelIndex),
                                "亞洲新灣區",
                                "旗津",
                                "林園中芸漁港");
                        break;
                    case R.id.ID_HOME_LEVEL_C_CL:
                        startLevelGame(levelNumberThree, levelIndex, levelView.isAddPoints(levelIndex),
                                "遊艇產業",
                                "高雄軟體科技園區",
                                "多元化農漁特產");
                        break;
                    case R.id.ID_HOME_LEVEL_D_CL:
                        startLevelGame(levelNumberFour, levelIndex, levelView.isAddPoints(levelIndex),
                                "雙湖森林公園",
                                "駁二藝術特區",
                                "月世界");
                        break;
                }
            }
        });
    }

    /**
     * Each slot gets a range in metres and a latitude and longitude; the slots set to 0 range at
     * 0,0 never count as near (see isWithinRange).
     */
    private void initLevelViews() {
        greenLevelView = new LevelView(levelALayout, R.mipmap.main_green_board, new int[]{R.mipmap.green_stage_lock, R.mipmap.green_stage_heart});
        greenLevelView.setLocation(LevelView.TYPE_LEFT, 0, 0, 0);
        greenLevelView.setLocation(LevelView.TYPE_IN, 700, 22.776265, 120.285153);
        greenLevelView.setLocation(LevelView.TYPE_RIGHT, 350, 22.646611, 120.286067);

        blueLevelView = new LevelView(levelBLayout, R.mipmap.main_blue_board, new int[]{R.mipmap.blue_stage_lock, R.mipmap.blue_stage_heart});
        blueLevelView.setLocation(LevelView.TYPE_LEFT, 0, 0, 0);
        blueLevelView.setLocation(LevelView.TYPE_IN, 500, 22.612249, 120.266936);
        blueLevelView.setLocation(LevelView.TYPE_RIGHT, 500, 22.4832823, 120.3975617);

        yellowLevelView = new LevelView(levelCLayout, R.mipmap.main_yellow_board, new int[]{R.mipmap.yellow_stage_lock, R.mipmap.yellow_stage_heart});
        yellowLevelView.setLocation(LevelView.TYPE_LEFT, 0, 0, 0);
        yellowLevelView.setLocation(LevelView.TYPE_IN, 330, 22.60442, 120.300436);
        yellowLevelView.setLocation(LevelView.TYPE_RIGHT, 0, 0, 0);

        redLevelView = new LevelView(levelDLayout, R.mipmap.main_red_board, new int[]{R.mipmap.red_stage_lock, R.mipmap.red_stage_heart});
        redLevelView.setLocation(LevelView.TYPE_LEFT, 200, 22.662635, 120.33429);
        redLevelView.setLocation(LevelView.TYPE_IN, 500, 22.619646, 120.282067);
        redLevelView.setLocation(LevelView.TYPE_RIGHT, 320, 22.886004, 120.388983);
    }

    /**
     * Sets the placeholder value and the outline style that the later setText calls keep.
     */
    private void showScore(StrokeTextView strokeTextView, int count) {
        strokeTextView.setText(count + "");
        strokeTextView.setStrokeWidth(5);
        strokeTextView.setStrokeColor(R.color.color_ff185465);
    }

    private void bindViews() {
        concertButton = findViewById(R.id.ID_HOME_CONCERT_IV);
        heartCountText = findViewById(R.id.ID_HOME_HEART_ST);
        scoreText = findViewById(R.id.ID_HOME_FRACTION_ST);
        levelALayout = findViewById(R.id.ID_HOME_LEVEL_A_CL);
        levelBLayout = findViewById(R.id.ID_HOME_LEVEL_B_CL);
        levelCLayout = findViewById(R.id.ID_HOME_LEVEL_C_CL);
        levelDLayout = findViewById(R.id.ID_HOME_LEVEL_D_CL);
        announcementButton = findViewById(R.id.ID_HOME_ANC_IV);
        optionButton = findViewById(R.id.ID_HOME_OPTION_IV);
        albumButton = findViewById(R.id.ID_HOME_ALBUM_IV);
        redeemButton = findViewById(R.id.ID_HOME_REDEEM_IV);
        locationLayout = findViewById(R.id.ID_HOME_LOCATION_LL);
        locationText = findViewById(R.id.ID_HOME_LOCATION_TV);
        locationIcon = findViewById(R.id.ID_HOME_LOCATION_IV);
    }

    /**
     * Creates the handler first, so it exists even if no redirect happens. It returns false only
     * when the stored token check passes, after starting Login and finishing this screen.
     */
    private boolean checkAccess() {
        handler = new Handler();
        if (StringContentJudgment.contentJudgmentToBoolean(UserData.getToken())) {
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
            return false;
        }

        // The announcement opens on top with CLASS 1, while Home still goes on to set up
        // underneath; the menu button opens it with CLASS 2.
        if (StringContentJudgment.contentJudgmentToBoolean(UserData.getAnnouncement())) {
            Intent intent = new Intent(getApplicationContext(), Announcement.class);
            intent.putExtra("CLASS", 1);
            startActivity(intent);
        }
        return true;
    }
}
