/*
 * Scans a code from the camera preview and returns its text as the SCAN_RESULT extra with
 * RESULT_OK. The camera opens only once permission is granted and the preview surface exists. For
 * that reason openCamera is tried from onResume, surfaceCreated and the permission result, and the
 * first call that finds both conditions met starts the preview. Each preview frame is rotated and
 * passed to the zxing reader until one decodes.
 */
package com.pellerex.zoobii.ui.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 扫描二维码/条形码，结果以 "SCAN_RESULT" 返回给调用页面(requestCode 111)
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private TextView tvHint;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks. openCamera waits for it because the preview needs a created
     * surface.
     */
    private boolean hasSurface = false;
    private Camera camera;
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        tvHint = (TextView) findViewById(R.id.capture_hint);
        SurfaceView surfaceView = new SurfaceView(this);
        ((FrameLayout) findViewById(R.id.capture_preview)).addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        PermissionApp(Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result closes the screen with a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            CommonUtils.showToast(mContext, "无相机权限,无法扫描!");
            finish();
        }
    }

    /**
     * 有权限且预览界面已创建时打开相机并开始预览
     */
    private void openCamera() {
        // Also returns when the camera is already open, so repeated calls from the three entry
        // points open it only once.
        if (camera != null || !hasSurface
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            tvHint.setText("相机打开失败!");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before stopping and releasing ends frame delivery to
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // 预览已旋转90度显示，亮度数据同样旋转后再识别，条形码才与画面方向一致
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the first width × height bytes, the luminance plane, are read. Pixel (x, y)
                // goes to row x, column height-1-y. With width 4 and height 2, (0,0) lands at
                // index 1 and (3,1) at 3×2+0 = 6.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The rotated image is height pixels wide and width pixels tall, so the two sizes swap
        // here. The whole area is scanned without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                0, 0, height, width, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // On success the camera closes before the result is set and the screen finishes.
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 本帧未识别到，等待下一帧
        } finally {
            // The reader is reset after every attempt, found or not, before it sees the next
            // frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera itself is released in onPause.
        hasSurface = false;
    }
}
