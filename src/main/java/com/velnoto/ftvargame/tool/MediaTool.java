package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.ArrayMap;

import com.velnoto.ftvargame.R;

import java.util.Map;

/**
 * Looping background music, one player per key, kept in a static map that is built once per
 * process. isScreen and isMedia are shared by all players.
 */
public class MediaTool {

    public static final String KEY_GAME_BGM = "GAME_BGM";
    public static final String KEY_MAIN_BGM = "MAIN_BGM";
    private static boolean isScreen;
    private static boolean isMedia;
    private static Map<String, MediaTool> mediaToolMap;

    private MediaPlayer mediaPlayer;

    private MediaTool(Context context, int id) {
        mediaPlayer = MediaPlayer.create(context, id);
    }

    /**
     * 初始化 MediaTool
     */
    public static void initMediaTool(Context context) {
        // Later calls keep the existing players, so only the context from the first call is used.
        if (null != mediaToolMap) {
            return;
        }

        mediaToolMap = new ArrayMap<>();

        mediaToolMap.put(KEY_GAME_BGM, new MediaTool(context, R.raw.game_bgm));
        mediaToolMap.put(KEY_MAIN_BGM, new MediaTool(context, R.raw.main_bgm));

        isMedia = UserData.getSoundOpen(context);
    }

    /**
     * 取得螢幕是否開啟
     */
    private static boolean isScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return powerManager.isScreenOn();
    }

    /**
     * 從 Map 中找到該 MediaTool.
     * @return 從 Map 中找到該 MediaTool.
     */
    public static MediaTool getMediaTool(Context context, String key) {
        if (mediaToolMap == null) {
            initMediaTool(context);
        }

        // Screen state is sampled only here, so play() relies on the value from the most recent
        // getMediaTool call.
        isScreen = isScreen(context);

        return mediaToolMap.get(key);
    }

    /**
     * 從 UserData 抓去是否要開啟音效，設定為 isMedia 要不要播放音效
     * @param context 上下文
     */
    public static void setUpMedia(Context context) {
        isMedia = UserData.getSoundOpen(context);
    }

    /**
     * 開始撥放
     */
    public void play() {
        // Does nothing if the screen was off at the last lookup or sound is off. A player that is
        // already running is not restarted.
        if (!isScreen) {
            return;
        }

        if (!isMedia) {
            return;
        }

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * 停止撥放 (下次播放時從頭開始)
     */
    public void stop() {
        // Unlike play, this also runs while isMedia is false, so turning sound off can't leave
        // music playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Rewinding after the pause makes the next play start from the beginning.
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * 暫停播放
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 設置音量
     * @param volume 要設定的音量範圍 0.0f ~ 1.0f
     */
    public void setVolume(float volume) {
        //當 volume 大於 1.0f 或是小於 0.0f 則拋出例外
        if (volume > 1.0f || volume < 0.0f) {
            // Both bounds are inclusive, so 0.0f and 1.0f are accepted; the same value is applied
            // to both channels.
            throw new IllegalArgumentException("音量應該介於 1.0f 到 0 之間，您設置的 volume = " + volume);
        }

        mediaPlayer.setVolume(volume, volume);
    }
}
