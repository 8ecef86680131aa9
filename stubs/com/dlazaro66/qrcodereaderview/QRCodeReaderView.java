// Replacement for com.dlazaro66.qrcodereaderview, which no registry serves: a camera preview that
// reads QR codes from its frames with ZXing core, with only the members that CaptureActivity calls.
package com.dlazaro66.qrcodereaderview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private long autofocusInterval;
    private boolean torchEnabled;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private Camera.Size previewSize;
    private final Runnable autofocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null && autofocusInterval > 0) {
                camera.autoFocus(null);
                postDelayed(this, autofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMillis) {
        autofocusInterval = intervalMillis;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public void setFrontCamera() {
        setCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void setBackCamera() {
        setCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The chosen camera replaces the open one at once, or opens when the view comes on screen. */
    private void setCamera(int facing) {
        this.facing = facing;
        if (isAttachedToWindow()) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * This stub opens the camera on attach and releases it on detach, while the library opens it
     * in surfaceCreated and releases it in surfaceDestroyed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseCamera();
        super.onDetachedFromWindow();
    }

    private void openCamera() {
        if (camera != null || getContext().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        camera = Camera.open(id);
        previewSize = camera.getParameters().getPreviewSize();
        setTorchEnabled(torchEnabled);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        post(autofocus);
    }

    private void releaseCamera() {
        if (camera != null) {
            removeCallbacks(autofocus);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Frames come on the thread that opened the camera, the main one. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decodingEnabled || listener == null) {
            return;
        }
        int width = previewSize.width;
        int height = previewSize.height;
        Result result;
        try {
            // In this stub, decoding runs here in the preview callback, while the library decodes
            // each frame in a background task and reports back on the main thread.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            return;
        }
        // from the frame's pixels to the view's
        float scaleX = getWidth() > 0 ? (float) getWidth() / width : 1;
        float scaleY = getHeight() > 0 ? (float) getHeight() / height : 1;
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < points.length; i++) {
            // This stub scales points only by the width and height ratios, while the library also
            // maps them through the display orientation and mirrors them for the front camera.
            points[i] = new PointF(resultPoints[i].getX() * scaleX, resultPoints[i].getY() * scaleY);
        }
        listener.onQRCodeRead(result.getText(), points);
    }
}
