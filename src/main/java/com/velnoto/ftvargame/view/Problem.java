/*
 * Displays a fixed help page in a WebView and keeps followed links inside that WebView. Back walks
 * the page history before it closes the activity. Background music plays while the screen is in
 * front and pauses when it leaves.
 */
package com.velnoto.ftvargame.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.StringContentJudgment;

public class Problem extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem);

        RecordActivity.getInstance().addActivity(this);

        findViews();

        loadPage(webView, "https://game.example/doc/qa");
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(this);

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MediaTool.getMediaTool(getApplicationContext(),MediaTool.KEY_MAIN_BGM).pause();
    }

    private void loadPage(WebView webView, String url) {

        // Nothing is loaded and no client is installed when StringContentJudgment's check on the
        // URL returns true.
        if (StringContentJudgment.contentJudgmentToBoolean(url)) return;
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            // Loading the link here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 監聽Back鍵
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps back through the page history first; only without one does it close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Reached when Back has no history or another key is pressed. The key goes to the WebView,
        // then super handles it, which for Back closes the activity.
        webView.onKeyDown(keyCode,event);

        return super.onKeyDown(keyCode, event);
    }

    private void findViews() {
        webView = findViewById(R.id.ID_PROBLEM_WV);
    }

}
