/*
 * Tests App and ToastUtil under Robolectric, which builds the application class named in the
 * manifest. The first test checks the name App reports and finds it logged at startup. The second
 * queues two activities and checks that destroying one key finishes both and empties the queue.
 * The third checks that ToastUtil reuses one Toast and changes only its text, gravity and state.
 */
package prinodex.app.uni.wyhseven;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import prinodex.app.uni.wyhseven.utils.ToastUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStartsFromManifestAndLogsProcessName() {
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
        String name = App.getAppName(App.getApp());
        // Under Robolectric the process name equals the application id.
        assertEquals(BuildConfig.APPLICATION_ID, name);
        assertEquals(name, ShadowLog.getLogsForTag("main onCreate").get(0).msg);
    }

    @Test
    public void destroyActivityFinishesAndForgetsEveryQueuedActivity() throws Exception {
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        App.addDestroyActivity(first, "first");
        App.addDestroyActivity(second, "second");
        // Destroying one key finishes every queued activity, not only the one stored under
        // "first".
        App.destroyActivity("first");
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // destroyMap is static, so it is read with a null target.
        Field queue = App.class.getDeclaredField("destroyMap");
        queue.setAccessible(true);
        assertTrue(((Map<?, ?>) queue.get(null)).isEmpty());
    }

    @Test
    public void toastUtilReusesOneToast() {
        ToastUtil.toastMiddle("hello");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        // toastMiddle centers the toast 100 pixels down.
        assertEquals(100, toast.getYOffset());
        // A null text shows as an empty string on the same Toast, which takes the new gravity.
        ToastUtil.toast(null, Toast.LENGTH_SHORT, Gravity.TOP);
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP, toast.getGravity());
        ToastUtil.toastHide();
        // toastHide cancels that single shared Toast.
        assertTrue(shadowOf(toast).isCancelled());
    }
}
