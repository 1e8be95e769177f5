/*
 * Checks the ranking screen against the server's own leaderboard. Two accounts are signed in
 * through ApiTest, and the leaderboard is fetched for the second account. Ranking is then opened
 * and the test waits for both the list and the header photo to load. checkBoard compares each
 * row's name with the list and requires the highlight colour on exactly the row whose rank equals
 * the caller's rank. The test then switches between the full board and the caller's nearby board,
 * and finally closes the screen.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.Ranking;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

public class RankingTest extends AppTest {

    /**
     * The text colour the adapter gives only to the caller's own row.
     */
    private static final int HIGHLIGHT = 0xffb2095e;

    /** The board's rows match the server's list, and exactly the caller's rank is highlighted; returns the own row. */
    private static int checkBoard(ListView list, List<ApiData.ObjectUser> users, int selfRanking) {
        ListAdapter adapter = list.getAdapter();
        assertEquals(users.size(), adapter.getCount());
        // Stays -1 when no row carries the caller's rank.
        int own = -1;
        for (int i = 0; i < users.size(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so recycled views
            // cannot carry over a colour.
            TextView name = adapter.getView(i, null, list).findViewById(R.id.ID_RANKING_ITEM_NAME_TV);
            assertEquals(users.get(i).name, name.getText().toString());
            // Rows are matched by rank value, not by position, so the own row can sit anywhere in
            // the list.
            boolean self = users.get(i).rank == selfRanking;
            assertEquals(self, name.getCurrentTextColor() == HIGHLIGHT);
            if (self) own = i;
        }
        return own;
    }

    @Test
    public void showsOwnHeaderBothBoardsAndScrollsToOwnRow() throws Exception {
        Activity host = ApiTest.screen();
        // The first account makes sure the board holds someone besides the caller. The second
        // sign-in makes the caller the current user.
        ApiTest.signIn(host, "leader", "4-3");
        String name = "me-" + UUID.randomUUID();
        ApiTest.signIn(host, name, "1-1");
        UserData.setPhotoUrl(System.getProperty("api.url") + "img/announcement.png");
        // The leaderboard is fetched through the same API the screen uses, so expected rows come
        // from the server, not from the test.
        ApiData.ObjectLeaderboard lb = ApiTest.call(host, true,
                (ApiTest.Result<ApiData.ObjectLeaderboard> r) -> ApiThreads.api_leaderboard(host, r)).value;

        Ranking ranking = start(Ranking.class, new Intent().putExtra("TOTALSCORE", "150"));
        ListView list = ranking.findViewById(R.id.ID_RANKING_DATA_LV);
        ImageView photo = ranking.findViewById(R.id.ID_RANKING_PHOTO_IV);
        // Picasso batches its results 200 ms apart on the fake clock: let it run on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320;
        });
        assertEquals(name, ((TextView) ranking.findViewById(R.id.ID_RANKING_NAME_ST)).getText().toString());
        // The TOTALSCORE extra is shown as given.
        assertEquals("150", ((TextView) ranking.findViewById(R.id.ID_RANKING_FRACTION_ST)).getText().toString());
        checkBoard(list, lb.users, lb.selfRanking);

        ranking.findViewById(R.id.ID_RANKING_YOU_IV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int own = checkBoard(list, lb.selfRank, lb.selfRanking);
        assertTrue(own >= 1);
        // The list scrolls to two rows above the own row when there is room. For example, own 5
        // selects 3, while own 2 selects 2.
        assertEquals(own > 2 ? own - 2 : own, list.getSelectedItemPosition());

        ranking.findViewById(R.id.ID_RANKING_GOOD_IV).performClick();
        // GOOD switches back to the full board.
        assertEquals(lb.users.size(), list.getAdapter().getCount());
        ranking.findViewById(R.id.ID_RANKING_CLOSE_IV).performClick();
        assertTrue(ranking.isFinishing());
    }
}
