/*
 * Draws a transparent overlay in which bitmaps fall, shift sideways and vertically with
 * device-tilt values, and score when they overlap a catch view. A Handler on the creating thread
 * runs two loops: a frame loop that draws, moves and checks catches, and a one-second countdown
 * that calls stopFall when it reaches zero. Before startFall, setFallBitmap and setCatchRange must
 * be called or startFall throws; setScoreBitmap, setSpeedType, setScoreSound and the listener are
 * optional. Score, time, pause state and the falling-object array are shared by both loops and the
 * public setters, and progress reaches the caller through OnArGameListener.
 */
package com.velnoto.ftvargame.tool.ar_tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velnoto.ftvargame.tool.DeBugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 陀螺儀版 - 金幣掉落抓金幣遊戲畫布
 * Canvas for falling bitmap has four times width of the origin canvas,
 * bitmap will set random X value of starting position
 */
public class CatchGoldGame_Gyro extends SurfaceView {

    /**
     * Game states passed to OnArGameListener.onGame; startFall sends START, the countdown sends
     * TIME_UP, and stopFall sends END or OVER.
     */
    public final static int TYPE_GAME_START = 0;
    public final static int TYPE_GAME_TIME_UP = 1;
    public final static int TYPE_GAME_SCORING = 2;
    public final static int TYPE_GAME_END = 3;
    public final static int TYPE_GAME_OVER = 4;

    /**
     * Values for ScoreObject.type that choose which way a score popup drifts: left for positive
     * scores, right for zero or negative.
     */
    private final static int TYPE_SCORE_LEFT = 111;
    private final static int TYPE_SCORE_RIGHT = 999;

    /**
     * Speed modes for setSpeedType: GENERAL leaves speeds alone, RANDOM picks one of three speeds
     * at each reset, and SPECIFIED gives each falling type its own speed.
     */
    public final static int TYPE_SPEED_GENERAL = 0;
    public final static int TYPE_SPEED_RANDOM = 1;
    public final static int TYPE_SPEED_SPECIFIED = 2;

    /**
     * Which SoundObject slot setScoreSound fills.
     */
    public final static int TYPE_SOUND_ADD_SOUND = 1;
    public final static int TYPE_SOUND_DEDUCT_SOUND = 2;
    public final static int TYPE_SOUND_BACKGROUND = 3;

    /**
     * Actions soundAction forwards to a SoundObject; any other value does nothing.
     */
    private final static int TYPE_SOUND_RESUME = 1;
    private final static int TYPE_SOUND_PLAY = 2;
    private final static int TYPE_SOUND_STOP = 3;

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Paint paint;
    /**
     * Falling objects on screen; null means no round is running, and the frame loop and
     * isStartFall rely on that.
     */
    private FallObject[] fallObjects;
    /**
     * Full-size bitmaps and scores per falling type, in setFallBitmap order; startFall copies and
     * scales them into fallObjects.
     */
    private FallObject[] fallTemplates;
    /**
     * Score popups in flight; stays null until setScoreBitmap, which leaves popups off.
     */
    private List<ScoreObject> scoreObjects;
    /**
     * Popup bitmaps keyed by the score written as a decimal string, e.g. "10" or "-5".
     */
    private HashMap<String, Bitmap> scoreBitmap;
    private RangeObject rangeObject;
    /**
     * Handler created in init, so both loops run on the thread that built the view.
     */
    private Handler handler;

    private Runnable drawRunnable;
    private Runnable timeRunnable;
    private Runnable endRunnable;

    /**
     * Cumulative weights, one per falling type and in ascending order; the last value is the upper
     * bound of the weighted draw in startFall.
     */
    private int[] fallProbability;
    private int drawFrequency;
    @Deprecated
    private boolean unequalSpeedFall;
    /**
     * Per-type speeds from setSpeedType, before redefineSpeed scales them to the view height.
     */
    private int[] fallSpeed;
    private int speedType;
    private int score;
    private int defaultTime;
    /**
     * Factor for the 5, 8 and 10 base speeds that reset picks from in random mode.
     */
    private float speedMagnification;
    /**
     * When true the frame and timer loops keep rescheduling but neither move objects nor count
     * down.
     */
    private boolean pauseGame;

    private SoundObject addScoreSound;
    private SoundObject deductScoreSound;
    private SoundObject backgroundSound;

    private OnArGameListener onArGameListener;

    public CatchGoldGame_Gyro(Context context) {
        super(context);
        init();
    }

    public CatchGoldGame_Gyro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Integer division gives 66 ms between frames, roughly 15 frames a second.
        drawFrequency = 1000 / 15;
        unequalSpeedFall = false;
        pauseGame = false;
        speedMagnification = 1;
        speedType = TYPE_SPEED_GENERAL;
        // Putting the surface on top, together with the TRANSLUCENT format and the clear in draw,
        // lets everything behind the view show through except the drawn bitmaps.
        setZOrderOnTop(true);
        initPaint();
        initSurfaceHolder();
        initDrawHandler();
    }

    /**
     * Resumes each sound's last stream; sounds never set are skipped by soundAction.
     */
    public void onResume() {
        soundAction(addScoreSound, TYPE_SOUND_RESUME);
        soundAction(deductScoreSound, TYPE_SOUND_RESUME);
        soundAction(backgroundSound, TYPE_SOUND_RESUME);
    }

    /**
     * Pauses the game loops as well as stopping sound; gameContinue must be called to move objects
     * again.
     */
    public void onPause() {
        gamePause();
        soundAction(addScoreSound, TYPE_SOUND_STOP);
        soundAction(deductScoreSound, TYPE_SOUND_STOP);
        soundAction(backgroundSound, TYPE_SOUND_STOP);
    }

    private void initDrawHandler() {
        handler = new Handler();
        drawRunnable = new Runnable() {
            @Override
            public void run() {
                // The frame loop posts itself again even while paused, so it only stops when
                // handler callbacks for it are removed.
                if (!pauseGame) {
                    draw();
                    fall();
                    showScore();
                }
                // Order matters: objects are drawn at their current spot, then moved, then popups
                // advance, so a move shows on the next frame.
                handler.postDelayed(this, drawFrequency);
            }
        };
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                // The current value is reported before it drops, so with 30 seconds onTimer sees
                // 30 from startFall and again on the first tick, then 29 down to 0; time is up on
                // the 31st tick.
                if (null != onArGameListener) {
                    onArGameListener.onTimer(CatchGoldGame_Gyro.this, defaultTime);
                }
                if (defaultTime == 0) {
                    if (null != onArGameListener) {
                        onArGameListener.onGame(CatchGoldGame_Gyro.this, TYPE_GAME_TIME_UP, score);
                    }
                    stopFall();
                } else {
                    // A paused tick reschedules without counting down, so paused time does not use
                    // up game time.
                    if (pauseGame) {
                        handler.postDelayed(this, 1000);
                    } else {
                        defaultTime--;
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };
        // Posted one second after emptyCanvas; until then the frame loop keeps clearing the canvas
        // and moving popups, and the 11-frame popups last about 726 ms at 66 ms a frame.
        endRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(drawRunnable);
                handler.removeCallbacks(this);
            }
        };
    }

    private void initSurfaceHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    private void draw() {
        try {
            // lockCanvas can give null while the surface is not ready; the frame is then skipped
            // and nothing is unlocked.
            canvas = surfaceHolder.lockCanvas();
            if (null != canvas) {
                // Clears to fully transparent with CLEAR mode, because drawing Color.TRANSPARENT
                // in the default mode would leave the last frame in place.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (null != fallObjects) {
                    for (FallObject fallObject : fallObjects) {
                        canvas.drawBitmap(fallObject.getFallBitmap(), fallObject.getFallBitmapX(), fallObject.getFallBitmapY(), paint);
                    }
                }
                if (null != scoreObjects && scoreObjects.size() > 0) {
                    for (ScoreObject scoreObject : scoreObjects) {
                        canvas.drawBitmap(scoreObject.getBitmap(), scoreObject.getX(), scoreObject.getY(), paint);
                    }
                }
            }
        } catch (Exception e) {
            DeBugLog.error("draw", e);
        } finally {
            if (null != canvas) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Moves each falling object by its speed and tests it against the catch range first; an object
     * that wraps past twice the view height is reset to above the top.
     */
    private void fall() {
        if (null == fallObjects) {
            return;
        }
        for (FallObject fallObject : fallObjects) {
            if (rangeObject.isRange(fallObject)) {  //接金幣
                score(fallObject);
                reset(fallObject);
                // At most one catch per frame: after a catch the rest of the array does not move
                // this frame.
                break;
            } else {
                //速度為零時使用預設速度
                if (fallObject.getFallSpeed() == 0) {
                    // A speed of zero, as in GENERAL mode, falls back to base 10 scaled by height;
                    // with a view 1000 px tall that is 80 px a frame.
                    fallObject.setFallBitmapY(fallObject.getFallBitmapY() + redefineSpeed(10));
                } else {
                    fallObject.setFallBitmapY(fallObject.getFallBitmapY() + fallObject.getFallSpeed());
                }
                // Objects fall until their bottom passes twice the view height, not just the
                // visible bottom, before they are placed again.
                if (fallObject.getFallBitmapY() + fallObject.getFallBitmap().getHeight() > (getHeight() * 2)) {
                    reset(fallObject);
                }
            }
        }
    }

    private void score(FallObject fallObject) {
        score += fallObject.getFallScore();
        // The total never goes below zero; at 3 points a -5 catch leaves 0.
        if (score < 0) {
            score = 0;
        }
        if (null != onArGameListener) {
            onArGameListener.onScore(CatchGoldGame_Gyro.this, score);
        }
        // The popup starts where the object was caught; its bitmap comes from scoreBitmap by the
        // score's decimal string and is scaled on each catch.
        if (null != scoreObjects) {
            if (fallObject.getFallScore() > 0) { //正分
                scoreObjects.add(new ScoreObject(resetBitmapSize(scoreBitmap.get(fallObject.getFallScore() + "")), fallObject.getFallBitmapX(), fallObject.getFallBitmapY(), TYPE_SCORE_LEFT));
            } else {    //負分
                scoreObjects.add(new ScoreObject(resetBitmapSize(scoreBitmap.get(fallObject.getFallScore() + "")), fallObject.getFallBitmapX(), fallObject.getFallBitmapY(), TYPE_SCORE_RIGHT));
            }
        }
        // Positive catches play the add sound; zero or negative catches play the deduct sound,
        // each only when set.
        if (null != addScoreSound && fallObject.getFallScore() > 0) {
            soundAction(addScoreSound, TYPE_SOUND_PLAY);
        } else if (null != deductScoreSound && fallObject.getFallScore() <= 0) {
            soundAction(deductScoreSound, TYPE_SOUND_PLAY);
        }
    }

    /**
     * Advances each popup one step and drops those whose countdown reached zero.
     */
    private void showScore() {
        if (null == scoreObjects) {
            return;
        }
        try {
            // Expired popups are gathered first and removed after the loop, because removing
            // inside the for-each would throw ConcurrentModificationException.
            List<ScoreObject> remove = new ArrayList<>();
            for (ScoreObject scoreObject : scoreObjects) {
                if (scoreObject.displacement() == 0) {
                    remove.add(scoreObject);
                }
            }
            scoreObjects.removeAll(remove);
            remove.clear();
        } catch (Exception e) {
            DeBugLog.e("showScore", e);
        }
    }

    /**
     * Puts an object back above the view at a random strip position and, in random speed mode,
     * picks a new speed.
     */
    private void reset(FallObject fallObject) {
        // Base speeds 5, 8 and 10 times speedMagnification, truncated; with 1.5 they are 7, 12 and
        // 15, and with a 1000 px view redefineSpeed turns them into 56, 96 and 120.
        int[] speeds = new int[]{magnification(5, speedMagnification), magnification(8, speedMagnification), magnification(10, speedMagnification)};
        // In GENERAL and SPECIFIED modes the speed set at startFall is kept across resets.
        if (unequalSpeedFall || speedType == TYPE_SPEED_RANDOM) {    //不統一速度
            fallObject.setFallSpeed(redefineSpeed(speeds[randomNumber(0, speeds.length)]));
        }
        // Y lands in (-height, 0], so the object starts fully or partly above the visible area.
        fallObject.setFallBitmapY(randomNumber(getHeight()));   //重設Y軸
        // X lands anywhere in the strip four view widths wide, most of it off screen until tilt
        // moves it in.
        fallObject.setFallBitmapX(randomNumber(0, getWidth() * 4)); //重設X軸
    }

    private void emptyCanvas() {
        fallObjects = null;
        handler.postDelayed(endRunnable, 1000);
    }

    /**
     * @param fallObjects 所有物件
     * @param x           左右位移增加值 左邊為負 / 右邊為正
     * @param y           上下位移增加值 上邊為正 / 下邊為負
     */
    private void displacement(FallObject[] fallObjects, int x, int y) {
        // Shifts every object by the tilt offsets; Y is not wrapped, and fall resets objects that
        // drift below twice the height.
        if (null == fallObjects || fallObjects.length == 0) {
            return;
        }
        int xResult;
        for (FallObject fallObject : fallObjects) {
            xResult = fallObject.getFallBitmapX() + x;
            // The strip of falling objects is four view widths wide, and passing either end wraps
            // to the other. With a width of 270, X 1100 becomes 20 and X -20 becomes 1060.
            if (xResult > getWidth() * 4) {
                xResult = xResult - getWidth() * 4; //超出四倍寬度時從頭開始
            } else if (xResult < 0) {
                xResult = xResult + getWidth() * 4;
            }
            fallObject.setFallBitmapX(xResult);
            // Y moves by the tilt offset on top of the falling speed that fall adds.
            fallObject.setFallBitmapY(fallObject.getFallBitmapY() + y);
        }
    }

    /**
     * Result is in [min, min + max), not [min, max); with min 1 and max 100 it gives 1 to 100.
     */
    private int randomNumber(int min, int max) {
        return (int) (Math.random() * (max) + min);
    }

    /**
     * Result is in (-origin, 0], the negative offset reset uses to start objects above the view.
     */
    private int randomNumber(int origin) {
        return (int) -(Math.random() * origin);
    }

    /**
     * Decodes a resource at full size, used for score popups, which resetBitmapSize scales later;
     * a close failure is only logged.
     */
    private Bitmap getLocalBitmap(@DrawableRes int id) {
        InputStream inputStream = getResources().openRawResource(id);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e) {
            DeBugLog.e("getLocalBitmap", e);
        }
        return bitmap;
    }

    /**
     * Scales a bitmap to a square one sixth of the view height, ignoring its aspect; with a 1200
     * px view any image becomes 200 by 200.
     */
    private Bitmap resetBitmapSize(Bitmap bitmap) {
        int scoreW = bitmap.getWidth();
        int scoreH = bitmap.getHeight();
        float scaleWidth = ((float) getHeight() / 6) / scoreW;
        float scaleHeight = ((float) getHeight() / 6) / scoreH;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, scoreW, scoreH, matrix, true);
    }

    private void soundAction(SoundObject soundObject, int action) {
        if (null == soundObject) {
            return;
        }
        switch (action) {
            case TYPE_SOUND_RESUME:
                soundObject.resume();
                break;
            case TYPE_SOUND_PLAY:
                soundObject.play();
                break;
            case TYPE_SOUND_STOP:
                soundObject.stop();
                break;
        }
    }

    /**
     * Turns a base speed into pixels per frame by view height: up to 740 times 4, up to 1100 times
     * 8, up to 1460 times 12, above that times 16.
     */
    private int redefineSpeed(int speed) {
        if (getHeight() <= 740) {
            return speed * 4;
        } else if (getHeight() <= 1100) {
            return speed * 8;
        } else if (getHeight() <= 1460) {
            return speed * 12;
        } else {
            return speed * 16;
        }
    }

    /**
     * Maps a drawn number to the first index whose cumulative weight covers it; with {20, 50,
     * 100}, 1 to 20 gives 0, 21 to 50 gives 1 and 51 to 100 gives 2.
     */
    private int probabilityIndex(int[] fallProbability, int number) {
        for (int i = 0; i < fallProbability.length; i++) {
            if (i == 0 && number > 0 && number <= fallProbability[0]) {
                return 0;
            }
            // Anything no band covers, such as 0 or a number above the last weight, falls through
            // to index 0.
            if (i > 0 && i <= fallProbability.length - 1 && number > fallProbability[i - 1] && number <= fallProbability[i]) {
                return i;
            }
        }
        return 0;
    }

    public void gamePause() {
        this.pauseGame = true;
    }

    public void gameContinue() {
        this.pauseGame = false;
    }

    /**
     * 傳入掉落金幣圖片 bitmap id
     *
     * @param bitmapId    掉落金幣圖片Id
     * @param score       掉落金幣圖片分數
     * @param probability 掉落金幣機率
     */
    public void setFallBitmap(int[] bitmapId, int[] score, int[] probability) {
        // The three arrays are matched by index, so their lengths must agree.
        if (bitmapId.length != score.length) {
            throw new IllegalArgumentException("傳入ID的數量與分數的數量不相符 / bitmapId.length = " + bitmapId.length + " / scores.length = " + score.length);
        }
        if (bitmapId.length != probability.length) {
            throw new IllegalArgumentException("傳入ID的數量與機率的數量不相符 / bitmapId.length = " + bitmapId.length + " / probability.length = " + probability.length);
        }
        // Stored as given; the weights must already be cumulative and ascending for
        // probabilityIndex to split them into bands.
        this.fallProbability = probability;
        // Templates decode full-size bitmaps through the id constructor; only the copies made by
        // startFall are scaled.
        fallTemplates = new FallObject[bitmapId.length];
        for (int i = 0; i < bitmapId.length; i++) {
            fallTemplates[i] = new FallObject(bitmapId[i], score[i]);
        }
    }

    /**
     * 傳入計分圖片 bitmap id
     *
     * @param scores   計分分數
     * @param scoresId 對應分數圖片id
     */
    public void setScoreBitmap(int[] scores, int[] scoresId) {
        if (scores.length != scoresId.length) {
            throw new IllegalArgumentException("分數的數量與傳入ID的數量不相符 / scores.length = " + scores.length + " / scoresId.length = " + scoresId.length);
        }
        // Replaces any earlier popup images and creates the popup list, which turns popups on.
        scoreBitmap = new HashMap<>();
        scoreObjects = new ArrayList<>();
        for (int i = 0; i < scores.length; i++) {
            scoreBitmap.put(scores[i] + "", getLocalBitmap(scoresId[i]));
        }
    }

    /**
     * 設置接金幣的範圍
     *
     * @param catchView 接東西的實體物件
     */
    public void setCatchRange(View catchView) {
        // The range reads its size and position on the catch view's next layout pass, so it reads
        // as zero width and height until then.
        rangeObject = new RangeObject(catchView, 1);
    }

    /**
     * 設置接金幣的範圍
     *
     * @param catchView     接東西的實體物件
     * @param rangeMagnifying 範圍放大倍率
     */
    public void setCatchRange(View catchView, float rangeMagnifying) {
        // rangeMagnifying resizes the catch view itself, so a factor of 1.5 makes a 100 px view
        // 150 px wide.
        rangeObject = new RangeObject(catchView, rangeMagnifying);
    }

    /**
     * @return 目前分數
     */
    public int getScore() {
        return score;
    }

    /**
     * @param x 螢幕轉向X軸
     * @param y 螢幕轉向Y軸
     */
    public void setCoordinates(float x, float y) {
        // x 左負右正   向左移動須繼續減少 / 向右移動須繼續增加
        // y 上正下負   向上移動須繼續增加 / 向下移動須繼續減少
        displacement(fallObjects, (int) (x * 10), -((int) (y * 10)));
    }

    /**
     * @param drawFrequency 重繪間隔(毫秒)
     */
    public void setDrawFrequency(int drawFrequency) {
        // Takes effect from the next frame, since each frame posts the next one with the current
        // value.
        this.drawFrequency = drawFrequency;
    }

    /**
     * Makes reset pick random speeds exactly as TYPE_SPEED_RANDOM does.
     */
    @Deprecated
    public void setUnequalSpeedFall() {
        this.unequalSpeedFall = true;
    }

    /**
     * Stores the mode for any value; only SPECIFIED also stores speeds, and startFall checks their
     * count.
     */
    public void setSpeedType(int typeSpeed, int... speed) {
        this.speedType = typeSpeed;
        switch (typeSpeed) {
            case TYPE_SPEED_GENERAL:    //統一速度 default
                break;
            case TYPE_SPEED_RANDOM: //隨機速度
                break;
            case TYPE_SPEED_SPECIFIED:    //指定速度
                // SPECIFIED needs at least one speed; the count must match the falling types once
                // startFall runs.
                if (speed.length == 0) {
                    throw new NullPointerException("請輸入陣列 int... speeds");
                }
                this.fallSpeed = speed;
                break;
        }
    }

    /**
     * @param typeSound 設置得分分數音效
     */
    public void setScoreSound(int typeSound, @RawRes int soundId, float... volume) {
        // Each call builds a new SoundObject with its own SoundPool; the optional volume uses only
        // the first value and must be in 0 to 1.
        switch (typeSound) {
            case TYPE_SOUND_ADD_SOUND:
                this.addScoreSound = new SoundObject(soundId);
                if (volume.length != 0) {
                    this.addScoreSound.setVolume(volume[0]);
                }
                break;
            case TYPE_SOUND_DEDUCT_SOUND:
                this.deductScoreSound = new SoundObject(soundId);
                if (volume.length != 0) {
                    this.deductScoreSound.setVolume(volume[0]);
                }
                break;
            case TYPE_SOUND_BACKGROUND:
                this.backgroundSound = new SoundObject(soundId);
                if (volume.length != 0) {
                    this.backgroundSound.setVolume(volume[0]);
                }
                break;
        }
    }

    /**
     * 手動設置接金幣設備移動位置
     */
    public void rangeMobile(int positionX) {
        // Overrides the X read at layout, in view pixels, so the catch area can follow a view
        // moved by hand; setCatchRange must come first.
        rangeObject.setX(positionX);
    }

    /**
     * 重設掉落接物速度倍率 For AR Game
     *
     * @param speedMagnification 掉落接物速度倍率
     */
    public void setSpeedMagnification(float speedMagnification) {
        // Read only when reset picks random speeds, so it affects objects from their next reset.
        this.speedMagnification = speedMagnification;
    }

    /**
     * @param count          掉落物數量
     * @param defaultSeconds 遊戲開始時間
     */
    public void startFall(int count, int defaultSeconds) {
        // A running round is dropped and its loops cancelled first, so calling startFall twice
        // does not run two timers.
        if (null != fallObjects) {
            resetFall();
        }
        if (null == fallTemplates) {
            throw new NullPointerException("未設定掉落物圖片，記得使用 setFallBitmap(int[] ids, int[] scores) 方法");
        }
        if (null == rangeObject) {
            throw new NullPointerException("未設定接東西範圍，記得使用 setCatchRange(View view) 方法");
        }
        // Per-type speeds, when set, must match the falling types one to one, because they are
        // read by type index below.
        if (speedType == TYPE_SPEED_SPECIFIED && null != fallSpeed && fallSpeed.length != fallTemplates.length) {
            throw new IllegalArgumentException("指定速度數量與輸入的掉落物總類數量不符，請檢查 setFallBitmap(int[] ids, int[] scores) 與 setSpeedType(int type, int... speeds) 方法");
        }

        // Each slot picks a type by weighted draw; with weights {20, 50, 100} about 20 percent of
        // slots get the first type.
        fallObjects = new FallObject[count];
        for (int i = 0; i < fallObjects.length; i++) {
            //隨機取樣
            int probability = randomNumber(1, fallProbability[fallProbability.length - 1]);  //範圍根據最後規定機率值
            int typeIndex = probabilityIndex(fallProbability, probability);
            // This constructor scales the template bitmap, so every object gets its own copy sized
            // to the current view height.
            fallObjects[i] = new FallObject(fallTemplates[typeIndex].getFallBitmap(), fallTemplates[typeIndex].getFallScore());
            // Speeds come from fallSpeed whenever it is set; otherwise objects keep speed 0 and
            // fall uses the default.
            if (null != fallSpeed) {
                fallObjects[i].setFallSpeed(redefineSpeed(fallSpeed[typeIndex]));
            }
        }
        // Placed only after all objects exist, so each starts at its own random point above the
        // view.
        for (FallObject fallObject : fallObjects) {
            reset(fallObject);
        }
        // Time and score are reset before the listener calls, so they report the new round's
        // values.
        defaultTime = defaultSeconds;
        score = 0;
        if (null != onArGameListener) {
            onArGameListener.onTimer(CatchGoldGame_Gyro.this, defaultSeconds);
            onArGameListener.onScore(CatchGoldGame_Gyro.this, score);
            onArGameListener.onGame(CatchGoldGame_Gyro.this, TYPE_GAME_START, score);
        }
        // SoundPool play runs the background sound once with no loop.
        soundAction(backgroundSound, TYPE_SOUND_PLAY);
        // The last round's ending loop and its pending end go first, so they can't stop this one.
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(drawRunnable);
        // The frame loop starts after one frame interval and the countdown after one second.
        handler.postDelayed(drawRunnable, drawFrequency);
        handler.postDelayed(timeRunnable, 1000);
    }

    /**
     * True from startFall until stopFall or resetFall clears the objects.
     */
    public boolean isStartFall() {
        return null != fallObjects;
    }

    /**
     * Stops both loops at once with no listener call and no clearing frame, unlike stopFall.
     */
    public void resetFall() {
        this.fallObjects = null;
        handler.removeCallbacks(drawRunnable);
        handler.removeCallbacks(timeRunnable);
    }

    /**
     * Stops the round: falling objects go at once, the frame loop ends a second later and the
     * countdown is cancelled now.
     */
    public void stopFall() {
        emptyCanvas();
        handler.removeCallbacks(timeRunnable);
        if (null == onArGameListener) return;
        // A round that ends with zero points reports OVER; any positive score reports END.
        if (score <= 0) {
            onArGameListener.onGame(CatchGoldGame_Gyro.this, TYPE_GAME_OVER, score);
        } else {
            onArGameListener.onGame(CatchGoldGame_Gyro.this, TYPE_GAME_END, score);
        }
    }

    public void setOnArGameListener(OnArGameListener onArGameListener) {
        this.onArGameListener = onArGameListener;
    }

    /**
     * Truncates toward zero, so 8 times 1.3 gives 10.
     */
    private int magnification(int speed, float magnification) {
        return (int) (speed * magnification);
    }

    /**
     * Catch area in view pixels: bottom on the view's bottom edge, height and width from the catch
     * view, and X from the catch view or rangeMobile.
     */
    private class RangeObject {

        private float height;
        private float width;
        private int x;

        private RangeObject(final View catchView, final float rangeMagnifying) {
            // The listener removes itself after the first layout, so size and position are
            // measured once; the catch view must sit in a ConstraintLayout for the cast.
            catchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) catchView.getLayoutParams();
                    params.width = (int) (catchView.getWidth() * rangeMagnifying);
                    params.height = (int) (catchView.getHeight() * rangeMagnifying);
                    catchView.setLayoutParams(params);
                    x = (int) catchView.getX();
                    width = catchView.getWidth();
                    height = catchView.getHeight();
                    catchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Counts a hit when the object's top or bottom edge is inside the area's vertical band and
         * its left or right edge is inside the horizontal band; all tests are strict, so an edge
         * exactly on a border does not count.
         */
        private boolean isRange(FallObject fallObject) {
            int rangeLeft = x;
            float rangeTop = getHeight() - height;
            float rangeRight = x + width;
            int rangeBottom = getHeight();
            int bitmapLeft = fallObject.getFallBitmapX();
            int bitmapTop = fallObject.getFallBitmapY();
            int bitmapRight = fallObject.getFallBitmapX() + fallObject.getFallBitmap().getWidth();
            int bitmapBottom = fallObject.getFallBitmapY() + fallObject.getFallBitmap().getHeight();
            if ((bitmapBottom > rangeTop && bitmapBottom < rangeBottom) || (bitmapTop > rangeTop && bitmapTop < rangeBottom)) {
                return (bitmapRight > rangeLeft && bitmapRight < rangeRight) || (bitmapLeft > rangeLeft && bitmapLeft < rangeRight);
            } else {
                return false;
            }
        }

        public void setX(int x) {
            this.x = x;
        }
    }

    /**
     * One falling item: its bitmap, its score, its strip position and its speed in pixels per
     * frame.
     */
    private class FallObject {

        private Bitmap fallBitmap;
        private int fallScore;
        private int fallBitmapX;
        private int fallBitmapY;
        private int fallSpeed;

        /**
         * Loads the full-size bitmap for a template; it is not scaled.
         */
        private FallObject(@DrawableRes int bitmap, int score) {
            this.fallBitmap = getLocalBitmap(bitmap);
            this.fallScore = score;
            this.fallBitmapX = 0;
            this.fallBitmapY = 0;
            this.fallSpeed = 0;
        }

        /**
         * Makes a game object from a template bitmap and scales it to one sixth of the view
         * height, so it needs a laid-out view.
         */
        private FallObject(Bitmap bitmap, int score) {
            this.fallBitmap = bitmap;
            this.fallScore = score;
            this.fallBitmapX = 0;
            this.fallBitmapY = 0;
            this.fallSpeed = 0;
            resetBitmapSize();
        }

        private Bitmap getLocalBitmap(@DrawableRes int id) {
            InputStream inputStream = getResources().openRawResource(id);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            try {
                inputStream.close();
            } catch (IOException e) {
                DeBugLog.e("getLocalBitmap", e);
            }
            return bitmap;
        }

        /**
         * Replaces the bitmap with a square copy one sixth of the view height, the same rule as
         * the outer resetBitmapSize.
         */
        private void resetBitmapSize() {
            int width = fallBitmap.getWidth();
            int height = fallBitmap.getHeight();
            float scaleWidth = ((float) getHeight() / 6) / width;
            float scaleHeight = ((float) getHeight() / 6) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            fallBitmap = Bitmap.createBitmap(fallBitmap, 0, 0, width, height, matrix, true);
        }

        private Bitmap getFallBitmap() {
            return fallBitmap;
        }

        private int getFallScore() {
            return fallScore;
        }

        private int getFallBitmapX() {
            return fallBitmapX;
        }

        private void setFallBitmapX(int fallBitmapX) {
            this.fallBitmapX = fallBitmapX;
        }

        private int getFallBitmapY() {
            return fallBitmapY;
        }

        private void setFallBitmapY(int fallBitmapY) {
            this.fallBitmapY = fallBitmapY;
        }

        private int getFallSpeed() {
            return fallSpeed;
        }

        private void setFallSpeed(int speed) {
            this.fallSpeed = speed;
        }
    }

    /**
     * A score popup that drifts up and sideways for a fixed number of frames.
     */
    private class ScoreObject {

        private Bitmap bitmap;
        private int x;
        private int y;
        private int type;
        private int count;

        private ScoreObject(Bitmap bitmap, int x, int y, int type) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.type = type;
            // Lives 11 frames; at 5 px a step it ends 55 px higher and 55 px to the side.
            this.count = 11;
        }

        /**
         * Moves one step and returns the frames left; showScore drops the popup when this reaches
         * 0.
         */
        private int displacement() {
            switch (type) {
                case TYPE_SCORE_LEFT:
                    x -= 5;
                    break;
                case TYPE_SCORE_RIGHT:
                    x += 5;
                    break;
            }
            y -= 5;
            count--;
            return count;
        }

        private Bitmap getBitmap() {
            return bitmap;
        }

        private int getX() {
            return x;
        }

        private int getY() {
            return y;
        }
    }

    /**
     * Wraps one sound in its own SoundPool and remembers the last stream so resume and stop can
     * reach it.
     */
    private class SoundObject {

        private SoundPool soundPool;
        private int soundId;
        private int streamId;
        private float volume;

        private SoundObject(@RawRes int id) {
            // One stream at a time on the music stream; a new play replaces the last one.
            this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
            this.soundId = this.soundPool.load(getContext(), id, 1);
            this.volume = 1;
        }

        private void play() {
            // The returned stream id is kept because resume and stop need it rather than the sound id.
            this.streamId = this.soundPool.play(this.soundId, volume, volume, 0, 0, 1);
        }

        /**
         * Before the first play the stream id is 0, so there is nothing to resume or stop.
         */
        private void resume() {
            this.soundPool.resume(this.streamId);
        }

        private void stop() {
            this.soundPool.stop(this.streamId);
        }

        /**
         * Rejects values outside 0 to 1; the same value is used for both channels on play.
         */
        private void setVolume(float volume) {
            if (volume > 1 || volume < 0) {
                throw new IllegalArgumentException("音量應該介於 1.0f 到 0 之間，您設置的 volume = " + volume);
            }
            this.volume = volume;
        }
    }

    /**
     * Callbacks the view makes on its handler thread: state changes, seconds left and score after
     * each change.
     */
    public interface OnArGameListener {

        /**
         * 遊戲狀態
         *
         * @param type CatchGoldGame_Gyro.TYPE_GAME_START
         *             CatchGoldGame_Gyro.TYPE_GAME_TIME_UP
         *             CatchGoldGame_Gyro.TYPE_GAME_END
         *             CatchGoldGame_Gyro.TYPE_GAME_OVER
         */
        void onGame(CatchGoldGame_Gyro view, int type, int score);

        /**
         * 遊戲開始的倒數時間與結束的倒數秒數
         */
        void onTimer(CatchGoldGame_Gyro view, int second);

        /**
         * 遊戲分數回覆
         */
        void onScore(CatchGoldGame_Gyro view, int score);
    }
}
