/*
 * Offers static logging calls in overloads for strings, throwables, ints and JSON, plus start and
 * package or class name helpers; ApiTool and FacebookLogin call them on failures. Because every
 * body is empty, those calls print nothing, and failure details routed here are dropped.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

// Logging is switched off: every method is a no-op.
public class DeBugLog {
    /**
     * Permit count for the semaphore; with one permit, at most one holder can have it at a time.
     */
    private static final int thread = 1;
    private static final Semaphore semaphore = new Semaphore(thread);

    public static void start() {
    }

    public static void getPackageName(Context context) {
    }

    public static void getClassName(final Context context) {
    }

    public static void e(final Throwable t) {
    }

    public static void e(final String tip, final Throwable t) {
    }

    public static void error(final Throwable t) {
    }

    public static void error(final String tip, final Throwable t) {
    }

    public static void e(final String sThrow) {
    }

    public static void e(final String tag, final String sThrow) {
    }

    public static void e(final int i) {
    }

    public static void e(final String s, final int i) {
    }

    public static void e(JSONObject json) {
    }

    public static void e(final String tag, JSONObject json) {
    }

    public static void v(final Exception e) {
    }

    public static void v(final String sThrow) {
    }

    public static void v(final String tag, final String sThrow) {
    }

    public static void v(final String tag, final Exception e) {
    }

    public static void json(final String json) {
    }

    public static void json(final String tag, final String json) {
    }
}
