/*
 * Tests the announcement screen in its two modes, chosen by the CLASS extra: 1 shows the "don't
 * show today" toggle and 2 hides it. Both tests wait until the list has an adapter before they
 * inspect it.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.Announcement;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnnouncementTest extends AppTest {

    /**
     * Reads the value straight from the UserData preferences file to prove the toggle saved it,
     * not just changed memory.
     */
    private static String stored(Announcement a) {
        return a.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("ANNOUNCEMENT", null);
    }

    @Test
    public void listShowsEachTextAndImageAndDontShowTodayStoresTheDay() throws Exception {
        // Clears the in-memory day first so the toggle starts off and the first tap turns it on.
        UserData.setAnnouncement("");
        Announcement a = start(Announcement.class, new Intent().putExtra("CLASS", 1));
        ListView list = a.findViewById(R.id.ID_ANNOUNCEMENT_LV);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        String[] texts = {"雄幣累積2018分，即可兌換10/6、10/7「High!高雄電玩音樂趴」門票。", "每天可挑戰5次，開啟定位可獲得1.5倍分數。"};
        for (int i = 0; i < 2; i++) {
            LinearLayout row = (LinearLayout) adapter.getView(i, null, list);
            assertTrue(row.getChildAt(0) instanceof ImageView);
            assertEquals(texts[i], ((TextView) row.getChildAt(1)).getText().toString());
        }

        View check = a.findViewById(R.id.ID_ANNOUNCEMENT_CHECK_IV);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        // The saved value is only the day of the month, formatted as "dd", so the test builds the
        // expected text the same way.
        String today = new SimpleDateFormat("dd").format(new Date());
        assertEquals(today, UserData.getAnnouncement());
        assertEquals(today, stored(a));
        // A second tap turns it off again, leaving an empty string both in memory and on disk.
        check.performClick();
        assertEquals("", UserData.getAnnouncement());
        assertEquals("", stored(a));
    }

    @Test
    public void fromTheMenuTheToggleIsHiddenAndCloseFinishes() throws Exception {
        Announcement a = start(Announcement.class, new Intent().putExtra("CLASS", 2));
        waitFor(() -> ((ListView) a.findViewById(R.id.ID_ANNOUNCEMENT_LV)).getAdapter() != null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ID_ANNOUNCEMENT_CHECK_IV).getVisibility());
        a.findViewById(R.id.ID_ANNOUNCEMENT_FINISH_IV).performClick();
        assertTrue(a.isFinishing());
    }
}
