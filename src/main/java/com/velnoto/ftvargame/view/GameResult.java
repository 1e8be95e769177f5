/*
 * Shows the outcome of a round from the extras Game sends. The total score and heart count are
 * always shown, then the RESULT code chooses a win flow or a loss flow. A win shows a series of
 * photos, one per tap, and only after the last tap reveals the result layout with medals, points
 * and an optional location bonus note. A loss shows the result layout at once, with an image for
 * the remaining hearts. Both flows leave through bindCarryOn, which may start a new Game with the
 * same player, level and location flag before this activity finishes.
 */
package com.velnoto.ftvargame.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.StrokeTextView;
import com.velnoto.ftvargame.tool.UnitConversion;
import com.velnoto.ftvargame.tool.ar_tool.CatchGoldGame_Gyro;
import com.velnoto.ftvargame.tool.ar_tool.ResultSetUp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

//結束頁面
public class GameResult extends AppCompatActivity {
    ConstraintLayout photoLayout,resultLayout;
    ImageView photoView,nextView,result1View,result2View,lbsView,result3View,
            gameOverTitleView,statusView,carryOnButton,finishButton;
    StrokeTextView fractionText,heartText,addPointsText;
    TextView successText,doubleText;
    String playerName,levelId;
    /**
     * tapCount indexes the photo currently shown in the win flow; heartCount is read from the
     * TIMES extra.
     */
    int resultCode,heartCount,score,totalScore,tapCount;
    boolean hasLbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_result);
        //將此頁面加入堆疊
        RecordActivity.getInstance().addActivity(this);
        //取得遊戲內容
        readIntentExtras();
        //綁定元件
        bindViews();
        //顯示分數
        setStrokeText(fractionText,""+totalScore);
        //顯示愛心
        setStrokeText(heartText,UnitConversion.to_M(heartCount));
        //設定頁面資訊 3:成功 4:失敗
        switch (resultCode){
            // A RESULT code matching neither constant, including the default 0 when the extra is
            // missing, shows neither flow.
            case CatchGoldGame_Gyro.TYPE_GAME_END: showSuccessView(); break;
            case CatchGoldGame_Gyro.TYPE_GAME_OVER: showFailView(); break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
        //播放背景音樂
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暫停主頁背景音樂
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).pause();
    }
    //讀取並顯示圖片在photoView元件
    private void loadPhoto(int photoId){
        // Picasso is told neither to read from nor to write to its memory cache, so each photo is
        // decoded fresh and not kept in memory.
        Picasso.get().load(photoId).
        memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).into(photoView);
    }
    //設定顯示或隱藏
    private void setVisible(View view,boolean visible){
        if (visible) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.GONE);
    }
    //設定文字
    private void setText(TextView view,String text){
        view.setText(text);
    }
    //設定StrokeTextView
    private void setStrokeText(StrokeTextView textView,String text) {
        textView.setText(text);
        // Every stroked text gets the same stroke width of 5 and the same colour resource id.
        textView.setStrokeWidth(5);
        textView.setStrokeColor(R.color.color_ff185465);
    }
    //綁定繼續遊戲鈕
    private void bindCarryOn(ImageView button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the carry-on button starts a new Game with the same player, level and
                // location flag; every click, from either button, then finishes this activity.
                switch (v.getId()){
                    case R.id.ID_GAME_RESULT_CARRY_ON_IV:
                        //關閉主頁音樂
                        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).stop();
                        //開始遊戲
                        Intent intent = new Intent(getApplicationContext(),Game.class);
                        intent.putExtra("NAME",playerName);
                        intent.putExtra("LEVEL",levelId);
                        intent.putExtra("HAS_LBS",hasLbs);
                        startActivity(intent);
                        break;
                }
                finish();
            }
        });
    }
    //讀取並顯示圖片
    private void loadImage(ImageView view,int resId){
        Picasso.get().load(resId).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).into(view);
    }
    //點擊圖片
    private void bindTapPhotos(ImageView imgView, final int[] photoIds){
        // photoIds must hold at least one id, since the first is loaded at once. With three
        // photos, taps one and two show photos 1 and 2, and tap three hides the photo layout and
        // shows the result layout.
        tapCount = 0;
        loadPhoto(photoIds[tapCount]);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;
                if (tapCount == photoIds.length) {
                    setVisible(photoLayout,false);
                    setVisible(resultLayout,true);
                }else loadPhoto(photoIds[tapCount]);
            }
        });
    }
    //遊戲失敗
    private void showFailView(){
        //顯示結果頁面
        setVisible(resultLayout,true);
        //遊戲結果資訊
        ResultSetUp resultSetUp = new ResultSetUp(levelId);
        //取得遊戲結束勳章圖片資源
        loadImage(result1View,resultSetUp.getResult(0));
        loadImage(result2View,resultSetUp.getResult(1));
        loadImage(result3View,resultSetUp.getResult(2));
        //隱藏地點標記
        setVisible(lbsView,false);
        //顯示遊戲結束文字
        loadImage(gameOverTitleView,R.mipmap.fail_title);
        // Counts 0 to 4 pick matching images; any other value, including 5 and above, gets the
        // five-heart image.
        switch (heartCount){
            case 0: loadImage(statusView,R.mipmap.fail_no_heart); break;
            case 1: loadImage(statusView,R.mipmap.fail_one_heart); break;
            case 2: loadImage(statusView,R.mipmap.fail_two_heart); break;
            case 3: loadImage(statusView,R.mipmap.fail_three_heart); break;
            case 4: loadImage(statusView,R.mipmap.fail_four_heart); break;
            default: loadImage(statusView,R.mipmap.fail_five_heart); break;
        }
        //設定結束提示文字
        if (heartCount == 0) {
            // With no hearts left, the carry-on button and the bonus text are hidden, so finishing
            // is the only choice; otherwise carry-on is bound.
            setText(successText,"明天加油!\n電玩音樂趴門票等著您");
            setVisible(doubleText,false);
            setVisible(carryOnButton,false);
        }
        else {
            setText(successText,"加油!電玩音樂趴\n門票快到手啦!");
            //設置繼續遊戲鈕監聽
            bindCarryOn(carryOnButton);
        }
        // The finish button goes through bindCarryOn too, but its id is not the carry-on id, so a
        // click on it only finishes.
        bindCarryOn(finishButton);

    }
    //遊戲成功
    private void showSuccessView(){
        //顯示成功頁面
        setVisible(photoLayout,true);
        //遊戲結果資訊
        ResultSetUp resultSetUp = new ResultSetUp(levelId);
        //顯示恭喜文字
        setText(successText,"恭喜解鎖成功!!\n獲得-"+playerName);
        //顯示照片
        bindTapPhotos(nextView,resultSetUp.getPhoto());
        //顯示獲得多少分數
        setStrokeText(addPointsText,"+"+UnitConversion.to_M(score));
        //顯示遊戲結束勳章圖片
        loadImage(result1View,resultSetUp.getResult(0));
        loadImage(result2View,resultSetUp.getResult(1));
        loadImage(result3View,resultSetUp.getResult(2));
        //顯示遊戲結束文字
        loadImage(gameOverTitleView,R.mipmap.success_title);
        //顯示積分
        loadImage(statusView,R.mipmap.leaderboard_coin_bar);
        //判斷有無地點標記
        if (hasLbs) {
            // hasLbs decides whether the location marker and the bonus text appear.
            loadImage(lbsView,R.mipmap.main_location_hint);
            setText(doubleText,"於當地闖關成功，獲得加成點數");
        }
        else setVisible(lbsView,false);
        //界面元件設置
        setVisible(carryOnButton,false);
        // Carry-on stays hidden after a win, leaving finishing as the only exit.
        bindCarryOn(finishButton);
    }
    //綁定圖層
    private void bindViews(){
        fractionText = findViewById(R.id.ID_GAME_RESULT_FRACTION_ST);
        heartText = findViewById(R.id.ID_GAME_RESULT_HEART_ST);
        photoLayout = findViewById(R.id.ID_GAME_RESULT_PHOTO_CL);
        successText = findViewById(R.id.ID_GAME_RESULT_SUCCESS_TV);
        photoView = findViewById(R.id.ID_GAME_RESULT_PHOTO_IV);
        nextView = findViewById(R.id.ID_GAME_RESULT_NEXT_IV);
        resultLayout = findViewById(R.id.ID_GAME_RESULT_RESULT_CL);
        result1View = findViewById(R.id.ID_GAME_RESULT_RESULT_IV);
        result2View = findViewById(R.id.ID_GAME_RESULT_RESULT2_IV);
        lbsView = findViewById(R.id.ID_GAME_RESULT_LBS_IV);
        result3View = findViewById(R.id.ID_GAME_RESULT_RESULT3_IV);
        gameOverTitleView = findViewById(R.id.ID_GAME_RESULT_GAME_NED_IV);
        statusView = findViewById(R.id.ID_GAME_RESULT_STATUS_IV);
        addPointsText = findViewById(R.id.ID_GAME_RESULT_ADD_POINTS_ST);
        doubleText = findViewById(R.id.ID_GAME_RESULT_DOUBLE_TV);
        carryOnButton = findViewById(R.id.ID_GAME_RESULT_CARRY_ON_IV);
        finishButton = findViewById(R.id.ID_GAME_RESULT_FINISH_IV);
    }
    //接收其他頁面傳遞過來的參數
    private void readIntentExtras(){
        Intent intent = getIntent();
        playerName = intent.getStringExtra("NAME");
        levelId = intent.getStringExtra("LEVEL");
        // Missing numeric extras default to 0 and a missing HAS_LBS to false; NAME and LEVEL are
        // null when absent.
        resultCode = intent.getIntExtra("RESULT",0);
        heartCount = intent.getIntExtra("TIMES",0);
        score = intent.getIntExtra("SCORE",0);
        totalScore = intent.getIntExtra("TOTALSCORE",0);
        hasLbs = intent.getBooleanExtra("HAS_LBS",false);
    }
}
