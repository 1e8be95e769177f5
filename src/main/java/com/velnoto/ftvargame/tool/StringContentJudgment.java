/*
 * Treats missing, blank and literal null text alike; for example " NULL " is trimmed and
 * lowercased, then counted as empty.
 */
package com.velnoto.ftvargame.tool;

/**
 * 判斷字串是否沒有內容
 */
public class StringContentJudgment {

    /**
     * @return null、空白或 "null"（不分大小寫）時為 true
     */
    public static boolean contentJudgmentToBoolean(String content) {
        return content == null || content.trim().isEmpty() || "null".equals(content.trim().toLowerCase());
    }
}
