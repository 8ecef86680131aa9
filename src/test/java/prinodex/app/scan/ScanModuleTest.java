/*
 * Tests ScanModule the way a host page uses it. Each JS call starts CaptureActivity (scan) or
 * ScanActivity (barScan) for a result, and started builds that activity from the recorded intent.
 * Frames then feeds it camera frames, and handBack passes its result to onActivityResult. The
 * callbacks append to lists, so the assertions see exactly which values reached the JS side and in
 * what order. setUp gives every test a granted camera, a fresh page and a fresh module, and
 * tearDown destroys the scanner the test last built.
 */
package prinodex.app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.permissionx.guolindev.dialog.RationaleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanModuleTest {
    /**
     * Filled by callbacks registered as received::add; an empty list means no value reached the
     * callback.
     */
    private final List<Object> received = new ArrayList<>();
    private FragmentActivity page;
    private ScanModule module;
    /**
     * The last scanner built by started; tearDown destroys it unless a test has already destroyed
     * it and set it to null.
     */
    private ActivityController<? extends Activity> scanner;

    @Before
    public void setUp() {
        // The refusal test overrides this grant with denyPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page = Robolectric.setupActivity(FragmentActivity.class);
        module = new ScanModule();
        // The module starts its activities from this page, so the page's shadow records every
        // intent that starts a scanner.
        module.mWXSDKInstance = new UniModule.Instance(page);
    }

    /** CaptureActivity's guard lasts until it is destroyed. */
    @After
    public void tearDown() {
        if (scanner != null) {
            scanner.pause().stop().destroy();
        }
    }

    private <T extends Activity> T started(Class<T> type) {
        // Taking the intent removes it from the shadow's queue, so a second call returns the next
        // intent or null.
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Both the module's starts and ScanActivity.startQrCodeScan are expected to use
        // ScanConstant.REQUEST_CODE.
        assertEquals(ScanConstant.REQUEST_CODE, next.requestCode);
        // setup drives create, start and resume, so the scanner's camera preview is already
        // running when started returns.
        scanner = Robolectric.buildActivity(type, next.intent).setup();
        return type.cast(scanner.get());
    }

    private void handBack(Activity activity) {
        // Passes whatever the activity set; an activity that set nothing gives RESULT_CANCELED
        // with null data.
        module.onActivityResult(ScanConstant.REQUEST_CODE, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    private static Intent result(String text) {
        return new Intent().putExtra(ScanConstant.QRCODE_RESULT, text);
    }

    /** Plays a frame to ScanActivity's camera and lets the read come back. */
    private static void play(ScanActivity scan, String text, BarcodeFormat format) throws Exception {
        // Frames.play calls the preview callback at once, but the ZXingView stub reports a read
        // with post(). idleMainLooper must therefore run before the read is seen.
        Frames.play(scan, R.id.zxingview, Frames.of(text, format));
        idleMainLooper();
    }

    @Test
    public void scanReadsQrCodeAndCallsBack() throws Exception {
        module.scan(received::add);
        CaptureActivity capture = started(CaptureActivity.class);
        // The QRCodeReaderView stub decodes during this call and passes the text and points to
        // CaptureActivity's listener.
        Frames.play(capture, R.id.qrdecoderview, Frames.of("hello", BarcodeFormat.QR_CODE));
        // the result comes from CaptureActivity's own thread after 200 ms
        for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
            // The loop runs at most 100 sleeps of 20 ms, about two seconds, and stops once
            // CaptureActivity finishes.
            Thread.sleep(20);
        }
        handBack(capture);
        assertEquals(List.of("hello"), received);
        Field points = PointsOverlayView.class.getDeclaredField("points");
        points.setAccessible(true);
        // "hello" fits QR version 1, which has no alignment pattern, so ZXing reports only the
        // three finder points, and all three reach the overlay.
        assertEquals(3, ((PointF[]) points.get(capture.findViewById(R.id.points_overlay_view))).length);
    }

    @Test
    public void oneCaptureAtATimeNewerCallbackWinsEmptyOrCanceledDropped() {
        List<Object> first = new ArrayList<>();
        module.scan(first::add);
        // A second scan before any result replaces the first callback and starts no second
        // CaptureActivity, as the next assertion checks.
        module.scan(received::add);
        started(CaptureActivity.class);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // An empty text is not passed to the callback.
        module.onActivityResult(ScanConstant.REQUEST_CODE, Activity.RESULT_OK, result(""));
        // A canceled result is dropped even though it carries text.
        module.onActivityResult(ScanConstant.REQUEST_CODE, Activity.RESULT_CANCELED, result("y"));
        module.onActivityResult(ScanConstant.REQUEST_CODE, Activity.RESULT_OK, result("x"));
        // The callback survived both dropped results and got "x", while the first list stays empty
        // because the second scan replaced its callback.
        assertEquals(List.of(), first);
        assertEquals(List.of("x"), received);
    }

    @Test
    public void pageDestroyedDropsCallback() {
        module.barScan(received::add);
        // After the page is destroyed a late result reaches no callback; no scanner is built here,
        // so tearDown has nothing to destroy.
        module.onActivityDestroy();
        module.onActivityResult(ScanConstant.REQUEST_CODE, Activity.RESULT_OK, result("x"));
        assertEquals(List.of(), received);
    }

    @Test
    public void barScanReadsBarcodesOnlyUntilTwoOfThreeAgree() throws Exception {
        module.barScan(received::add);
        ScanActivity scan = started(ScanActivity.class);
        // In barcode mode the QR frame is not read, so it does not count toward agreement.
        play(scan, "qr", BarcodeFormat.QR_CODE);
        play(scan, "A", BarcodeFormat.CODE_128);
        play(scan, "B", BarcodeFormat.CODE_128);
        // After A and B, no two recent reads agree, so the scan stays open.
        assertFalse(scan.isFinishing());
        // With A, B, B, two of the last three reads agree, so ScanActivity finishes with B.
        play(scan, "B", BarcodeFormat.CODE_128);
        assertTrue(scan.isFinishing());
        handBack(scan);
        assertEquals(List.of("B"), received);
    }

    @Test
    public void fourDifferentReadsCloseWithNoResult() throws Exception {
        module.barScan(received::add);
        ScanActivity scan = started(ScanActivity.class);
        for (String text : new String[] {"A", "B", "C", "D"}) {
            // Checked before each frame: three different reads leave the scan open, and only the
            // fourth closes it.
            assertFalse(scan.isFinishing());
            play(scan, text, BarcodeFormat.CODE_128);
        }
        assertTrue(scan.isFinishing());
        // Closing this way sets RESULT_CANCELED, so handBack delivers nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        handBack(scan);
        assertEquals(List.of(), received);
    }

    @Test
    public void qrModeReadsQrCodesOnly() throws Exception {
        // startQrCodeScan starts ScanActivity straight from the page, without the module, so the
        // result is read from the activity itself.
        ScanActivity.startQrCodeScan(page);
        ScanActivity scan = started(ScanActivity.class);
        // In QR mode the CODE_128 frame is not read; the two equal QR reads then finish the scan
        // with "qr".
        play(scan, "bar", BarcodeFormat.CODE_128);
        play(scan, "qr", BarcodeFormat.QR_CODE);
        play(scan, "qr", BarcodeFormat.QR_CODE);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("qr", shadowOf(scan).getResultIntent().getStringExtra(ScanConstant.QRCODE_RESULT));
    }

    /** Each press swaps the icons and switches the torch, as the camera sees it; back closes with no callback. */
    private void assertLightIconsSwitchTorchAndBackCloses(Activity activity, int viewId) throws Exception {
        View off = activity.findViewById(R.id.iv_close_light);
        View on = activity.findViewById(R.id.iv_open_light);
        assertEquals(View.INVISIBLE, on.getVisibility());
        // Clicking the visible off icon turns the torch on and swaps which icon shows.
        off.performClick();
        assertTorch(activity, viewId, Camera.Parameters.FLASH_MODE_TORCH, on, off);
        on.performClick();
        assertTorch(activity, viewId, Camera.Parameters.FLASH_MODE_OFF, off, on);
        // The back button finishes the activity and leaves nothing for the callback.
        activity.findViewById(R.id.left).performClick();
        assertTrue(activity.isFinishing());
        handBack(activity);
        assertEquals(List.of(), received);
    }

    private static void assertTorch(Activity activity, int viewId, String mode, View shown, View hidden)
            throws Exception {
        // Reads the flash mode from the camera the view holds, so the check covers the camera's
        // own parameters and not just the icons.
        assertEquals(mode, Frames.camera(activity, viewId).getParameters().getFlashMode());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }

    @Test
    public void lightIconsAndBackButtonInBothScreens() throws Exception {
        module.scan(received::add);
        assertLightIconsSwitchTorchAndBackCloses(started(CaptureActivity.class), R.id.qrdecoderview);
        // The capture screen is destroyed here, not in tearDown, so barScan can start
        // ScanActivity. started then replaces scanner with the new controller.
        scanner.pause().stop().destroy();
        module.barScan(received::add);
        assertLightIconsSwitchTorchAndBackCloses(started(ScanActivity.class), R.id.zxingview);
    }

    @Test
    public void scanActivityHoldsCameraOnlyWhileStarted() throws Exception {
        module.barScan(received::add);
        ScanActivity scan = started(ScanActivity.class);
        // Read by reflection from QRCodeView's private camera field.
        Camera first = Frames.camera(scan, R.id.zxingview);
        assertTrue(shadowOf(first).isPreviewing());
        scanner.pause().stop();
        // Pausing and stopping must hand the camera back.
        assertTrue(shadowOf(first).isReleased());
        // Starting again opens a new camera; Frames.play looks up the current one, so the frames
        // reach it.
        scanner.start();
        play(scan, "A", BarcodeFormat.CODE_128);
        play(scan, "A", BarcodeFormat.CODE_128);
        // Two equal reads of A are enough to finish.
        assertTrue(scan.isFinishing());
        Camera second = Frames.camera(scan, R.id.zxingview);
        scanner.stop().destroy();
        // Cleared so tearDown does not destroy this controller a second time.
        scanner = null;
        // The camera opened on restart is released by stop as well.
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void refusedCameraShowsExplainThenSettingsDialogAndNoScanner() {
        // Denied, so the request goes through PermissionX's dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Gives the package manager the camera permission group, with a system label and icon, for
        // the dialog to show.
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = "android.permission-group.CAMERA";
        group.packageName = "android";
        group.labelRes = page.getResources().getIdentifier("permgrouplab_camera", "string", "android");
        group.icon = android.R.drawable.ic_menu_camera;
        shadowOf(page.getPackageManager()).addPermissionGroupInfo(group);
        module.scan(received::add);
        // Runs the posted work that shows the explain dialog.
        idleMainLooper();
        RationaleDialog explain = (RationaleDialog) ShadowDialog.getLatestDialog();
        // The positive button asks the system for the permission, and the shadow records that
        // request.
        explain.getPositiveButton().performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Answers the request as refused, as the system would after the user declines.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idleMainLooper();
        // A second, different dialog now offers the settings screen, and its negative button
        // closes it.
        RationaleDialog settings = (RationaleDialog) ShadowDialog.getLatestDialog();
        assertNotSame(explain, settings);
        settings.getNegativeButton().performClick();
        idleMainLooper();
        // the system's own request was the only activity started
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());
        // No scanner was started and no value reached the callback.
        assertEquals(List.of(), received);
    }
}
