/*
 * Holds one decoded API reply: the status code, message and raw data text as strings, plus one
 * typed field for each kind of reply, where each nested class mirrors the JSON object that one
 * call returns. All fields are public and are assigned from outside. newInstance only builds an
 * empty holder, so every field stays null or zero until something sets it.
 */
package com.velnoto.ftvargame.api;

import java.util.List;

/**
 * 一次 API 回覆的內容：status_code、message、原始的 data 文字，以及 data 解析後的物件。
 */
public class ApiData {
    public String code;
    public String message;
    public String data;

    public ObjectLogin objectLogin;
    public List<ObjectAnnouncement> objectAnnouncement;
    public ObjectValue objectValue;
    public ObjectStart objectStart;
    public ObjectEnd objectEnd;
    public ObjectConcert objectConcert;
    public ObjectCheckin objectCheckin;
    public ObjectStock objectStock;
    public ObjectLeaderboard objectLeaderboard;

    public static ApiData newInstance() {
        return new ApiData();
    }

    public static class ObjectLogin {
        public String api_token;
        public String name;
        public String picture_url;
        public String email;
        public String phone_number;
    }

    public static class ObjectAnnouncement {
        public String img;
        public String content;
    }

    public static class ObjectValue {
        public List<String> passed;
        public int times;
        public int totalscore;
    }

    public static class ObjectStart {
        public int targetscore;
        public int gametime;
    }

    public static class ObjectEnd {
        public int times;
        public int score;
        public int totalscore;
    }

    public static class ObjectConcert {
        public String qrcode;
        public String session;
    }

    public static class ObjectCheckin {
    }

    public static class ObjectStock {
        public int stock1006;
        public int stock1007;
    }

    /**
     * The signed-in player's own row is the entry in selfRank whose rank equals selfRanking, which
     * is how ApiTest finds it.
     */
    public static class ObjectLeaderboard {
        public int selfRanking;
        public List<ObjectUser> users;
        public List<ObjectUser> selfRank;
    }

    public static class ObjectUser {
        public int rank;
        public String name;
        public int totalscore;
    }
}
