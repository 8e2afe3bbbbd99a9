/*
 * Runs a portrait camera preview on a SurfaceView and scans one frame at a time for a QR code with
 * ZXing's QRCodeReader. The camera opens in onResume, or after the permission is granted. Preview
 * starts once both the camera and the surface exist, whichever comes second, tracked by mCamera
 * and mSurfaceReady. Each frame comes through a one-shot preview callback: onPreviewFrame either
 * finishes with the decoded text or asks for the next frame. onPause releases the camera, and a
 * failure to open it or start the preview ends the activity.
 */
package com.braralor.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Full-screen camera preview that looks for a QR code in each frame. The decoded text is returned
 * in the "res_text" extra with RESULT_OK; back or a refused camera gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera uses it to decide whether it
     * can start the preview itself.
     */
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
        // While the permission is missing, openCamera returns early, and
        // onRequestPermissionsResult opens the camera once the permission is granted.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results, as after an interrupted request, count as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        // Both onResume and the permission result call this method, so the null check prevents a
        // second open.
        if (mCamera != null || !hasCameraPermission()) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters p = mCamera.getParameters();
            List<String> focusModes = p.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it, because setParameters throws
            // on an unsupported value.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(p);
            }
            // Rotates only what is shown on screen; the bytes handed to onPreviewFrame keep the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            // Registered before the preview starts, so the first frame is delivered.
            mCamera.setOneShotPreviewCallback(this);
            // Otherwise surfaceCreated starts the preview once the surface exists.
            if (mSurfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            // No back camera (open() gives null) or the camera is in use.
            finish();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // The camera can still be null here while the permission request is pending.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The current preview size gives the dimensions of the data buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("res_text", text));
            finish();
        } else {
            // One frame at a time: ask for the next one only when this one is done.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes a QR code in a preview frame (NV21/YUV, luminance plane first).
     *
     * @return the text, or null when the frame holds no readable QR code
     */
    public static String decode(byte[] data, int width, int height) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
