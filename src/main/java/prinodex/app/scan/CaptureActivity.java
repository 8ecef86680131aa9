/*
 * Shows a camera preview that decodes QR codes and returns the first decoded text to the calling
 * activity as an OK result under ScanConstant.QRCODE_RESULT. startQrCodeScan launches it for a
 * result behind a static flag that onDestroy clears, so repeat launches through that method are
 * ignored meanwhile. The views and decoder are wired only after the camera permission request
 * reports every permission granted. The two light buttons swap visibility and flip a shared torch
 * flag that is pushed to the reader view.
 */
package prinodex.app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.permissionx.guolindev.PermissionX;

public class CaptureActivity extends FragmentActivity implements QRCodeReaderView.OnQRCodeReadListener,
        View.OnClickListener {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all instances: set when startQrCodeScan launches and cleared in
     * onDestroy. While it is true, further startQrCodeScan calls return without starting anything.
     */
    private static boolean isRunning = false;
    private ImageButton left;
    private TextView title;
    private PointsOverlayView pointsOverlayView; //绘制识别到的点
    private QRCodeReaderView qrCodeReaderView;
    /**
     * Latches on the first decode so that later callbacks from the decoding view are ignored. It
     * is never reset, so each activity instance reports at most one result.
     */
    private boolean isGetQrCodeInfo;
    //闪光灯状态
    private boolean torchEnabled;
    //闪光灯
    private View iv_close_light;
    private View iv_open_light;

    /**
     * The launch uses ScanConstant.REQUEST_CODE, so the caller's onActivityResult receives the
     * decoded text under that code.
     */
    public static void startQrCodeScan(Activity activity) {
        if(isRunning){
            return;
        }
        isRunning = true;
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, ScanConstant.REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        // init is called only from the request callback when every requested permission is
        // granted. If the user refuses, the layout stays shown but no listener is registered and
        // nothing is decoded.
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "\u626b\u63cf\u4e8c\u7ef4\u7801\u9700\u8981\u4f7f\u7528\u6444\u50cf\u5934", "\u5141\u8bb8",
                            "\u4e0d\u5141\u8bb8");
                })

                .onForwardToSettings((scope, deniedList) -> {
                    scope.showForwardToSettingsDialog(deniedList,
                            "\u60a8\u9700\u8981\u5230\u7cfb\u7edf\u8bbe\u7f6e\u5185\u5f00\u542f\u6444\u50cf\u5934\u6743\u9650", "\u786e\u5b9a", "\u53d6\u6d88");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        init();
                    }
                });

    }

    /**
     * Binds the toolbar, hides the right-side button, makes the left button finish the activity
     * and registers this activity as the decode listener. The torch is set from torchEnabled,
     * which is still false on the first call, so it starts off.
     */
    private void init() {
        left = findViewById(R.id.left);
        title = findViewById(R.id.title);
        title.setText("\u4e8c\u7ef4\u7801\u626b\u63cf");
        findViewById(R.id.right).setVisibility(View.GONE);
        left.setOnClickListener(view -> {
            finish();
        });
        pointsOverlayView = findViewById(R.id.points_overlay_view);
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);
        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);
        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(torchEnabled);
        // Use this function to set front camera preview
        qrCodeReaderView.setFrontCamera();
        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

        //设置闪光灯
        iv_close_light = findViewById(R.id.iv_close_light);
        // Both light views share onClick. Which one is visible mirrors the current torch state.
        iv_close_light.setOnClickListener(this);
        iv_open_light = findViewById(R.id.iv_open_light);
        iv_open_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch swaps the icons and then toggles. For example, starting with the torch off,
        // tapping iv_close_light shows iv_open_light and flips torchEnabled from false to true.
        int id = v.getId();
        if (id == R.id.iv_close_light) {
            iv_open_light.setVisibility(View.VISIBLE);
            iv_close_light.setVisibility(View.INVISIBLE);
            toggleFlashLight();
        } else if (id == R.id.iv_open_light) {
            iv_open_light.setVisibility(View.INVISIBLE);
            iv_close_light.setVisibility(View.VISIBLE);
            toggleFlashLight();
        }
    }

    /**
     * Keeps the field and the reader view in step by flipping the flag and then pushing it.
     * Calling it twice returns the torch to its earlier state.
     */
    private void toggleFlashLight() {
        torchEnabled = !torchEnabled;
        qrCodeReaderView.setTorchEnabled(torchEnabled);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if(isGetQrCodeInfo){
            return;
        }
        isGetQrCodeInfo = true;
        // Draws the detected corner points over the preview so they are visible before the
        // activity closes.
        pointsOverlayView.setPoints(points);
        // The 200 ms pause runs on a separate thread, so the thread that delivered the callback is
        // not blocked while the overlay stays on screen. If the sleep is interrupted, the trace is
        // printed and the result is still delivered.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                onScanQRCodeSuccess(text);
            }
        }.start();
    }


    /**
     * Stores the text under QRCODE_RESULT, sets RESULT_OK and finishes.
     * ScanModule.onActivityResult reads the same key.
     */
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(ScanConstant.QRCODE_RESULT, result);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static guard lets a later startQrCodeScan open the scanner again.
        isRunning = false;
        super.onDestroy();
    }
}
