/*
 * Exposes scan and barScan to the uni-app JavaScript side. Each stores the caller's callback,
 * requests camera permission through PermissionX on the hosting activity, and on a full grant
 * starts CaptureActivity for QR codes or ScanActivity in barcode mode. Both scanners answer with
 * the same request code, so onActivityResult cannot tell them apart and hands any non-empty OK
 * text to the stored callback. The callback is cleared when the host activity is destroyed.
 */
package prinodex.app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 描述：二维码扫描
 */
public class ScanModule extends UniModule {
    public static final String TAG = "ScanModule";
    /**
     * A single slot: each scan or barScan call overwrites it, so with overlapping calls only the
     * latest caller receives a reply.
     */
    private UniJSCallback jsCallback;

    @UniJSMethod
    public void scan(UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;
        // Precondition: the instance's context must be a FragmentActivity, because both casts
        // require it.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        PermissionX.init((FragmentActivity) activity)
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
                        // CaptureActivity ignores this launch while its static guard is set, and
                        // the stored callback then waits for a later result.
                        CaptureActivity.startQrCodeScan(activity);
                    }
                });
    }

    @UniJSMethod
    public void barScan(UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;
        Activity activity = (Activity) mWXSDKInstance.getContext();
        PermissionX.init((FragmentActivity) activity)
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
                        // ScanActivity has no launch guard, so each granted request starts a new
                        // instance.
                        ScanActivity.startBarCodeScan(activity);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A scanner that closes without setResult gives a non-OK code, handled above, so the
        // callback is not invoked and the JS side gets no reply. Empty text is dropped the same way.
        if (requestCode == ScanConstant.REQUEST_CODE && data != null) {
            // Reads the key that both scanners write.
            String result = data.getStringExtra(ScanConstant.QRCODE_RESULT);
            if(jsCallback != null && !TextUtils.isEmpty(result)) {
                jsCallback.invoke(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        // Once this is null, onActivityResult skips the invoke for any result that arrives
        // afterward.
        jsCallback = null;
        super.onActivityDestroy();
    }

}
