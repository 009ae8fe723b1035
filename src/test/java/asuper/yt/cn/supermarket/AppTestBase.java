package asuper.yt.cn.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import asuper.yt.cn.supermarket.activity.LoginActivity;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real app (MApplication) in Robolectric against the back-end stand-in, started per test on a
 * free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Server server;

    public interface Condition {
        boolean met();
    }

    @Before
    public void startBackend() throws Exception {
        // On a device the UI thread is called "main"; ModelImpl relies on that name.
        Thread.currentThread().setName("main");
        server = new Server(0).start();
        Config.CLIENT_URL = server.url();
        Config.URL_IMG = server.url() + "files/";
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Lets the HTTP threads answer and runs what they post to the main looper, until the condition holds. */
    protected void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Signs in through LoginActivity as a person would and returns the main screen it opens. */
    protected NewScreenActivity signIn(String login, String password) throws InterruptedException {
        LoginActivity activity = start(LoginActivity.class, null);
        type(activity, R.id.login_name, login);
        type(activity, R.id.login_password, password);
        click(activity, R.id.login_submit);
        Intent next = nextStarted();
        assertEquals(NewScreenActivity.class.getName(), next.getComponent().getClassName());
        return start(NewScreenActivity.class, next);
    }
}
