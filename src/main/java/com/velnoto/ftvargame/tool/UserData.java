/*
 * Keeps the signed-in player's profile, tokens and announcement day in static fields backed by one
 * private preferences file. The static fields are the working copy: setters and getters touch only
 * memory, and loadAllData overwrites every field from storage. saveUserData and saveAnnouncement
 * write different groups of fields, so each must be called after its own setters. The first-launch
 * flag and the sound switch skip the fields and read or write storage directly. Because everything
 * is static, a value set on one screen is seen by every other screen while the process lives.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登入的使用者資料與設定，存放在 SharedPreferences。
 * setter 只改記憶體中的值，saveUserData / saveAnnouncement 才寫入，loadAllData 讀回。
 */
public class UserData {
    private static final String PREFERENCES = "UserData";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_NAME = "NAME";
    private static final String KEY_PHOTO_URL = "PHOTO_URL";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_PHONE = "PHONE";
    private static final String KEY_FIREBASE_TOKEN = "FIREBASE_TOKEN";
    private static final String KEY_ANNOUNCEMENT = "ANNOUNCEMENT";
    private static final String KEY_SOUND_OPEN = "SOUND_OPEN";
    private static final String KEY_FIRST = "FIRST";

    /**
     * Each field starts as an empty string, and loadAllData uses the same default, so getters
     * return "" rather than null until a value is set or loaded.
     */
    private static String token = "";
    private static String name = "";
    private static String photoUrl = "";
    private static String email = "";
    private static String phone = "";
    private static String firebaseToken = "";
    private static String announcement = "";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * 讀回所有存下的資料
     */
    public static void loadAllData(Context context) {
        SharedPreferences preferences = preferences(context);
        token = preferences.getString(KEY_TOKEN, "");
        name = preferences.getString(KEY_NAME, "");
        photoUrl = preferences.getString(KEY_PHOTO_URL, "");
        email = preferences.getString(KEY_EMAIL, "");
        phone = preferences.getString(KEY_PHONE, "");
        firebaseToken = preferences.getString(KEY_FIREBASE_TOKEN, "");
        announcement = preferences.getString(KEY_ANNOUNCEMENT, "");
    }

    /**
     * apply writes in the background; the six profile fields go in one edit, while the
     * announcement is left out and saved only by saveAnnouncement.
     */
    public static void saveUserData(Context context) {
        preferences(context).edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_NAME, name)
                .putString(KEY_PHOTO_URL, photoUrl)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PHONE, phone)
                .putString(KEY_FIREBASE_TOKEN, firebaseToken)
                .apply();
    }

    public static void saveAnnouncement(Context context) {
        preferences(context).edit().putString(KEY_ANNOUNCEMENT, announcement).apply();
    }

    /**
     * 只有第一次開啟時為 true
     */
    public static boolean first(Context context) {
        SharedPreferences preferences = preferences(context);
        // On a fresh install the key is absent, so the default true is read and false is then
        // stored; a second call already returns false, so reading this flag is a one-time event.
        boolean first = preferences.getBoolean(KEY_FIRST, true);
        if (first) {
            preferences.edit().putBoolean(KEY_FIRST, false).apply();
        }
        return first;
    }

    /**
     * 聲音預設開啟，直到玩家關閉
     */
    public static boolean getSoundOpen(Context context) {
        return preferences(context).getBoolean(KEY_SOUND_OPEN, true);
    }

    public static void setSoundOpen(Context context, boolean soundOpen) {
        preferences(context).edit().putBoolean(KEY_SOUND_OPEN, soundOpen).apply();
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserData.token = token;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        UserData.name = name;
    }

    public static String getPhotoUrl() {
        return photoUrl;
    }

    public static void setPhotoUrl(String photoUrl) {
        UserData.photoUrl = photoUrl;
    }

    /**
     * Email and phone have setters but no getters here; they only reach storage through
     * saveUserData.
     */
    public static void setEmail(String email) {
        UserData.email = email;
    }

    public static void setPhone(String phone) {
        UserData.phone = phone;
    }

    public static String getFirebaseToken() {
        return firebaseToken;
    }

    public static void setFirebaseToken(String firebaseToken) {
        UserData.firebaseToken = firebaseToken;
    }

    public static String getAnnouncement() {
        return announcement;
    }

    public static void setAnnouncement(String announcement) {
        UserData.announcement = announcement;
    }
}
