/*
 * Asks the user for runtime permissions and reports the outcome through OnPermissionsListener. The
 * constructor checks the requested permissions and does nothing when all are granted. Otherwise it
 * either requests them at once or first shows a rationale dialog, in both cases with request code
 * 30665. The host activity must forward the grant array for that code to
 * onRequestPermissionsResult, which calls onPermissionsGranted or onPermissionsDenied. The
 * dialog's refuse button calls onRationaleDenied, and its settings button opens this app's
 * settings page without any callback.
 */
package com.velnoto.ftvargame.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 權限 Listener.
 */
public class PermissionsListener {

    private OnPermissionsListener onPermissionsListener;

    /**
     * 詢問權限
     * @param activity 上下文
     * @param rationale 解釋原因
     * @param perms 要獲得的權限。
     */
    public PermissionsListener(final Activity activity, final String rationale, OnPermissionsListener onPermissionsListener, final String... perms) {
        this.onPermissionsListener = onPermissionsListener;

        // Returns early only when every one of perms is already granted; then no request is made
        // and no listener callback fires.
        boolean granted = true;
        for (String perm : perms) {
            granted &= ContextCompat.checkSelfPermission(activity.getApplicationContext(), perm) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            //已有授權，不再詢問。
            return;
        }

        // The null check comes first so that toLowerCase never runs on null. A null, empty, or
        // any-case "null" rationale skips the dialog; for example, "NULL" lowercases to "null" and
        // goes to direct.
        if (rationale == null || "".equals(rationale) || "null".equals(rationale.toLowerCase())) {
            direct(activity, perms);
        } else {
            indirect(activity, rationale, perms);
        }
    }

    private void direct(Activity activity, String... perms) {
        // 30665 is the request code the host must match before it forwards results here.
        ActivityCompat.requestPermissions(activity, perms, 30665);
    }

    private void indirect(final Activity activity, String rationale, final String... perms) {
        // The dialog appears only when the system says a rationale should be shown for the camera
        // permission. Otherwise the request goes out at once with no dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(rationale);

            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, perms, 30665);
                }
            });

            builder.setNegativeButton("拒絕", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPermissionsListener.onRationaleDenied();
                }
            });

            // Opens the system details page for this package in a new task. No listener callback
            // fires, so the caller learns of a grant only by checking again later.
            builder.setNeutralButton("前往設定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();

                    //以新的 task 開啟設定頁。
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    //呼叫動作
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    //指定本程式套件的資料 Uri
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

                    activity.startActivity(intent);
                }
            });

            // show does not block, so the constructor returns before the user picks a button.
            builder.show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, 30665);

        }
    }

    /**
     * 詢問權限請求的結果。
     */
    public void onRequestPermissionsResult(@NonNull int[] grantResults) {
        // An empty array goes to onPermissionsDenied. Otherwise grantResults[0] alone picks the
        // callback.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            onPermissionsListener.onPermissionsGranted();

        } else {

            onPermissionsListener.onPermissionsDenied();

        }
    }

    public interface OnPermissionsListener {
        void onPermissionsGranted();
        void onPermissionsDenied();
        void onRationaleDenied();
    }
}
