/*
 * Plays short sound effects from a static map of three clips, keyed by KEY_BUTTON, KEY_FAIL and
 * KEY_SUCCESS. initSoundTool builds the map once, giving each clip its own SoundPool, and copies
 * the sound setting from UserData into the shared isSound flag. getSoundTool builds the map on
 * first use. Every playback method does nothing while isSound is false, and setUpSound must be
 * called after the setting changes for the flag to follow it.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.ArrayMap;

import com.velnoto.ftvargame.R;

import java.util.Map;

public class SoundTool {

    public static final String KEY_BUTTON = "BUTTON";
    public static final String KEY_FAIL = "FAIL";
    public static final String KEY_SUCCESS = "SUCCESS";

    private static boolean isSound;
    private static Map<String, SoundTool> soundToolMap;

    private SoundPool soundPool;
    private int soundId;
    private int streamId;
    private float volume;

    private SoundTool(Context context, int resId) {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        // Loading runs in the background, so a play called before it finishes may make no sound.
        soundId = soundPool.load(context, resId, 1);
        volume = 1.0f;
    }

    /**
     * 初始化 SoundTool
     */
    public static void initSoundTool(Context context) {
        // Later calls return here, so they neither reload clips nor refresh isSound; setUpSound
        // does that.
        if (null != soundToolMap) {
            return;
        }

        soundToolMap = new ArrayMap<>();

        soundToolMap.put(KEY_BUTTON, new SoundTool(context, R.raw.button));
        soundToolMap.put(KEY_FAIL, new SoundTool(context, R.raw.fail));
        soundToolMap.put(KEY_SUCCESS, new SoundTool(context, R.raw.success));

        isSound = UserData.getSoundOpen(context);
    }

    /**
     * 從 SoundToolMap 獲得音效！
     */
    public static SoundTool getSoundTool(Context context, String key) {
        if (soundToolMap == null) {
            initSoundTool(context);
        }

        // An unknown key returns null.
        return soundToolMap.get(key);
    }

    /**
     * 從 UserData 抓去是否要開啟音效，設定為 isSound 要不要播放音效
     * @param context 上下文
     */
    public static void setUpSound(Context context) {
        isSound = UserData.getSoundOpen(context);
    }

    /**
     * 播放
     */
    public void play() {
        if (!isSound) {
            return;
        }

        // The stream id is kept for resume, stop and pause. Loop 0 plays the clip once at normal
        // rate. The volume set by setVolume applies from the next play on.
        streamId = soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
    }

    /**
     * 繼續播放
     */
    public void resume() {
        if (!isSound) {
            return;
        }

        soundPool.resume(streamId);
    }

    /**
     * 停止撥放
     */
    public void stop() {
        // Like the other playback methods, stop is skipped while isSound is false.
        if (!isSound) {
            return;
        }

        soundPool.stop(streamId);
    }

    /**
     * 暫停播放
     */
    public void pause() {
        if (!isSound) {
            return;
        }

        soundPool.pause(streamId);
    }

    /**
     * 設置音量
     * @param volume 音量範圍 0.0f ~ 1.0f
     */
    public void setVolume(float volume) {
        //當 volume 大於 1.0f 或是小於 0.0f 則拋出例外
        if (volume > 1.0f || volume < 0.0f) {
            throw new IllegalArgumentException("音量應該介於 1.0f 到 0 之間，您設置的 volume = " + volume);
        }

        // Only stored here; a stream that is already sounding keeps its old volume.
        this.volume = volume;
    }

}
