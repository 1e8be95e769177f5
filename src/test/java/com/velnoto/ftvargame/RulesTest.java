/*
 * Checks the small helpers the screens rely on: text emptiness, score formatting, stored user
 * data, the first-run flag, the sound default and permission results.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velnoto.ftvargame.tool.PermissionsListener;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.UnitConversion;
import com.velnoto.ftvargame.tool.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. Android-hosted for SharedPreferences, an Activity and a fixed locale. */
public class RulesTest extends AppTest {

    @Test
    public void textWithoutContentIsNullEmptyBlankOrNull() {
        // contentJudgmentToBoolean returns true for no content: null, empty, whitespace only, and
        // the word null in any case, even with spaces around it.
        for (String none : new String[] {null, "", "   ", "null", "NULL", " Null "}) {
            assertTrue("<" + none + ">", StringContentJudgment.contentJudgmentToBoolean(none));
        }
        // Words that only contain "null", and a zero, count as content.
        for (String some : new String[] {"Kaohsiung", " a ", "nullable", "0"}) {
            assertFalse(some, StringContentJudgment.contentJudgmentToBoolean(some));
        }
    }

    @Test
    public void scoresFromAMillionUpAreShownInMillions() {
        assertEquals("0", UnitConversion.to_M(0));
        // Below a million the number prints as plain digits with no grouping. From a million up it
        // is divided into M, with a decimal only when needed: 2500000 gives 2.5M, 1000000 gives
        // 1M.
        assertEquals("999999", UnitConversion.to_M(999999));
        assertEquals("1M", UnitConversion.to_M(1000000));
        assertEquals("2.5M", UnitConversion.to_M(2500000));
    }

    @Test
    public void userDataComesBackAfterSaveAndLoad() {
        Context app = RuntimeEnvironment.getApplication();
        UserData.setToken("t-1");
        UserData.setName("Mei");
        UserData.setPhotoUrl("https://example.com/p.png");
        UserData.setFirebaseToken("push-1");
        UserData.setAnnouncement("07");
        UserData.saveUserData(app);
        // The announcement has its own save call, separate from saveUserData.
        UserData.saveAnnouncement(app);
        UserData.setToken("");
        UserData.setName("");
        UserData.setPhotoUrl("");
        UserData.setFirebaseToken("");
        // Every field is blanked before loading, so each assertion below can only pass on a value
        // read back from storage.
        UserData.setAnnouncement("");
        UserData.loadAllData(app);
        assertEquals("t-1", UserData.getToken());
        assertEquals("Mei", UserData.getName());
        assertEquals("https://example.com/p.png", UserData.getPhotoUrl());
        assertEquals("push-1", UserData.getFirebaseToken());
        assertEquals("07", UserData.getAnnouncement());
    }

    @Test
    public void freshInstallIsFirstOnceHasSoundOnAndAnEmptyPushToken() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(UserData.first(app));
        // first() reports true once and records that it did, so the second call is false.
        assertFalse(UserData.first(app));
        // On a fresh install the sound setting defaults to on.
        assertTrue(UserData.getSoundOpen(app));
        UserData.setSoundOpen(app, false);
        assertFalse(UserData.getSoundOpen(app));
        UserData.loadAllData(app);
        // Loading with no push token ever saved still gives a non-null value.
        assertNotNull(UserData.getFirebaseToken());
    }

    @Test
    public void permissionResultFollowsTheFirstGrantOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder heard = new StringBuilder();
        PermissionsListener listener = new PermissionsListener(activity, null, new PermissionsListener.OnPermissionsListener() {
            public void onPermissionsGranted() { heard.append("granted "); }
            public void onPermissionsDenied() { heard.append("denied "); }
            public void onRationaleDenied() { heard.append("rationale "); }
        }, "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION");
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Only the first entry of the result array decides. Granted then denied reports granted.
        listener.onRequestPermissionsResult(new int[] {granted, denied});
        // Denied then granted reports denied.
        listener.onRequestPermissionsResult(new int[] {denied, granted});
        // An empty result array reports denied and does not throw.
        listener.onRequestPermissionsResult(new int[0]);
        // onRationaleDenied is never called by these three results.
        assertEquals("granted denied denied ", heard.toString());
    }
}
