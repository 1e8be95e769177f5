/*
 * Tests the concert screen. Started normally, it shows only the stay-tuned panel. ticketScreen
 * reaches the ticket flow behind that panel by clearing the stayTunedShown field through
 * reflection after the activity object exists but before setup runs its lifecycle. Each ticket
 * test first signs in a new player through ApiTest with a chosen set of wins, so the score the
 * server holds decides whether the exchange button works.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.ftvargame.view.Concert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ConcertTest extends AppTest {

    /** The ticket flow behind the stay-tuned panel: Concert with stayTunedShown set to false. */
    private static Concert ticketScreen(boolean exchange) throws Exception {
        ActivityController<Concert> c = Robolectric.buildActivity(Concert.class,
                new Intent(RuntimeEnvironment.getApplication(), Concert.class).putExtra("EXCHANGE", exchange));
        // buildActivity creates the instance without running onCreate, so the field is changed
        // before setup reads it.
        java.lang.reflect.Field f = Concert.class.getDeclaredField("stayTunedShown");
        f.setAccessible(true);
        f.setBoolean(c.get(), false);
        Concert concert = c.setup().get();
        // Waits until the activity panel is visible, so tests never read it early.
        waitFor(() -> shown(concert, R.id.ID_CONCERT_ACTIVITY_LL));
        return concert;
    }

    private static boolean shown(Concert c, int id) {
        return c.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Concert c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void stayTunedPanelShowsAndCloses() {
        Concert concert = start(Concert.class, new Intent());
        assertTrue(shown(concert, R.id.ID_CONCERT_STAY_TUNED_CL));
        assertTrue(!shown(concert, R.id.ID_CONCERT_ACTIVITY_CL));
        concert.findViewById(R.id.ID_CONCERT_STAY_TUNED_FINISH_IV).performClick();
        assertTrue(concert.isFinishing());
    }

    @Test
    public void with2018PointsATicketIsExchangedForAQrCode() throws Exception {
        // 500 + 450 + 400 points, each x 1.5 for LBS: 2025
        ApiTest.signIn(ApiTest.screen(), "fan", "4-3", "4-2", "4-1");
        Concert concert = ticketScreen(true);
        // With enough points the caveat starts empty; after the exchange it names the ticket that
        // was taken.
        assertEquals("", text(concert, R.id.ID_CONCERT_ACTIVITY_CAVEAT_SV));

        concert.findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_BT).performClick();
        waitFor(() -> shown(concert, R.id.ID_CONCERT_TICKET_LL));
        assertTrue(!shown(concert, R.id.ID_CONCERT_ACTIVITY_LL));

        // Choosing ticket 1006 only asks for confirmation; nothing is exchanged until OK is
        // pressed.
        concert.findViewById(R.id.ID_CONCERT_TICKET_1006_BT).performClick();
        AlertDialog confirm = ApiTest.dialog("是否確定兌換?");
        // OK confirms, and the idle runs the posted work so the exchange is under way before the
        // test waits on the QR image.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView qr = concert.findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_IV);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        assertTrue(shown(concert, R.id.ID_CONCERT_ACTIVITY_QRCODE_IV));
        assertTrue(!shown(concert, R.id.ID_CONCERT_ACTIVITY_QRCODE_BT));
        assertTrue(!shown(concert, R.id.ID_CONCERT_TICKET_LL));
        assertEquals("10/6 High!高雄電玩音樂趴", text(concert, R.id.ID_CONCERT_ACTIVITY_CAVEAT_SV));
    }

    @Test
    public void below2018TheExchangeButtonIsOffWithACaveat() throws Exception {
        // A single 1-1 win leaves the score below the exchange threshold.
        ApiTest.signIn(ApiTest.screen(), "newcomer", "1-1");
        Concert concert = ticketScreen(false);
        assertEquals("分數尚未達到門檻", text(concert, R.id.ID_CONCERT_ACTIVITY_CAVEAT_SV));
        assertTrue(shown(concert, R.id.ID_CONCERT_ACTIVITY_QRCODE_BT));
        // The button stays visible but has no click listener, which is how it is turned off.
        assertTrue(!concert.findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_BT).hasOnClickListeners());
    }
}
