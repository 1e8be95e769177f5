/*
 * Runs one round of the falling-item catch game over a camera background. onCreate reads the
 * player, level and location flag from the intent and configures the CatchGoldGame_Gyro view. It
 * then asks the server for level info, and only that reply shows the start view; the start button
 * sends the start request, which begins the falling items. Score and timer callbacks from the game
 * view update the two bars and call endGame when the target score or zero seconds is reached, and
 * a successful end request opens GameResult. The catcher is steered by gyroscope readings, or by
 * two side buttons when the device lists no gyroscope.
 */
package com.velnoto.ftvargame.view;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.NotStackedToast;
import com.velnoto.ftvargame.tool.ProgressBar_Image;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StartGameView;
import com.velnoto.ftvargame.tool.StopGameView;
import com.velnoto.ftvargame.tool.ar_tool.CameraView;
import com.velnoto.ftvargame.tool.ar_tool.CatchGoldGame_Gyro;
import com.velnoto.ftvargame.tool.ar_tool.FallSetUp;
import com.squareup.picasso.Picasso;

import java.util.List;

//遊戲
public class Game extends AppCompatActivity {
    ImageView leftButton,rightButton;
    CatchGoldGame_Gyro catchGame;
    CameraView cameraView;
    ImageView stopButton,aimView;
    RelativeLayout scoreLayout,timeLayout;
    StopGameView stopGameView;
    ProgressBar_Image scoreBar,timeBar;
    /**
     * Filled by loadFallSetup from FallSetUp for the current level and handed together to
     * setFallBitmap in setupGame.
     */
    int[] fallBitmapIds,fallScores,fallProbabilities;
    float rangeSizeMagnification,speedMagnification;
    String playerName,levelId;
    /**
     * Set from the level info reply, and compared against every score in onScore to decide a win.
     */
    int targetScore;
    /**
     * hasGyroscope is set by initSensor and passed to the camera and the start view; hasLbs comes
     * from the intent and is forwarded to every API call and to GameResult.
     */
    boolean hasGyroscope,hasLbs;
    SensorManager sensorManager;
    /**
     * Stays null when no gyroscope is found, which is how onResume and onPause know to skip
     * registering and unregistering.
     */
    SensorEventListener sensorListener;
    ConstraintLayout rootLayout;
    /**
     * Direction codes for moveAim; being final with constant initializers makes them constant
     * variables, which Java requires for their use as switch case labels.
     */
    private final int leftMoveCode = 1,rightMoveCode = 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from turning off while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.game);
        //將此頁面加入堆疊
        RecordActivity.getInstance().addActivity(this);
        //讀取遊戲資訊
        readIntentExtras();
        //設定掉落物
        loadFallSetup();
        // The order here matters: readIntentExtras comes first because levelId feeds
        // loadFallSetup, the background and the catcher colour. The views must be bound before
        // initSensor, which may set up the side buttons. initSensor must run before
        // setupCameraBackground, which passes hasGyroscope to openCamera. initProgressBars must
        // run before loadLevelInfo, whose reply sets the bar maxima.
        bindViews();
        //設定陀螺儀感應器
        initSensor();
        //相機背景
        setupCameraBackground(cameraView);
        //綁定暫停按鈕
        bindPauseButton(stopButton);
        //設定網子圖片
        setCatcherImage(aimView,levelId.substring(0,1));
        //設遊戲內容
        setupGame(catchGame, aimView);
        //設定積分欄位
        initProgressBars();
        //顯示遊戲相關資訊
        loadLevelInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
        // The game view is resumed here and paused in onPause, and the gyroscope listener is
        // registered at game rate only when one was created.
        catchGame.onResume();
        //註冊陀螺儀感應器
        if (sensorListener != null) sensorManager.registerListener(sensorListener,sensorManager.
                getDefaultSensor(Sensor.TYPE_GYROSCOPE),SensorManager.SENSOR_DELAY_GAME);
        // When isStartFall reports false, the game view is told to continue directly. Otherwise
        // the stop view appears so the player chooses, and its continue action restarts the music
        // and the game.
        if (!catchGame.isStartFall()) catchGame.gameContinue();
        else showStopView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暫停背景音樂
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_GAME_BGM).pause();
        //取消陀螺儀感應器 (onResume registers it again)
        if (sensorListener != null) sensorManager.unregisterListener(sensorListener);
        cameraView.onPause();
        catchGame.onPause();
    }
    //遊戲前讀取關卡相關資訊
    private void loadLevelInfo(){
        // Fetches the target score and game time for the level. Only on success is the start view
        // shown and are both bar maxima set. On error the message is shown, the start view never
        // appears and startGame cannot be reached.
        ApiThreads.api_levelinfo(this, levelId, hasLbs, new ApiTool.ApiCallback<ApiData.ObjectStart>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectStart objectStart) {
                // targetScore has to be set before a round can start, since onScore ends the round
                // once a score reaches it.
                targetScore = objectStart.targetscore;
                showStartView(rootLayout,objectStart.gametime,targetScore,hasGyroscope);
                scoreBar.setMax(targetScore);
                timeBar.setMax(objectStart.gametime);
            }
            @Override
            public void error(ApiData apiData, String s) {
                DeBugLog.e(s);
                NotStackedToast.showToast(getApplicationContext(), s);
            }
        });
    }
    //開始影燈遊戲
    private void startGame(){
        ApiThreads.api_start(this, levelId, hasLbs, new ApiTool.ApiCallback<ApiData.ObjectStart>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectStart objectStart) {
                //播放背景音樂
                MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_GAME_BGM).play();
                // The game time from the start request is passed to startFall; the same kind of
                // value already set the time bar maximum in loadLevelInfo.
                catchGame.startFall(50, objectStart.gametime);
            }
            @Override
            public void error(ApiData apiData, String s) {
                // On error nothing starts and the failure is only logged.
                DeBugLog.e(s);
            }
        });
    }
    //結束影燈遊戲
    private void endGame(final boolean win) {
        //停止背景音樂
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_GAME_BGM).stop();
        // Music stops before the request is sent. The result screen opens only when the end
        // request succeeds, and this activity then finishes so Back does not return to a finished
        // round; on error the stop view lets the player leave. The extra keys must match
        // GameResult.readIntentExtras, where TIMES is read as the heart count.
        ApiThreads.api_end(this, levelId, win, hasLbs, new ApiTool.ApiCallback<ApiData.ObjectEnd>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectEnd objectEnd) {
                Intent intent = new Intent(getApplicationContext(), GameResult.class);
                //3:成功 4:失敗
                if (win) intent.putExtra("RESULT",CatchGoldGame_Gyro.TYPE_GAME_END);
                else intent.putExtra("RESULT",CatchGoldGame_Gyro.TYPE_GAME_OVER);
                intent.putExtra("NAME",playerName);
                intent.putExtra("LEVEL",levelId);
                intent.putExtra("TIMES",objectEnd.times);
                intent.putExtra("SCORE",objectEnd.score);
                intent.putExtra("TOTALSCORE",objectEnd.totalscore);
                intent.putExtra("HAS_LBS",hasLbs);
                startActivity(intent);
                finish();
            }
            @Override
            public void error(ApiData apiData, String s) {
                DeBugLog.e(s);
                // The round is over: the message is shown and the stop view offers the way out
                // (a failed call also offers its retry dialog on top).
                NotStackedToast.showToast(getApplicationContext(), s);
                showStopView();
            }
        });
    }
    //移動網子
    private void moveAim(int direction){
        // Each move shifts the catcher by half its own width. A move that would put any part of it
        // past the left edge, or past the root layout's right edge, is dropped rather than
        // clamped. Example: width 200 at x 300 in a 1080-wide layout: left gives 200; right gives
        // 400, allowed since 400+200 is at most 1080; from x 50, left gives -50 and nothing moves.
        int movement = 0,location = 0;
        //網子每次移動長度
        int aimSize = aimView.getWidth()/2;
        switch (direction){
            case leftMoveCode:
                movement = (int)aimView.getX()-aimSize;
                //判斷邊界
                if (movement < 0)return;
                location = movement;
                break;
            case rightMoveCode:
                movement = (int)aimView.getX()+aimSize;
                //判斷邊界
                if (movement+aimView.getWidth() > rootLayout.getWidth())return;
                location = movement;
                break;
        }
        aimView.setX(location);
        // The game view gets the same x so its catch range follows the catcher image.
        catchGame.rangeMobile(location);
    }
    //設定積分欄位
    private void initProgressBars(){
        // The bars wrap the two layouts here; their maxima are set later, in the level info reply.
        scoreBar = new ProgressBar_Image(scoreLayout);
        timeBar = new ProgressBar_Image(timeLayout);
    }
    // 顯示遊戲開始頁面
    private void showStartView(ConstraintLayout gameLayout,int time,int score,boolean isGyroscope){
        // A new start view is built on each call; pressing start plays the button sound and sends
        // the start request.
        new StartGameView(gameLayout,time,score,isGyroscope, new StartGameView.OnGameListener() {
            @Override
            public void onStart() {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                startGame();
            }
        });
    }
    //影燈遊戲
    private void setupGame(CatchGoldGame_Gyro gameView, View aimView){
        gameView.setFallBitmap(fallBitmapIds,fallScores,fallProbabilities);
        // The catch range is taken from the catcher view and scaled by the level's magnification.
        gameView.setCatchRange(aimView,rangeSizeMagnification);
        gameView.setSpeedType(CatchGoldGame_Gyro.TYPE_SPEED_RANDOM);
        //1:加分音效 2:扣分音效
        gameView.setScoreSound(CatchGoldGame_Gyro.TYPE_SOUND_ADD_SOUND, R.raw.coin);
        gameView.setScoreSound(CatchGoldGame_Gyro.TYPE_SOUND_DEDUCT_SOUND, R.raw.deduction);
        gameView.setSpeedMagnification(speedMagnification);
        gameView.setOnArGameListener(new CatchGoldGame_Gyro.OnArGameListener() {
            @Override
            public void onScore(CatchGoldGame_Gyro catchGoldGame,int score) {
                //積分
                scoreBar.adjustment(score);
                // Reaching or passing targetScore first stops the falling items, then plays the
                // success sound and reports a win.
                if (score >= targetScore) {
                    catchGoldGame.stopFall();
                    SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_SUCCESS).play();
                    endGame(true);
                }
            }
            @Override
            public void onTimer(CatchGoldGame_Gyro catchGoldGame,int second) {
                //時間
                timeBar.adjustment(second);
                // Only exactly zero seconds counts as time running out, and it ends the round as a
                // loss.
                if (second == 0){
                    SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_FAIL).play();
                    endGame(false);
                }
            }
            // Game state changes are not used by this screen.
            @Override public void onGame(CatchGoldGame_Gyro catchGoldGame, int type, int score) {}
        });
    }
    //設置網子顏色
    private void setCatcherImage(ImageView view,String type){
        // The first character of the level id picks the catcher colour; any other character leaves
        // the image unchanged.
        switch (type){
            //綠
            case "1" : view.setImageResource(R.mipmap.game_green_catcher);
                break;
            //藍
            case "2" : view.setImageResource(R.mipmap.game_blue_catcher);
                break;
            //黃
            case "3" : view.setImageResource(R.mipmap.game_yellow_catcher);
                break;
            //紅
            case "4" : view.setImageResource(R.mipmap.game_red_catcher);
                break;
        }
    }
    //綁定暫停按鈕
    private void bindPauseButton(ImageView pauseButton) {
        //綁定按鈕
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                switch (v.getId()) {
                    // Only the stop button's id is matched, so the pause runs only for that
                    // button.
                    case R.id.ID_GAME_STOP_IV:
                        //暫停掉落物遊戲
                        catchGame.gamePause();
                        //彈出暫停遊戲
                        showStopView();
                        break;
                }
            }
        });
    }
    //綁定手機無陀螺儀感應器左右移動按鈕
    private void setSideButton(ImageView view, int resId){
        // Picasso loads the arrow image into the button, and the shared listener maps the clicked
        // view id to a direction.
        Picasso.get().load(resId).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                switch (v.getId()){
                    case R.id.ID_GAME_LEFT_IV:
                        moveAim(leftMoveCode);
                        break;
                    case R.id.ID_GAME_RIGHT_IV:
                        moveAim(rightMoveCode);
                        break;
                }
            }
        });
    }
    //彈出遊戲中斷頁面
    private void showStopView(){
        // The view is built once on first use and kept in stopGameView; later calls only call show
        // on it. Continue restarts the music and the game, while leaving finishes this activity
        // without an end request.
        if(stopGameView==null) stopGameView = new StopGameView(rootLayout, new StopGameView.OnGameListener() {
            @Override
            public void onContinue() {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                //播放背景音樂
                MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_GAME_BGM).play();
                catchGame.gameContinue();
            }
            @Override
            public void onGoAway() {
                SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();
                finish();
            }
        });
        else stopGameView.show();
    }
    //相機背景
    private void setupCameraBackground(CameraView cameraView){
        // The level id's first character picks the background the same way the catcher colour is
        // picked; other characters set none.
        switch (levelId.substring(0,1)){
            case "1":
                //綠
                cameraView.setBackgroundId(R.mipmap.game_green_bg);
                break;
            case "2":
                //藍
                cameraView.setBackgroundId(R.mipmap.game_blue_bg);
                break;
            case "3":
                //黃
                cameraView.setBackgroundId(R.mipmap.game_yellow_bg);
                break;
            case "4":
                //紅
                cameraView.setBackgroundId(R.mipmap.game_red_bg);
                break;
        }
        //設定相機
        cameraView.openCamera(hasGyroscope);
    }
    //陀螺儀感應器
    private void initSensor(){
        //導入感應器物件
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Reset before the scan, which sets it when any listed sensor reports the gyroscope type.
        hasGyroscope = false;
        //判斷是否有陀螺儀
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s:sensors){
            if (s.getType() == Sensor.TYPE_GYROSCOPE) hasGyroscope=true;
        }
        if (hasGyroscope){
            //定義感應器資料處理事件
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                        // For gyroscope events, values[0] and values[1] are the rotation rates
                        // about the device's x and y axes in radians per second.
                        catchGame.setCoordinates(event.values[0], event.values[1]);
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {}
            };
        }else{
            //顯示提示訊息
            NotStackedToast.showToast(this,"手機無陀螺儀感應器\n遊戲方法將有所不同");
            //初始化左右移動鈕
            setSideButton(leftButton, R.mipmap.left_btn);
            // Without a gyroscope the listener stays null, and the two arrow buttons become the
            // only way to move the catcher.
            setSideButton(rightButton, R.mipmap.next_btn);
        }
    }
    //設定掉落物品
    private void loadFallSetup(){
        // FallSetUp is built from levelId, so readIntentExtras must already have run.
        FallSetUp fallSetUp = new FallSetUp(levelId);
        fallBitmapIds = fallSetUp.getFallBitmapId();
        fallScores = fallSetUp.getFallScore();
        fallProbabilities = fallSetUp.getFallProbability();
        rangeSizeMagnification = fallSetUp.getRangeSizeMagnification();
        speedMagnification = fallSetUp.getSpeedMagnification();
    }
    //設定圖層
    private void bindViews(){
        rootLayout = findViewById(R.id.ID_GAME_CL);
        catchGame = findViewById(R.id.ID_GAME_GG);
        cameraView = findViewById(R.id.ID_GAME_CV);
        stopButton = findViewById(R.id.ID_GAME_STOP_IV);
        scoreLayout = findViewById(R.id.ID_GAME_SCORE_RL);
        timeLayout = findViewById(R.id.ID_GAME_TIME_RL);
        aimView = findViewById(R.id.ID_GAME_AIMS_IV);
        leftButton = findViewById(R.id.ID_GAME_LEFT_IV);
        rightButton = findViewById(R.id.ID_GAME_RIGHT_IV);
    }
    //接收其他頁面傳遞過來的參數
    private void readIntentExtras(){
        Intent intent = getIntent();
        playerName = intent.getStringExtra("NAME");
        levelId = intent.getStringExtra("LEVEL");
        // HAS_LBS defaults to false. NAME and LEVEL have no default and are null when absent, and
        // onCreate's substring calls need LEVEL to be a non-empty string.
        hasLbs = intent.getBooleanExtra("HAS_LBS",false);
    }
}
