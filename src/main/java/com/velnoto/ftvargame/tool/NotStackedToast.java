/*
 * Keeps the last Toast in a static field and cancels it before the next one is shown.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 同時只顯示一個 Toast，新的取代還在顯示的那一個
 */
public class NotStackedToast {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
