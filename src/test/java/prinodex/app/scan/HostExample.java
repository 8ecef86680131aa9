/*
 * Loads the module class named first in the plugin registration, hands it the page and calls each
 * JS method in turn. For each call it takes the activity the page started for a result and builds
 * that activity from the same intent. It then feeds it one synthetic camera frame until it
 * finishes or 100 rounds pass. Last, it hands the scanner's result code and data back to the
 * module's onActivityResult.
 */
package prinodex.app.scan;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start: does the uni-app host's part under Robolectric. The app starts from the manifest, the user
 * grants the camera, a page of the host's registers the module from dcloud_uniplugins.json and calls
 * scan and barScan by their JS names; the camera sees the texts given as -Dscan.text and -DbarScan.text
 * (a QR code, a CODE_128 barcode), and each callback's value is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * An empty FragmentActivity serves as the host page that starts the scanners and receives
     * their results.
     */
    public static class HostPage extends FragmentActivity {
    }

    @Test
    public void run() throws Exception {
        // Granted before any call, so no permission dialog comes ahead of the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostPage page = Robolectric.setupActivity(HostPage.class);
        String registration = new String(page.getAssets().open("dcloud_uniplugins.json").readAllBytes(),
                StandardCharsets.UTF_8);
        // Only the first plugin of the first nativePlugins entry is used, so the module must be
        // listed there first.
        JSONObject plugin = new JSONObject(registration).getJSONArray("nativePlugins").getJSONObject(0)
                .getJSONArray("plugins").getJSONObject(0);
        // The class named there must extend UniModule and have a public no-argument constructor.
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
        module.mWXSDKInstance = new UniModule.Instance(page);
        call(module, page, "scan", R.id.qrdecoderview, BarcodeFormat.QR_CODE);
        call(module, page, "barScan", R.id.zxingview, BarcodeFormat.CODE_128);
    }

    private static void call(UniModule module, Activity page, String jsName, int viewId, BarcodeFormat format)
            throws Exception {
        Method method = module.getClass().getMethod(jsName, UniJSCallback.class);
        // A method without the UniJSMethod mark fails the run instead of being called.
        if (!method.isAnnotationPresent(UniJSMethod.class)) {
            throw new IllegalStateException(jsName + " is no JS method");
        }
        // The callback prints each value it gets, so a scan that ends with no result prints
        // nothing.
        method.invoke(module, (UniJSCallback) data -> System.out.println(jsName + " callback: " + data));
        // If the method started no activity for a result, this is null and the next line throws.
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // setup runs create, start and resume, so the scanner's view is on screen before any frame
        // arrives.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
        Activity scanner = controller.get();
        // Without the system property the text is the JS name plus " text", for example "scan
        // text".
        byte[] frame = Frames.of(System.getProperty(jsName + ".text", jsName + " text"), format);
        // Runs at most 100 rounds with a 20 ms sleep each, about two seconds, and stops as soon as
        // the scanner calls finish.
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
            Frames.play(scanner, viewId, frame);
            // Runs posted work, such as the read that the ZXingView stub posts after a decode.
            idleMainLooper();
            Thread.sleep(20);
        }
        // Uses the request code from the original start, so the module can match the result to its
        // own request.
        module.onActivityResult(next.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Destroying the scanner frees its camera before the next call opens one.
        controller.pause().stop().destroy();
    }
}
