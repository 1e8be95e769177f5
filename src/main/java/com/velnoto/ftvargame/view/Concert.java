/*
 * Drives a concert-ticket screen. onCreate reads the EXCHANGE extra and binds the views, then
 * shows one of two layouts. The stay-tuned layout can only close the activity; the activity layout
 * requests concert data. The concert reply decides whether the left panel shows an exchange button
 * or a generated QR code. The enabled button requests stock, a stock button opens a confirmation
 * dialog, and a confirmed check-in hides the ticket panel and requests concert data again. API
 * errors are only logged and leave the screen as it was, and the main background music plays only
 * while the activity is resumed.
 */
package com.velnoto.ftvargame.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.StrokeTextView;

public class Concert extends AppCompatActivity {
    ConstraintLayout stayTunedLayout;
    ImageView stayTunedFinish;
    ConstraintLayout activityLayout;
    LinearLayout activityPanel;
    LinearLayout qrcodePanel;
    StrokeTextView caveatView;
    Button qrcodeButton;
    TextView qrcodeText;
    TextView caveatText;
    ImageView qrcodeImage;
    LinearLayout lightPanel;
    Button lightButton;
    LinearLayout movePanel;
    Button moveButton;
    LinearLayout ticketPanel;
    LinearLayout ticket1006Panel;
    Button ticket1006Button;
    LinearLayout ticket1007Panel;
    Button ticket1007Button;
    /**
     * Set once from the EXCHANGE intent extra before any API call. It decides whether a concert
     * reply that passes the qrcode check gets a working exchange button or a disabled one.
     */
    boolean exchangeMode;
    /**
     * Ticket codes sent to the check-in API. The shared ticket button listener picks one by the id
     * of the clicked view.
     */
    final int ticket1006Code = 1006;
    final int ticket1007Code = 1007;
    /**
     * Chooses between the stay-tuned layout and the activity layout in onCreate. Only the activity
     * layout path issues API calls.
     */
    boolean stayTunedShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concert);
        RecordActivity.getInstance().addActivity(this);

        // The flag must be read and the views bound before either branch touches a view or starts
        // loadConcert, because its callback reads exchangeMode and the bound fields.
        readExchangeFlag();
        bindViews();

        if (stayTunedShown) {
            setViewVisible(stayTunedLayout, true);
            setBackgroundImage(stayTunedLayout, R.mipmap.concert_bg);
            bindCloseButton(stayTunedFinish);
        } else {
            setViewVisible(activityLayout, true);
            setBackgroundImage(activityLayout, R.mipmap.bg);
            loadConcert();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
        // Playing the shared main music here and pausing it in onPause keeps it running only while
        // this screen is in the foreground.
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).pause();
    }

    /*----- API -----*/

    // concert
    private void loadConcert() {
        // The reply comes back through ApiCallback. success passes the parsed ObjectConcert to
        // applyConcert, while error only logs the message, so the panels keep whatever state they
        // had.
        ApiThreads.api_concert(this, new ApiTool.ApiCallback<ApiData.ObjectConcert>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectConcert object) {
                applyConcert(apiData, object);
            }
            public void applyConcert(ApiData apiData, ApiData.ObjectConcert object) {
                setViewVisible(activityPanel, true);
                setBackgroundImage(lightPanel, R.mipmap.ticket_righttop_bg);
                setBackgroundImage(lightButton, R.mipmap.ticket_righttop_btn);
                setBackgroundImage(movePanel, R.mipmap.ticket_rightbottom_bg);
                setBackgroundImage(moveButton, R.mipmap.ticket_rightbottom_btn);

                // There are three states. If contentJudgmentToBoolean accepts object.qrcode and
                // exchangeMode is set, the exchange button is enabled and loads stock. If it
                // accepts object.qrcode without exchangeMode, the button shows its off image with
                // a caveat and gets no listener. Otherwise the QR image replaces the button, the
                // caveat shows object.session, and object.qrcode is rendered as the code.
                if (StringContentJudgment.contentJudgmentToBoolean(object.qrcode) && exchangeMode) {
                    // Passing alive as false with an empty string clears the caveat text and
                    // leaves its colours as they were.
                    updateCaveat(caveatView, false, "");
                    setViewVisible(qrcodeImage, false);
                    setViewVisible(qrcodeButton, true);
                    setBackgroundImage(qrcodePanel, R.mipmap.ticket_left_bg);
                    setTextContent(qrcodeText, "雄幣累積2018分，兌換10/6、10/7\n「High!高雄電玩音樂趴」門票。");
                    setTextContent(caveatText, "(每帳號限換一次)");
                    setEnabledButtonImage(qrcodeButton, R.mipmap.ticket_left_btnon, true);
                } else if (StringContentJudgment.contentJudgmentToBoolean(object.qrcode)) {
                    updateCaveat(caveatView, false, "分數尚未達到門檻");
                    setViewVisible(qrcodeImage, false);
                    setViewVisible(qrcodeButton, true);
                    setBackgroundImage(qrcodePanel, R.mipmap.ticket_left_bg);
                    setTextContent(qrcodeText, "雄幣累積2018分，兌換10/6、10/7\n「High!高雄電玩音樂趴」門票。");
                    setTextContent(caveatText, "(每帳號限換一次)");
                    setEnabledButtonImage(qrcodeButton, R.mipmap.ticket_left_btnoff, false);
                } else {
                    updateCaveat(caveatView, true, object.session);
                    setViewVisible(qrcodeImage, true);
                    setViewVisible(qrcodeButton, false);
                    setBackgroundImage(qrcodePanel, R.mipmap.ticket_left_qrcodebg);
                    setTextContent(qrcodeText, "請於指定音樂趴場次\n出示本APP QRcode 入場。");
                    setTextContent(caveatText, "(限一人及該場次使用一次，截圖與列印無效)");
                    showQrCode(qrcodeImage, object.qrcode);
                }
            }
            @Override
            public void error(ApiData apiData, String message) {
                DeBugLog.e(message);
            }
        });
    }

    // stock
    private void loadStock() {
        // On success the activity panel is swapped for the ticket panel. On error the message is
        // only logged and the activity panel stays visible.
        ApiThreads.api_stock(this, new ApiTool.ApiCallback<ApiData.ObjectStock>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectStock object) {
                applyStock(apiData, object);
            }
            public void applyStock(ApiData apiData, ApiData.ObjectStock object) {
                setViewVisible(activityPanel, false);
                setViewVisible(ticketPanel, true);
                setBackgroundImage(ticket1006Panel, R.mipmap.ticket_exchange_bg);
                // A ticket button gets a click listener only when its stock count is above zero.
                // At zero or below it just shows the off image.
                if (object.stock1006 > 0) {
                    setTicketButton(ticket1006Button, R.mipmap.ticket_exchange_btn);
                } else {
                    setBackgroundImage(ticket1006Button, R.mipmap.ticket_exchange_btnoff);
                }
                setBackgroundImage(ticket1007Panel, R.mipmap.ticket_exchange_bg);
                if (object.stock1007 > 0) {
                    setTicketButton(ticket1007Button, R.mipmap.ticket_exchange_btn);
                } else {
                    setBackgroundImage(ticket1007Button, R.mipmap.ticket_exchange_btnoff);
                }
            }
            @Override
            public void error(ApiData apiData, String message) {
                DeBugLog.e(message);
            }
        });
    }

    // checkin
    private void checkIn(int code) {
        // code is either ticket1006Code or ticket1007Code, handed down from confirmExchange.
        ApiThreads.api_checkin(this, code, new ApiTool.ApiCallback<ApiData.ObjectCheckin>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectCheckin object) {
                applyCheckin(apiData, object);
            }
            public void applyCheckin(ApiData apiData, ApiData.ObjectCheckin object) {
                // After a successful check-in the ticket panel is hidden and concert data is
                // fetched again. applyConcert then re-shows the activity panel and redraws the
                // left panel from the new reply.
                setViewVisible(ticketPanel, false);
                loadConcert();
            }
            @Override
            public void error(ApiData apiData, String message) {
                DeBugLog.e(message);
            }
        });
    }

    /*----- function -----*/

    // 確認兌換
    private void confirmExchange(final int code) {
        // The dialog is non-cancelable, so Back or a tap outside cannot close it. Only Yes or No
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(Concert.this);
        builder.setCancelable(false);
        builder.setMessage("是否確定兌換?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                // code is final so this listener can capture it. The check-in is sent only from
                // this Yes path.
                checkIn(code);
                RecordActivity.getInstance().hide(Concert.this);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                // No closes the dialog and sends nothing.
                dialog.dismiss();
                RecordActivity.getInstance().hide(Concert.this);
            }
        });
        builder.show();
    }

    private void setBackgroundImage(View view, int image) {
        view.setBackgroundResource(image);
    }

    private void setViewVisible(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden panel takes up no layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only a true alive changes the colours: the text colour comes from the color_ff000000
     * resource, and the stroke colour is also set. With false the existing colours stay, and only
     * the text and a stroke width of 2 are applied.
     */
    private void updateCaveat(StrokeTextView caveat, boolean alive, String content) {
        if (alive) {
            caveat.setTextColor(getResources().getColor(R.color.color_ff000000));
            caveat.setStrokeColor(R.color.color_00000000);
        }
        caveat.setText(content);
        caveat.setStrokeWidth(2);
    }

    private void setTextContent(TextView view, String content) {
        view.setText(content);
    }

    private void setEnabledButtonImage(Button button, int image, boolean clickable) {
        setBackgroundImage(button, image);
        // When clickable is false, only the image changes and no listener is attached. When it is
        // true, each click plays the button sound and calls loadStock, which switches to the
        // ticket panel.
        if (clickable) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                    loadStock();
                }
            });
        }
    }

    private void setTicketButton(Button ticket, int image) {
        setBackgroundImage(ticket, image);
        // Both ticket buttons use this same listener code and are told apart by view id. A click
        // from any other id plays the sound and does nothing else.
        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                switch (v.getId()) {
                    case R.id.ID_CONCERT_TICKET_1006_BT:
                        confirmExchange(ticket1006Code);
                        break;
                    case R.id.ID_CONCERT_TICKET_1007_BT:
                        confirmExchange(ticket1007Code);
                        break;
                }
            }
        });
    }

    private void bindCloseButton(ImageView close) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                // Closing the stay-tuned layout finishes the whole activity, since that layout
                // offers no other action.
                finish();
            }
        });
    }

    private void showQrCode(ImageView image, String content) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The QR code is a square whose side is a fraction of the screen height. On a
            // 1920-pixel-high display, 1920 / 2.6 = 738.46, which the int cast truncates to 738.
            int size = (int) (dm.heightPixels / 2.6);
            image.setImageBitmap(createQrBitmap(content, BarcodeFormat.QR_CODE, size, size));
        } catch (Exception e) {
            // Only exceptions from reading the display or setting the image land here.
            // createQrBitmap catches its own failures and returns null, and that null still
            // reaches setImageBitmap.
            DeBugLog.e("initImageView", e);
        }
    }

    public Bitmap createQrBitmap(String content, BarcodeFormat format, int width, int height) {
        try {
            // encode can return a matrix of a different size from the one requested, so the bitmap
            // takes its dimensions from the matrix.
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);
            int alignWidth = matrix.getWidth();
            int alignHeight = matrix.getHeight();
            int[] pixels = new int[alignWidth * alignHeight];

            for (int y = 0; y < alignHeight; y++) {
                // Pixels are stored row by row: module (x, y) goes to index y * alignWidth + x.
                // This matches the stride of alignWidth passed to setPixels below.
                int offset = y * alignWidth;
                for (int x = 0; x < alignWidth; x++) {
                    // Set modules become opaque black. Unset ones become 0, which in ARGB_8888 is
                    // fully transparent, so whatever lies behind the image shows through the light
                    // modules.
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : 0;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(alignWidth, alignHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, alignWidth, 0, 0, alignWidth, alignHeight);
            return bitmap;
        } catch (Exception e) {
            DeBugLog.e("createBitmap", e);
            // Any encode or bitmap failure is logged and returns null instead of throwing, so
            // callers must accept a null bitmap.
            return null;
        }
    }

    /*----- findView -----*/

    private void bindViews() {
        // These lookups must run after setContentView. An id missing from the concert layout
        // leaves its field null, and the first setter that uses it then throws
        // NullPointerException.
        stayTunedLayout = findViewById(R.id.ID_CONCERT_STAY_TUNED_CL);
        stayTunedFinish = findViewById(R.id.ID_CONCERT_STAY_TUNED_FINISH_IV);
        activityLayout = findViewById(R.id.ID_CONCERT_ACTIVITY_CL);
        activityPanel = findViewById(R.id.ID_CONCERT_ACTIVITY_LL);
        qrcodePanel = findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_LL);
        caveatView = findViewById(R.id.ID_CONCERT_ACTIVITY_CAVEAT_SV);
        qrcodeButton = findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_BT);
        qrcodeText = findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_TV);
        caveatText = findViewById(R.id.ID_CONCERT_ACTIVITY_CAVEAT_TV);
        qrcodeImage = findViewById(R.id.ID_CONCERT_ACTIVITY_QRCODE_IV);
        lightPanel = findViewById(R.id.ID_CONCERT_ACTIVITY_LIGHT_LL);
        lightButton = findViewById(R.id.ID_CONCERT_ACTIVITY_LIGHT_BT);
        movePanel = findViewById(R.id.ID_CONCERT_ACTIVITY_MOVE_LL);
        moveButton = findViewById(R.id.ID_CONCERT_ACTIVITY_MOVE_BT);
        ticketPanel = findViewById(R.id.ID_CONCERT_TICKET_LL);
        ticket1006Panel = findViewById(R.id.ID_CONCERT_TICKET_1006_LL);
        ticket1006Button = findViewById(R.id.ID_CONCERT_TICKET_1006_BT);
        ticket1007Panel = findViewById(R.id.ID_CONCERT_TICKET_1007_LL);
        ticket1007Button = findViewById(R.id.ID_CONCERT_TICKET_1007_BT);
    }

    private void readExchangeFlag() {
        // When the extra is missing, the default of false means applyConcert never enables the
        // exchange button.
        exchangeMode = getIntent().getBooleanExtra("EXCHANGE", false);
    }
}
