/*
 * Checks the settings and host screens and the crash handling they control. crash throws an
 * uncaught exception on a fresh thread and joins it, so the default handler has finished before
 * the test asserts. The switches are read back through ToolPreference and Config, and a host
 * change is proven by signing in against a second Server whose user data differs.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.os.Process;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.tools.ToolPreference;
import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** Throws an exception that nothing catches, on a thread of its own. */
    private static void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("thrown on purpose by the test");
        });
        thread.start();
        // join returns only after the thread has died, which is after its uncaught exception went
        // to the handler.
        thread.join();
    }

    @Test
    public void theSwitchesWriteTheirPreferences() throws Exception {
        NewScreenActivity main = signIn("zhangsan", "123456");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = start(SettingsActivity.class, nextStarted());
        // Each click flips a switch: capture from on to off and auto-fill from off to on, as the
        // assertions below expect.
        click(settings, R.id.settings_global_capture);
        click(settings, R.id.settings_auto_fill);
        type(settings, R.id.settings_auto_fill_path, "/sdcard/附件");
        assertFalse(ToolPreference.get().getBoolean("global_capture"));
        assertTrue(ToolPreference.get().getBoolean("auto_fill_attachment"));
        assertEquals("/sdcard/附件", ToolPreference.get().getString("auto_fill_attachment_path"));
        assertTrue(Config.isAutoFillAttachment);
        // with the capture off, a crash no longer restarts the app
        crash();
        // With capture off no activity starts, in contrast to anUncaughtExceptionRestartsAtLogin.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(settings, R.id.settings_ip_config);
        assertEquals(IPConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionRestartsAtLogin() throws Exception {
        crash();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The handler both relaunches LoginActivity and kills the current process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aSavedHostIsUsedByTheNextRequest() throws Exception {
        // Port 0 lets the system choose a free port; the altered employee name on this server is
        // how the sign-in shows which back end answered.
        Server other = new Server(0).start();
        try {
            other.api.user(1001).addProperty("employeeName", "张三（新）");
            String img = Config.URL_IMG;
            IPConfigActivity ip = start(IPConfigActivity.class, null);
            type(ip, R.id.ip_config_host, other.url());
            // An empty image host leaves Config.URL_IMG as it was, which the check against the
            // earlier value confirms.
            type(ip, R.id.ip_config_img_host, "");
            click(ip, R.id.ip_config_confirm);
            assertEquals(other.url(), ToolPreference.get().getString(IPConfigActivity.KEY_HOST_PREF));
            assertEquals(img, Config.URL_IMG);
            signIn("zhangsan", "123456");
            assertEquals("张三（新）", Config.NAME);
        } finally {
            // Stopping in finally frees the second server even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void recoverRestoresTheDefaults() {
        IPConfigActivity ip = start(IPConfigActivity.class, null);
        click(ip, R.id.ip_config_recover);
        // Recover resets both URLs to the local defaults and also stores the client URL as the
        // saved host.
        assertEquals("http://127.0.0.1:8080/", Config.CLIENT_URL);
        assertEquals("http://127.0.0.1:8080/files/", Config.URL_IMG);
        assertEquals(Config.CLIENT_URL, ToolPreference.get().getString(IPConfigActivity.KEY_HOST_PREF));
    }
}
