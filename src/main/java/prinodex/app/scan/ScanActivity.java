/*
 * Scans either one-dimensional barcodes or QR codes with a ZXing view, chosen by the "type" extra
 * that the two start methods set, and returns the text under ScanConstant.QRCODE_RESULT. A read is
 * accepted only when the same text has been decoded twice within the first three reads. After any
 * read without such a match, spotting restarts. The camera opens in onStart, closes in onStop, and
 * the view is destroyed in onDestroy.
 */
package prinodex.app.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends Activity implements QRCodeView.Delegate {
    private static final String TAG = "ScanActivity";
    private TextView title;
    private ImageButton left;
    private ZXingView mZXingView;
    /**
     * Decoded texts in read order. No more than four are collected before the activity finishes.
     */
    private List<String> results;
    //闪光灯
    private View iv_close_light;
    private View iv_open_light;

    public static void startQrCodeScan(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // onCreate reads this extra to pick the QR style.
        intent.putExtra("type", ScanConstant.QRCODE);
        activity.startActivityForResult(intent, ScanConstant.REQUEST_CODE);
    }

    public static void startBarCodeScan(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("type", ScanConstant.BARCODE);
        activity.startActivityForResult(intent, ScanConstant.REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        // Any value other than BARCODE, including a missing extra, falls into QR mode.
        String type = getIntent().getStringExtra("type");
        results = new ArrayList<>(3);

        left = findViewById(R.id.left);
        title = findViewById(R.id.title);
        left.setOnClickListener(view -> {
            finish();
        });
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        if (ScanConstant.BARCODE.equals(type)) {
            mZXingView.changeToScanBarcodeStyle();
            mZXingView.setType(BarcodeType.ONE_DIMENSION, null);
            mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
            title.setText("\u6761\u5f62\u7801\u626b\u63cf");
        } else {
            mZXingView.changeToScanQRCodeStyle();
            mZXingView.setType(BarcodeType.TWO_DIMENSION, null);
            mZXingView.startSpotAndShowRect();
            title.setText("\u4e8c\u7ef4\u7801\u626b\u63cf");
        }

        iv_close_light = findViewById(R.id.iv_close_light);
        iv_open_light = findViewById(R.id.iv_open_light);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground, pairing with stopCamera in onStop.
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        results.add(result);
        // Example: reads A then B give no match, so spotting restarts. A third read of A matches,
        // and the result is returned with RESULT_OK. Reads A, B and C restart as well, and a
        // fourth read makes the size 4, which finishes without setResult, so the caller gets a
        // non-OK code.
        if (!TextUtils.isEmpty(checkResults(results)) || results.size() > 3) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The newest read is stored rather than checkResults' value. The two are equal,
            // because a match between the first two reads would already have ended the scan at
            // size 2.
            bundle.putString(ScanConstant.QRCODE_RESULT, result);
            intent.putExtras(bundle);
            if(results.size() <= 3) {
                setResult(RESULT_OK, intent);
            }
            finish();
        }else{
            // Resumes recognition for the next read after a read that did not match.
            mZXingView.startSpot();
        }
    }

    /**
     * Returns the text that appears at least twice among entries 0 to 2, or null. With fewer than
     * two entries there is nothing to compare, and entries past index 2 are never examined.
     */
    private String checkResults(List<String> results) {
        if (results.size() < 2) {
            return null;
        }
        if (results.size() == 2) {
            if (results.get(0).equals(results.get(1))) {
                return results.get(0);
            }
            return null;
        }
        if (results.get(0).equals(results.get(1)) || results.get(0).equals(results.get(2))) {
            return results.get(0);
        }
        if (results.get(1).equals(results.get(2))) {
            return results.get(1);
        }
        return null;
    }

    /**
     * Required by QRCodeView.Delegate. Brightness changes and camera-open errors are both ignored.
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * Swaps the light icons and switches the view's flashlight on, and closeLight does the
     * reverse. The View parameter is not used.
     */
    public void openLight(View view) {
        iv_open_light.setVisibility(View.VISIBLE);
        iv_close_light.setVisibility(View.INVISIBLE);
        mZXingView.openFlashlight();
    }

    public void closeLight(View view) {
        iv_open_light.setVisibility(View.INVISIBLE);
        iv_close_light.setVisibility(View.VISIBLE);
        mZXingView.closeFlashlight();
    }
}
