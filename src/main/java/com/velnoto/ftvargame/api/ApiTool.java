/*
 * Shared static helpers for the app's HTTP layer. One OkHttpClient with 30-second timeouts backs a
 * Retrofit instance, whose base URL is read once when the class loads, and subclasses reuse both.
 * getApiData turns a Retrofit response into ApiData by reading status_code, message and data from
 * the JSON body. It reports failures through ApiCallback and through a blocking retry dialog whose
 * button runs OnDialogListener.resetMethod. A single progress view and a lazily set Gson are
 * shared statics, so initProgressDialog must run before gson is read; isConnection checks for an
 * active network before calling NetworkStatusCallback.
 */
package com.velnoto.ftvargame.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.ProgressBarView;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.StringContentJudgment;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiTool {
    /**
     * Static fields initialize in textual order, so this must stay above retrofit; if it were
     * moved below, baseUrl would be handed null when the class loads.
     */
    private static final String apiUrl = deBugUrl();
    private static final String CODE = "status_code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    /**
     * One progress view is shared by every call; it is created on first use and reused, so
     * overlapping requests show a single indicator and any dismiss closes it.
     */
    private static ProgressBarView progressBarView;

    /**
     * All three timeouts are 30 seconds; the hostname check in getPlatformTrustBuilder also
     * delegates to this client's verifier.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    protected static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(apiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build();
    /**
     * Stays null until initProgressDialog runs, which assigns a new instance on every call, even
     * when progress is false.
     */
    protected static Gson gson;

    /**
     * Refreshes gson before anything else, and with progress false returns without touching the
     * view. The view is shown only when it is not already visible, so repeated calls while a
     * request runs do not stack indicators.
     */
    protected static void initProgressDialog(Activity activity, boolean progress) {
        gson = new Gson();

        if (!progress) return;

        if (progressBarView == null) {
            progressBarView = new ProgressBarView();
        }

        if (!progressBarView.isShow()) {
            progressBarView.show(activity);
        }
    }

    /**
     * Does nothing when no view was ever created or the view is already hidden.
     */
    protected static void dismissProgressDialog() {
        if (progressBarView != null && progressBarView.isShow()) {
            progressBarView.dismiss();
        }
    }

    /**
     * Shows the retry dialog, passes the throwable to DeBugLog, whose methods do nothing, and then
     * closes the progress view.
     */
    protected static void showThrowable(final Activity activity, Throwable t, final OnDialogListener onDialogListener) {
        showDialog(activity, onDialogListener);
        DeBugLog.e("showThrowable", t);
        dismissProgressDialog();
    }

    /**
     * The dialog is non-cancelable, so its button is the only way out; the button runs the
     * listener's resetMethod and then hands the activity to RecordActivity's hide. show() can
     * throw when the activity is no longer usable; that exception is caught and only logged, and
     * the caller continues without a dialog.
     */
    protected static void showDialog(final Activity activity, final OnDialogListener onDialogListener) {
        DeBugLog.getClassName(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage("伺服器忙碌中");
        builder.setPositiveButton("重新連線", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogListener.resetMethod();
                RecordActivity.getInstance().hide(activity);
            }
        });
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {
            DeBugLog.e("showDialog", "有關閉的 activity");
        }
    }

    public interface OnDialogListener {
        void resetMethod();
    }

    /**
     * With no active network, shows a non-cancelable dialog whose button calls this method again,
     * so networkOk fires only once a network is present and each failed check raises a new dialog.
     * With a network, networkOk runs at once on the calling thread.
     */
    protected static void isConnection(final Activity activity, final NetworkStatusCallback networkCallback) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage("沒有網路連線");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isConnection(activity, networkCallback);
                    RecordActivity.getInstance().hide(activity);
                }
            });
            builder.show();
        } else {
            networkCallback.networkOk();
        }
    }

    public interface NetworkStatusCallback {
        void networkOk();
    }

    /**
     * getApiData and ApiCode call only error on this interface.
     */
    public interface ApiCallback<T> {
        void success(ApiData apiData, T t);

        void error(ApiData apiData, String err);
    }

    /**
     * A null response sets a fixed message, calls error and returns without a dialog. HTTP 2xx
     * parses the body and leaves the decision to ApiCode. Other statuses parse errorBody, store
     * the HTTP status as the code and show the retry dialog. Any exception, such as unparseable
     * JSON or a missing body, stores e.toString() as the message, calls error and shows the
     * dialog. callback may be null, and the same ApiData comes back on every path.
     */
    public static ApiData getApiData(Activity activity, Response<ResponseBody> data, ApiCallback callback, OnDialogListener dialogListener) {
        ApiData apiData =
                ApiData.newInstance();
        // 統一處理
        try {
            if (data == null) {
                apiData.message = "沒有資料";
                if (callback != null) {
                    callback.error(apiData, apiData.message);
                }
                return apiData;
            }

            // Example: HTTP 201 with a body whose status_code is 200 takes this branch and raises
            // no error, while HTTP 404 goes to the else branch.
            if (200 <= data.code() && data.code() < 300) {
                // string() consumes the body, so a response can be read here only once.
                JSONObject jsonObject = new JSONObject(data.body().string());
                apiData.code = getJsonValue(jsonObject, CODE);
                apiData.message = getJsonValue(jsonObject, MESSAGE);
                apiData.data = getJsonValue(jsonObject, DATA);

                ApiCode(apiData, callback);
            } else {
                JSONObject jsonObject = new JSONObject(data.errorBody().string());
                // Here the code is the HTTP status, for example 503 becomes "503", rather than the
                // body's status_code.
                apiData.code = data.code()+"";
                apiData.message = getJsonValue(jsonObject, MESSAGE);
                if (callback != null) {
                    callback.error(apiData, apiData.message);
                }
                showDialog(activity, dialogListener);
            }
        } catch (Exception e) {
            apiData.message = e.toString();
            if (callback != null) {
                callback.error(apiData, apiData.message);
            }
            showDialog(activity, dialogListener);
        }
        return apiData;

    }

    /**
     * Any status_code other than the exact string "200" counts as an error, including the empty
     * string left by a missing key; a JSON number 200 also reads as "200" through optString. On
     * success it returns quietly, and the parsed fields stay in apiData.
     */
    public static void ApiCode(ApiData apiData, ApiCallback callback) {
        if (apiData.code.equals("200")) {
            return;
        }

        if (callback != null) {
            callback.error(apiData, apiData.message);
        }
    }

    /**
     * A missing key gives the empty string, so callers never receive null from here.
     */
    protected static String getJsonValue(JSONObject jsonObject, String key) {
        try {
            return jsonObject.optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the pair only when StringContentJudgment.contentJudgmentToBoolean returns false for
     * value. Otherwise the map is left unchanged, including any earlier value under key.
     */
    protected static void unknownParams(Map<String, String> params, String key, String value) {
        if (!StringContentJudgment.contentJudgmentToBoolean(value)) {
            params.put(key, value);
        }
    }

    // Builder that checks certificates and host names as the platform does
    public static OkHttpClient.Builder getPlatformTrustBuilder() {
        // init with a null KeyStore loads the platform's default trust store, and the first
        // manager it returns is taken as the X509 one. The wrapper forwards all three checks
        // unchanged, and the host check forwards to okHttpClient's verifier. The returned builder
        // is new, so it carries none of the 30-second timeouts. Any setup failure is rethrown as
        // an unchecked exception.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager platformTrust = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final TrustManager[] trustCerts = new TrustManager[]{
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            platformTrust.checkClientTrusted(chain, authType);
                        }

                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            platformTrust.checkServerTrusted(chain, authType);
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return platformTrust.getAcceptedIssuers();
                        }
                    }
            };
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return okHttpClient.hostnameVerifier().verify(hostname, session);
                }
            });
            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the api.url system property and falls back to a fixed default base URL; it runs once,
     * when apiUrl is initialized. Any value set there must end in a slash, as Retrofit's baseUrl
     * requires.
     */
    protected static String deBugUrl() {
        return System.getProperty("api.url", "http://api.example/");
    }

}
