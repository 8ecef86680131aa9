package prinodex.app.scan;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Plays the camera: NV21 frames of Robolectric's 640x480 preview, handed to the camera a view opened. */
public final class Frames {
    private Frames() {
    }

    /** A QR code of 300x300 or a barcode of 480x120 (black on white) in the frame's middle. */
    public static byte[] of(String text, BarcodeFormat format) throws WriterException {
        boolean qr = format == BarcodeFormat.QR_CODE;
        BitMatrix code = new MultiFormatWriter().encode(text, format, qr ? 300 : 480, qr ? 300 : 120);
        // NV21: a 640x480 Y plane, then a quarter-size VU plane twice as wide, 640*480*3/2 =
        // 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Only the Y plane is made white; the readers use luminance alone.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        // Centred: a 300 QR code leaves 170 px at each side and 90 above.
        int left = (640 - code.getWidth()) / 2;
        int top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 in the Y plane, so the code reads black on white.
                    frame[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** The camera that the activity's scanner view (QRCodeReaderView, or ZXingView under QRCodeView) holds. */
    public static Camera camera(Activity activity, int viewId) throws ReflectiveOperationException {
        View view = activity.findViewById(viewId);
        // ZXingView's camera is a private field declared in QRCodeView, so the lookup goes to that
        // class.
        Class<?> type = view instanceof QRCodeView ? QRCodeView.class : view.getClass();
        Field field = type.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    public static void play(Activity activity, int viewId, byte[] frame) throws ReflectiveOperationException {
        // Hands the frame to the preview callback that the view set on its camera.
        shadowOf(camera(activity, viewId)).invokePreviewCallback(frame);
    }
}
