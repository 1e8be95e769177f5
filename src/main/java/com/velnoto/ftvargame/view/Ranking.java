/*
 * Shows the player's avatar, name and total score, plus a leaderboard fetched through
 * ApiThreads.api_leaderboard. The success callback builds two list adapters, one from the
 * response's users list and one from its selfRank list. Each adapter highlights the row whose rank
 * equals selfRanking, and the callback stores the player's index within selfRank in selfPosition.
 * The good and you buttons swap the board background and the adapter, and the you board also
 * scrolls toward the player's row. The adapters and selfPosition keep their initial values until
 * the callback has run.
 */
package com.velnoto.ftvargame.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.velnoto.ftvargame.tool.StrokeTextView;
import com.velnoto.ftvargame.tool.UserData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Ranking extends AppCompatActivity {

    /**
     * Index of the player's row in the response's selfRank list. It is 0 both when the player is
     * first and when no rank matches, and scrollToSelf treats the two cases alike.
     */
    int selfPosition;
    /**
     * Raw string from the "TOTALSCORE" extra, shown as text without parsing.
     */
    String totalScore;

    ImageView photoView;
    StrokeTextView nameView,scoreView;

    ImageView closeView,goodView,youView,backgroundView;

    ListView dataListView;

    /**
     * Filled only in the leaderboard callback: userListAdapter backs the board chosen by the good
     * button, and selfRankAdapter backs the one chosen by the you button.
     */
    BaseAdapter userListAdapter,selfRankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking);

        RecordActivity.getInstance().addActivity(this);

        readTotalScore();
        resetPosition();

        findViews();

        loadLeaderboard();

        loadImage(photoView, UserData.getPhotoUrl(),false);
        styleText(nameView, UserData.getName(), R.color.color_ffffffff);
        styleText(scoreView,totalScore+"",R.color.color_ff185465);
        // These three views get click handlers; each one's image is loaded from the URL only when
        // StringContentJudgment's check on it is false.
        loadImage(closeView, "",true);
        loadImage(goodView, "",true);
        loadImage(youView, "",true);

        bindAdapter(dataListView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(this);

        // Music resumes each time the screen returns to the front and pauses in onPause.
        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).pause();
    }

    private void loadLeaderboard() {

        ApiThreads.api_leaderboard(this, new ApiTool.ApiCallback<ApiData.ObjectLeaderboard>() {

            @Override
            public void success(ApiData apiData, ApiData.ObjectLeaderboard object) {
                handleLeaderboard(apiData, object);
            }

            public void handleLeaderboard(ApiData apiData,ApiData.ObjectLeaderboard object) {

                // The index is searched in the same selfRank list that backs selfRankAdapter, so
                // scrollToSelf later selects a row of that list.
                selfPosition = findRankIndex(object.selfRanking,object.selfRank);

                userListAdapter = buildAdapter(object.selfRanking,object.users);
                selfRankAdapter = buildAdapter(object.selfRanking,object.selfRank);

                // setAdapter,default personal board
                dataListView.setAdapter(userListAdapter);
            }

            @Override
            public void error(ApiData apiData, String message) {
                // On failure only a log is written and neither adapter is built.
                DeBugLog.e("api_leaderboard", message);
            }
        });
    }

    /**
     * 轉換排行榜面板
     */
    private void switchBoard(boolean isPersonBoard) {

        // The background image and the adapter always change together, so the board picture
        // matches the rows shown.
        if (isPersonBoard) {
            backgroundView.setImageResource(R.mipmap.leaderboard_personal_board);
            dataListView.setAdapter(userListAdapter);
        } else {
            backgroundView.setImageResource(R.mipmap.leaderboard_total_board);
            dataListView.setAdapter(selfRankAdapter);
            scrollToSelf();
        }
    }

    /**
     * 自動滑到自身分數
     */
    private void scrollToSelf() {

        if (selfPosition == 0) return;

        // Two rows above the player are kept in view: index 7 selects row 5, putting the player
        // third from the top. Indices 1 and 2 select the player's own row.
        if (selfPosition > 2) {
            dataListView.setSelection(selfPosition - 2);
        } else {
            dataListView.setSelection(selfPosition);
        }
    }

    /**
     * 拿到自己排名在user的index
     */
    private int findRankIndex(int selfRank,List<ApiData.ObjectUser> users) {

        // Linear scan that returns the first match; for example, ranks [10, 11, 12, 13] with
        // selfRank 12 give index 2.
        for (int i = 0; i < users.size(); i++) {

            if (selfRank == users.get(i).rank) return i;
        }

        return 0;
    }

    /**
     * 設定Adapter
     */
    private BaseAdapter buildAdapter(final int selfRank,final List<ApiData.ObjectUser> users) {

        // getItem and getItemId both return the position itself, so neither carries user data.
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return users.size();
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
            public View getView(int position, View convertView, ViewGroup parent) {

                // create view by inflater
                LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ranking_item,null);

                StrokeTextView rankingStrokeTextView = convertView.findViewById(R.id.ID_RANKING_ITEM_RANKING_ST);
                TextView nameView = convertView.findViewById(R.id.ID_RANKING_ITEM_NAME_TV);
                TextView scoreView = convertView.findViewById(R.id.ID_RANKING_ITEM_FRACTION_TV);

                // The player's row is found by rank value, not by position. With selfRank 5,
                // whichever entry has rank 5 gets the red images and the b2095e text colour, and
                // all others get the 185465 colour.
                if (selfRank==users.get(position).rank) {

                    ImageView backgroundView = convertView.findViewById(R.id.ID_RANKING_ITEM_BACKGROUND_IV);
                    ImageView rankView = convertView.findViewById(R.id.ID_RANKING_ITEM_RANKING_IV);

                    highlight(backgroundView,rankView);
                    setRank(rankingStrokeTextView,users.get(position).rank,R.color.color_ffb2095e);
                    setLabel(nameView,users.get(position).name,R.color.color_ffb2095e);
                    setLabel(scoreView,users.get(position).totalscore+"",R.color.color_ffb2095e);
                } else {
                    setRank(rankingStrokeTextView,users.get(position).rank,R.color.color_ff185465);
                    setLabel(nameView,users.get(position).name,R.color.color_ff185465);
                    setLabel(scoreView,users.get(position).totalscore+"",R.color.color_ff185465);
                }

                return convertView;
            }

            private void setLabel(TextView textView,String content,int id) {
                textView.setTextColor(getResources().getColor(id));
                textView.setText(content);
            }

            private void setRank(StrokeTextView strokeTextView,int rank,int id) {
                strokeTextView.setText(rank+"");
                strokeTextView.setTextColor(getResources().getColor(id));
                // Same stroke width of 5 that styleText uses for the header texts.
                strokeTextView.setStrokeWidth(5);
                strokeTextView.setStrokeColor(R.color.color_ffffffff);
            }

            private void highlight(ImageView backgroundView,ImageView rankView) {

                // Only the highlighted row looks up these two image views, and the guard leaves
                // the row unhighlighted if the layout lacks either one.
                if (backgroundView == null || rankView == null) return;
                backgroundView.setImageResource(R.mipmap.leaderboard_rank_bg_red);
                rankView.setImageResource(R.mipmap.leaderboardl_rank_number_red);
            }

        };
    }

    private void bindAdapter(ListView dataListView) {
        dataListView.setAdapter(userListAdapter);
    }

    private void styleText(StrokeTextView strokeTextView,String text,int strokeColor) {
        strokeTextView.setText(text);
        strokeTextView.setStrokeWidth(5);
        strokeTextView.setStrokeColor(strokeColor);
    }

    private void loadImage(ImageView imageView,String url,boolean needClickListener) {

        if (!StringContentJudgment.contentJudgmentToBoolean(url)) {
            // Picasso shows default_picture until the download finishes.
            Picasso.get().load(url).placeholder(R.mipmap.default_picture).into(imageView);
        }

        if (needClickListener) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // play sound
                    SoundTool.getSoundTool(getApplicationContext(),SoundTool.KEY_BUTTON).play();

                    // One listener serves all three buttons and picks the action by view id; any
                    // other id only plays the click sound.
                    switch (v.getId()) {

                        case R.id.ID_RANKING_CLOSE_IV:
                            finish();
                            break;
                        case R.id.ID_RANKING_GOOD_IV:
                            switchBoard(true);
                            break;
                        case R.id.ID_RANKING_YOU_IV:
                            switchBoard(false);
                            break;
                    }
                }
            });
        }
    }

    private void findViews() {

        photoView = findViewById(R.id.ID_RANKING_PHOTO_IV);
        nameView = findViewById(R.id.ID_RANKING_NAME_ST);
        scoreView = findViewById(R.id.ID_RANKING_FRACTION_ST);
        closeView = findViewById(R.id.ID_RANKING_CLOSE_IV);
        goodView = findViewById(R.id.ID_RANKING_GOOD_IV);
        youView = findViewById(R.id.ID_RANKING_YOU_IV);
        backgroundView = findViewById(R.id.ID_RANKING_BACKGROUND_IV);
        dataListView = findViewById(R.id.ID_RANKING_DATA_LV);
    }

    private void resetPosition() {
        selfPosition = 0;
    }

    private void readTotalScore() {
        totalScore = getIntent().getStringExtra("TOTALSCORE");
    }
}
