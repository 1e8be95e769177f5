/*
 * Lists announcements fetched through the API, each shown as an image loaded at the row's width
 * with optional text beneath. A check button stores a value in UserData. onCreate reads the mode
 * from the "CLASS" extra, binds the views, wires the finish and check buttons, requests the
 * announcements and then applies the mode. The list adapter is set only in the success callback;
 * an error is only logged, and the list is left without an adapter.
 */
package com.velnoto.ftvargame.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.UserData;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Announcement extends AppCompatActivity {

    ImageView checkButton;
    ImageView finishButton;
    ListView listView;

    /**
     * Value of the "CLASS" extra, defaulting to 2 when absent; only applyMode reads it.
     */
    int mode;
    /**
     * Starts false. applyMode sets it for mode 1, and every tap on the check button flips it.
     */
    boolean checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement);

        RecordActivity.getInstance().addActivity(this);

        readIntent ();

        initViews();

        setClickListeners(finishButton);
        setClickListeners(checkButton);

        requestAnnouncements();

        // Runs after initViews, because mode 2 changes checkButton's visibility.
        applyMode ();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordActivity.getInstance().hide(this);
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).pause();
    }

    private void requestAnnouncements () {
        ApiThreads.api_announcement(this, new ApiTool.ApiCallback<List<ApiData.ObjectAnnouncement>>() {
            @Override
            public void success(ApiData apiData, List<ApiData.ObjectAnnouncement> announcements) {
                showAnnouncements(listView, announcements);
            }

            @Override
            public void error(ApiData apiData, String msg) {
                DeBugLog.e(msg);
            }
        });
    }

    /**
     * Mode 1 starts the state as checked, mode 2 hides the button, and any other value leaves it
     * visible and unchecked. No image is set here, so the button keeps whatever image the layout
     * gives it until the first tap.
     */
    private void applyMode () {
        switch (mode) {
            case 1:
                checked = true;
                break;

            case 2:
                checkButton.setVisibility(View.INVISIBLE);
                break;
        }
    }




    /**
     * Flips checked first, then picks the image and the stored value from the new state. The
     * checked state stores an empty string, and the unchecked state stores today's day of month as
     * two digits. Example: in mode 1 the first tap clears the state and stores "07" on the
     * seventh, and a second tap stores "". saveAnnouncement is called on every tap, after the
     * value is set.
     */
    private void toggleChecked () {

        checked = !checked;

        if (checked) {
            checkButton.setImageResource(R.mipmap.anc_uncheck_stop_show);
            UserData.setAnnouncement("");
        } else {
            checkButton.setImageResource(R.mipmap.anc_check_stop_show);
            // The "dd" pattern formats with the device's default time zone.
            UserData.setAnnouncement(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        }

        UserData.saveAnnouncement(getApplicationContext());

    }



    private void showAnnouncements (ListView listView, final List<ApiData.ObjectAnnouncement> announcements) {
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count comes from the list captured when the adapter was made; getItem
                // and getItemId just return the position.
                return announcements.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // A new row is built on every call and convertView is never reused, so the image
                // load runs again each time getView is called for a row.
                LinearLayout layout = new LinearLayout(getApplicationContext());
                layout.setOrientation(LinearLayout.VERTICAL);

                layout.setOnClickListener(null);

                final ImageView imageView = new ImageView(getApplicationContext());
                // The image has no width until it is laid out, so the load waits for the first
                // global layout. Resizing with height 0 lets Picasso keep the aspect ratio at that
                // width, and the placeholder shows until the image arrives.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                     @Override
                     public void onGlobalLayout() {

                         Picasso.get().load(announcements.get(position).img).resize(imageView.getWidth(), 0).placeholder(R.mipmap.option_player_photo_def).into(imageView);

                         // Removing the listener after the first pass stops later layouts from
                         // starting the load again.
                         imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                 });
                 layout.addView(imageView);

                if (!StringContentJudgment.contentJudgmentToBoolean(announcements.get(position).content)) {

                    TextView textView = new TextView(getApplicationContext());
                    textView.setPadding(8, 8, 8, 8);
                    textView.setTextSize(20f);
                    textView.setText(announcements.get(position).content);
                    textView.setTextColor(getResources().getColor(R.color.color_ff000000));
                    layout.addView(textView);
                }

                return layout;
            }
        });
    }


    /**
     * One listener body serves both buttons by switching on the clicked view's id. The button
     * sound plays before either action.
     */
    private void setClickListeners (ImageView button) {

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();

                switch (view.getId()) {
                    case R.id.ID_ANNOUNCEMENT_FINISH_IV:
                        finish();
                        break;

                    case R.id.ID_ANNOUNCEMENT_CHECK_IV:
                        toggleChecked();
                        break;
                }
            }
        });
    }


    private void initViews () {
        finishButton = findViewById(R.id.ID_ANNOUNCEMENT_FINISH_IV);
        checkButton = findViewById(R.id.ID_ANNOUNCEMENT_CHECK_IV);
        listView = findViewById(R.id.ID_ANNOUNCEMENT_LV);
    }

    private void readIntent () {
        mode = getIntent().getIntExtra("CLASS",2);
    }
}
