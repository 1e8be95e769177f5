/*
 * A surface view that shows either a live camera preview or a fixed background image. openCamera
 * only records the mode and swaps the background. The camera is opened in surfaceCreated and
 * released by onPause or when the surface is destroyed. The mode must therefore be set before the
 * surface is created to take effect.
 */
package com.velnoto.ftvargame.tool.ar_tool;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnoto.ftvargame.tool.DeBugLog;

/**
 * 遊戲背景：AR 模式顯示相機預覽，否則顯示關卡背景圖
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private int backgroundId;
    private boolean cameraMode;
    private Camera camera;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    /**
     * @param open true 顯示相機預覽（surface 建立時開啟），false 顯示背景圖
     */
    public void openCamera(boolean open) {
        cameraMode = open;
        // Resource 0 clears the background so the preview surface shows through.
        setBackgroundResource(open ? 0 : backgroundId);
    }

    /**
     * 停止預覽並釋放相機
     */
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Returns early in image mode or when a camera is already held, so a repeated surface
        // creation never opens a second camera.
        if (!cameraMode || camera != null) return;
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // 無法使用相機時改顯示背景圖
            DeBugLog.e("CameraView", e);
            onPause();
            setBackgroundResource(backgroundId);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onPause();
    }
}
