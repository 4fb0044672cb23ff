package com.lormeDex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import devices.Camera;

/**
 * Reads a QR code from the camera's preview frames. It answers with the result code, which
 * CustomerFragment reads: 1 with the text in the extra "code", or 3 when the camera may not be
 * used. Back leaves with RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

    static final int RESULT_SCANNED = 1;
    static final int RESULT_NO_CAMERA = 3;
    private static final int PER_CAMERA = 1;
    /** Pause between two frames, in ms. */
    private static final int FRAME_DELAY = 200;

    private ImageView preview;
    private final Handler handler = new Handler();
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            scanFrame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setContentView(preview);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            handler.post(scan);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PER_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.post(scan);
        } else {
            setResult(RESULT_NO_CAMERA);
            finish();
        }
    }

    /** Shows the current frame and decodes it; without a code it looks again after FRAME_DELAY. */
    private void scanFrame() {
        Bitmap frame = Camera.nextFrame();
        if (frame != null) {
            preview.setImageBitmap(frame);
            String code = decode(frame);
            if (code != null) {
                setResult(RESULT_SCANNED, new Intent().putExtra("code", code));
                finish();
                return;
            }
        }
        handler.postDelayed(scan, FRAME_DELAY);
    }

    /** The text of the QR code in the frame, or null when there is none to read. */
    static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(scan);
        super.onDestroy();
    }
}
