/*
 * Wraps each game-server HTTP endpoint in a static method that takes an Activity and an
 * ApiCallback and reports its result asynchronously. Each method hands a NetworkStatusCallback to
 * isConnection, and the request is built only inside networkOk. There it opens the progress
 * dialog, builds the JSON body and the Authorization header, creates the matching private Retrofit
 * interface from the shared retrofit instance, and enqueues the call. On a response, getApiData
 * turns the raw body into an ApiData. A code other than "200" ends handling there; otherwise gson
 * parses apiData.data into the endpoint's type, stores it on the ApiData and passes it to success.
 * Transport failures and exceptions go to error, and each method builds an OnDialogListener whose
 * resetMethod re-invokes the same method with the same arguments.
 */
package com.velnoto.ftvargame.api;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.UserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Declares no fields of its own. retrofit, gson, isConnection, the dialog helpers, getApiData and
 * showThrowable are all reached through ApiTool, and the bearer token is read from UserData each
 * time a request is built.
 */
public class ApiThreads extends ApiTool {

    /**
     * One private interface per endpoint, each with a single setValue method returning the raw
     * ResponseBody. Parsing is left to getApiData and gson instead of a Retrofit converter. A path
     * without a leading slash, as here, is resolved by Retrofit against the base URL of the shared
     * instance.
     */
    private interface api_login {
        @POST("api/v1/user/login")
        Call<ResponseBody> setValue(@Body JsonObject object);
    }

    /**
     * Takes no arguments, so this request goes out without an Authorization header; login and
     * announcement are the only two endpoints sent that way.
     */
    private interface api_announcement {
        @GET("api/v1/announcement")
        Call<ResponseBody> setValue();
    }

    /**
     * The HeaderMap parameter lets each call pass the bearer header built from the token current
     * at request time, rather than fixing a header in an annotation.
     */
    private interface api_value {
        @GET("api/v1/game/value")
        Call<ResponseBody> setValue(@HeaderMap Map<String, String> map);
    }

    /**
     * Retrofit appends both values as query parameters and writes the boolean as text. For
     * level_id "5" and hasLBS false, the request becomes
     * api/v1/game/levelinfo?level_id=5&hasLBS=false, and a null level_id is left out of the URL.
     */
    private interface api_levelinfo {
        @GET("api/v1/game/levelinfo")
        Call<ResponseBody> setValue(@Query("level_id") String level_id, @Query("hasLBS") boolean hasLBS,
                                    @HeaderMap Map<String, String> map);
    }

    /**
     * Takes the same three arguments as the levelinfo interface. Because this path begins with a
     * slash, Retrofit resolves it from the host root rather than appending it to any path in the
     * base URL.
     */
    private interface api_start {
        @GET("/api/v1/game/start")
        Call<ResponseBody> setValue(@Query("level_id") String level_id, @Query("hasLBS") boolean hasLBS,
                                    @HeaderMap Map<String, String> map);
    }

    /**
     * Sends two boolean queries side by side. Only their position in setValue tells ispassed from
     * hasLBS, so callers must keep that order.
     */
    private interface api_end {
        @GET("api/v1/game/end")
        Call<ResponseBody> setValue(@Query("level_id") String level_id, @Query("ispassed") boolean ispassed,
                                    @Query("hasLBS") boolean hasLBS,
                                    @HeaderMap Map<String, String> map);
    }

    /**
     * A GET with only the bearer header; the concert data comes back in the response body.
     */
    private interface api_concert {
        @GET("api/v1/concert")
        Call<ResponseBody> setValue(@HeaderMap Map<String, String> map);
    }

    /**
     * A POST that sends the sessionCode object built in api_checkin as its JSON body, together
     * with the bearer header.
     */
    private interface api_checkin {
        @POST("api/v1/concert/checkin")
        Call<ResponseBody> setValue(@Body JsonObject jsonObject, @HeaderMap Map<String, String> map);
    }

    /**
     * Has the same header-only shape as the concert interface, aimed at the stock endpoint.
     */
    private interface api_stock {
        @GET("api/v1/concert/stock")
        Call<ResponseBody> setValue(@HeaderMap Map<String, String> map);
    }

    /**
     * Leaderboard request; the header map carries the token, and nothing else is sent.
     */
    private interface api_leaderboard {
        @GET("api/v1/game/leaderboard")
        Call<ResponseBody> setValue(@HeaderMap Map<String, String> map);
    }

    /**
     * The body holds the device token and platform fields filled in by api_push; the header map
     * holds the user's bearer token.
     */
    private interface api_push {
        @POST("api/v1/user/push")
        Call<ResponseBody> setValue(@Body JsonObject object, @HeaderMap Map<String, String> map);
    }

    //----------------API--------------------

    public static void api_login(final Activity activity, final String[] data, final ApiCallback<ApiData.ObjectLogin> apiCallback) {

        // No dialog, body or Call is created before isConnection calls back into networkOk, so all
        // request setup lives inside that callback.
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                // Keys are matched to data by position. For data {"google","42"} the body becomes
                // {"type":"google","id":"42"}, and keys beyond the end of data are simply absent
                // from the JSON.
                String[] api_data = {"type","id","name","picture_url","email","phone_number"};
                // Opened before the request is built. Each path below (early return, normal
                // finish, catch, onFailure) reaches a dismissProgressDialog call.
                initProgressDialog(activity, true);
                JsonObject map = new JsonObject();
                for (int i = 0; i < data.length; i++) map.addProperty(api_data[i], data[i]);

                // The retry hook calls api_login again with the same activity, data and callback.
                // That repeats the network check, rebuilds the body and enqueues a new Call, which
                // is needed because a Retrofit Call can only be executed once.
                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        api_login(activity, data, apiCallback);
                    }
                };

                // A new proxy is created from the shared retrofit instance on every invocation;
                // the interface object is used only for this one call.
                api_login login_Api = retrofit.create(api_login.class);
                Call<ResponseBody> call = login_Api.setValue(map);
                // enqueue runs the request off the caller's thread. On Android, Retrofit by
                // default delivers onResponse and onFailure on the main thread, where the dialog
                // and the caller's callback are touched.
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            // getApiData receives the callback and the retry listener along with
                            // the raw response. For any code other than "200", this method itself
                            // does nothing more than close the dialog.
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            // This is a string comparison. A null code throws a
                            // NullPointerException here, which the catch below reports through
                            // error.
                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // The anonymous TypeToken subclass keeps the generic type available to
                            // Gson at runtime. The parsed object is stored on apiData and also
                            // passed separately to success.
                            apiData.objectLogin = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectLogin>(){}.getType());
                            apiCallback.success(apiData, apiData.objectLogin);
                        }catch (Exception e){
                            DeBugLog.error("API_3.1_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }

                        // Runs after success or after the catch. The early return above closes the
                        // dialog itself because it skips this line.
                        dismissProgressDialog();
                    }

                    // Called when no HTTP response arrives at all. The dialog is closed first,
                    // then the caller receives the throwable's text, and finally showThrowable
                    // gets the retry listener.
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_announcement(final Activity activity, final ApiCallback<List<ApiData.ObjectAnnouncement>> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                // The dialog opens before any request object exists, so a slow reply keeps it
                // visible until one of the dismiss calls below runs.
                initProgressDialog(activity, true);
                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // Retrying needs only the activity and callback, since this request
                        // carries no parameters or token.
                        api_announcement(activity, apiCallback);
                    }
                };

                api_announcement announcement_Api = retrofit.create(api_announcement.class);
                Call<ResponseBody> call = announcement_Api.setValue();
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // The payload is a JSON array, so the TypeToken names
                            // List<ObjectAnnouncement>. An empty array yields an empty list, which
                            // is still delivered through success.
                            apiData.objectAnnouncement = gson.fromJson(apiData.data, new TypeToken<List<ApiData.ObjectAnnouncement>>(){}.getType());
                            apiCallback.success(apiData, apiData.objectAnnouncement);
                        }catch (Exception e){
                            // The tag identifies the announcement request in the debug log; each
                            // endpoint in this class uses a different tag.
                            DeBugLog.error("API_3.2_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_value(final Activity activity, final ApiCallback<ApiData.ObjectValue> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                // The token is read when networkOk runs, so a retry after the token has changed
                // sends the new value. If getToken returns null, string concatenation sends the
                // literal text "Bearer null".
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // Re-entering api_value rebuilds the header map, so the retried call picks
                        // up whatever token UserData holds at that moment.
                        api_value(activity, apiCallback);
                    }
                };

                api_value value_Api = retrofit.create(api_value.class);
                Call<ResponseBody> call = value_Api.setValue(map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Parsed into ObjectValue and kept on apiData.objectValue, so the
                            // ApiData passed to success carries both the raw data and the typed
                            // form.
                            apiData.objectValue = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectValue>(){}.getType());
                            apiCallback.success(apiData, apiData.objectValue);
                        }catch (Exception e){
                            DeBugLog.error("API_3.4_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_levelinfo(final Activity activity, final String level_id, final boolean hasLBS,
                                     final ApiCallback<ApiData.ObjectStart> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                // This is the same bearer header as the other authorised calls; it is built fresh
                // inside networkOk rather than shared between requests.
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry keeps the original level_id and hasLBS, so the repeated
                        // request asks for the same level with the same flag.
                        api_levelinfo(activity, level_id, hasLBS, apiCallback);
                    }
                };

                api_levelinfo levelinfo_Api = retrofit.create(api_levelinfo.class);
                // Arguments go to setValue in the interface's order: level_id, then hasLBS, then
                // headers.
                Call<ResponseBody> call = levelinfo_Api.setValue(level_id, hasLBS, map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Parsed into ObjectStart, the same type api_start produces, so
                            // callers of both methods receive one result shape.
                            apiData.objectStart = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectStart>(){}.getType());
                            apiCallback.success(apiData, apiData.objectStart);
                        }catch (Exception e){
                            // The tag differs from api_start's, so the log shows which of the two
                            // level requests failed even though both parse ObjectStart.
                            DeBugLog.error("API_3.5.1_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_start(final Activity activity, final String level_id, final boolean hasLBS,
                                 final ApiCallback<ApiData.ObjectStart> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry passes the same level_id and hasLBS back in, so repeating it
                        // starts the same level again.
                        api_start(activity, level_id, hasLBS, apiCallback);
                    }
                };

                api_start start_Api = retrofit.create(api_start.class);
                // Uses the same arguments as the levelinfo request, but sent through the start
                // interface.
                Call<ResponseBody> call = start_Api.setValue(level_id, hasLBS, map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Stored in the same objectStart field that api_levelinfo fills, but
                            // on a separate ApiData created for this response.
                            apiData.objectStart = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectStart>(){}.getType());
                            apiCallback.success(apiData, apiData.objectStart);
                        }catch (Exception e){
                            DeBugLog.error("API_3.5.2_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_end(final Activity activity, final String level_id, final boolean ispassed, final boolean hasLBS,
                               final ApiCallback<ApiData.ObjectEnd> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // All four original arguments are kept for the retry, including the pass
                        // result, so a repeated end request reports the same outcome.
                        api_end(activity, level_id, ispassed, hasLBS, apiCallback);
                    }
                };

                api_end end_Api = retrofit.create(api_end.class);
                // The order must match the interface: level_id, ispassed, hasLBS. Swapping the two
                // booleans would still compile but send each value under the other's name.
                Call<ResponseBody> call = end_Api.setValue(level_id, ispassed, hasLBS, map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Parsed into ObjectEnd and delivered through success together with
                            // the ApiData that holds the code.
                            apiData.objectEnd = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectEnd>(){}.getType());
                            apiCallback.success(apiData, apiData.objectEnd);
                        }catch (Exception e){
                            DeBugLog.error("API_3.6_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_concert(final Activity activity, final ApiCallback<ApiData.ObjectConcert> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry takes no extra arguments, because the only input to this
                        // request is the token read inside networkOk.
                        api_concert(activity, apiCallback);
                    }
                };

                api_concert concert_Api = retrofit.create(api_concert.class);
                Call<ResponseBody> call = concert_Api.setValue(map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // The concert data is stored on apiData.objectConcert before success
                            // is called, so the callback can read it from either argument.
                            apiData.objectConcert = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectConcert>(){}.getType());
                            apiCallback.success(apiData, apiData.objectConcert);
                        }catch (Exception e){
                            DeBugLog.error("API_3.7.1_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });


    }

    public static void api_checkin(final Activity activity, final int sessionCode,
                                   final ApiCallback<ApiData.ObjectCheckin> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                JsonObject key = new JsonObject();
                // sessionCode is an int, so Gson writes it as a JSON number: 1234 gives
                // {"sessionCode":1234}.
                key.addProperty("sessionCode", sessionCode);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The same sessionCode is reused on retry, so a repeated check-in sends an
                        // identical body.
                        api_checkin(activity, sessionCode, apiCallback);
                    }
                };

                api_checkin checkin_Api = retrofit.create(api_checkin.class);
                // The body object and the header map are both built fresh in this networkOk run
                // and handed to setValue together.
                Call<ResponseBody> call = checkin_Api.setValue(key, map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Parsed into ObjectCheckin; a parse failure skips success and reaches
                            // error through the catch.
                            apiData.objectCheckin = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectCheckin>(){}.getType());
                            apiCallback.success(apiData, apiData.objectCheckin);
                        }catch (Exception e){
                            DeBugLog.error("API_3.7.2_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });


    }

    public static void api_stock(final Activity activity, final ApiCallback<ApiData.ObjectStock> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry rebuilds only the header map, because stock takes no other
                        // input.
                        api_stock(activity, apiCallback);
                    }
                };

                api_stock stock_Api = retrofit.create(api_stock.class);
                Call<ResponseBody> call = stock_Api.setValue(map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Stock results are stored on apiData.objectStock and passed to
                            // success after the "200" check.
                            apiData.objectStock = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectStock>(){}.getType());
                            apiCallback.success(apiData, apiData.objectStock);
                        }catch (Exception e){
                            DeBugLog.error("API_3.7.3_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_leaderboard(final Activity activity, final ApiCallback<ApiData.ObjectLeaderboard> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                initProgressDialog(activity, true);
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry again reads the token through UserData, like the other
                        // authorised requests.
                        api_leaderboard(activity, apiCallback);
                    }
                };

                api_leaderboard leaderboard_Api = retrofit.create(api_leaderboard.class);
                Call<ResponseBody> call = leaderboard_Api.setValue(map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // Parsed into ObjectLeaderboard; only a "200" code reaches this line.
                            apiData.objectLeaderboard = gson.fromJson(apiData.data, new TypeToken<ApiData.ObjectLeaderboard>(){}.getType());
                            apiCallback.success(apiData, apiData.objectLeaderboard);
                        }catch (Exception e){
                            DeBugLog.error("API_3.8_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }

    public static void api_push(final Activity activity, final String token, final ApiCallback<String> apiCallback) {
        isConnection(activity, new NetworkStatusCallback() {
            public void networkOk() {

                // Unlike the other requests, this one opens no progress dialog before sending.
                JsonObject key = new JsonObject();
                key.addProperty("token", token);
                // platform is always the literal "Android"; only the token field varies between
                // calls.
                key.addProperty("platform", "Android");
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserData.getToken());

                final OnDialogListener onDialogListener = new OnDialogListener() {
                    public void resetMethod() {
                        // The retry resends the same device token that was passed in.
                        api_push(activity, token, apiCallback);
                    }
                };

                api_push push_Api = retrofit.create(api_push.class);
                Call<ResponseBody> call = push_Api.setValue(key, map);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        try {
                            final ApiData apiData = getApiData(activity, res, apiCallback, onDialogListener);

                            if (!apiData.code.equals("200")) {
                                dismissProgressDialog();
                                return;
                            }
                            // The data field is read as a string into apiData.message. success
                            // then receives the token that was sent, not anything parsed from the
                            // reply.
                            apiData.message = gson.fromJson(apiData.data, new TypeToken<String>(){}.getType());
                            apiCallback.success(apiData, token);
                        }catch (Exception e){
                            // Logged under this endpoint's tag, then reported to error like the
                            // other requests.
                            DeBugLog.error("API_3.9_e", e);
                            apiCallback.error(null, String.valueOf(e));
                        }
                        dismissProgressDialog();
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        dismissProgressDialog();
                        apiCallback.error(null, String.valueOf(t));
                        // Failure handling matches the other methods: the dialog is dismissed,
                        // error receives the throwable's text, and showThrowable gets the retry
                        // listener that resends the same token.
                        showThrowable(activity, t, onDialogListener);
                    }
                });
            }
        });
    }
}
